/*
 * Checks FileUtils' companion helpers and FileDialog under Robolectric. The first two tests call
 * the helpers directly: MIME lookup by extension, time-stamped file names matched against regexes
 * built from today's date, and folder paths under the app's files directory or the public
 * Downloads folder. The dialog tests build a small folder tree and show the dialog with a listener
 * that appends each chosen path to a list. They then read rows and breadcrumbs from the dialog's
 * views and tap rows to check filtering, ordering, navigation and what a tap reports.
 */
package com.alsarex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.alsarex.lovely.kids.album.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** FileUtils' MIME types, generated names and folder paths; FileDialog's listing, filter and navigation. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
    /**
     * Short alias, so each assertion reads F.method(...) on the Kotlin companion.
     */
    private static final FileUtils.Companion F = FileUtils.Companion;

    @Test
    public void mimeTypesAndVideo() {
        assertEquals("image/jpeg", F.getMimeType("/x/PIC.JPG"));
        assertEquals("video/mp4", F.getMimeType("clip.old.mp4"));
        // Null, a name without a dot, a name ending in a dot and an extension with no mapping all
        // give "unknown".
        for (String unknown : new String[]{null, "noextension", "trailing.", "a.qqzz"})
            assertEquals("unknown", F.getMimeType(unknown));
        assertTrue(F.isVideo("/m/clip.mp4"));
        assertTrue(F.isVideo("rec.3gp"));
        assertFalse(F.isVideo("photo.jpg"));
        assertFalse(F.isVideo(null));
    }

    @Test
    public void generatedNamesAndPaths() {
        Context c = TestData.context();
        // The expected day uses the default locale and the full month name, because the generated
        // names are matched against it; the time part is three two-digit groups joined by dashes.
        String day = new SimpleDateFormat("dd-MMMM-yyyy", Locale.getDefault()).format(new Date());
        String time = "_\\d{2}-\\d{2}-\\d{2}";
        assertTrue(F.generateProfileFilename().matches("LovelyKidsProfilePic_" + day + time + "\\.jpg"));
        assertTrue(F.generateArchiveFilename(c).matches("Archive_" + day + time + "\\.zip"));
        assertTrue(F.generateArchiveFilename().matches("Archive_" + day + time + "\\.zip"));
        assertTrue(F.generateArchiveFilename("Anna").matches("Anna_" + day + time + "\\.zip"));
        // No underscore sits between the id 7 and the day, and the given extension ends the name.
        assertTrue(F.generateVocabularyFilename(7, "pdf").matches("vocabulary_7" + day + time + "\\.pdf"));

        String files = c.getFilesDir().toString();
        assertEquals(files + "/Pics/a.jpg", F.getMediaPath(c, "a.jpg"));
        assertEquals(files + "/Audio/r.3gp", F.getAudioPath(c, "r.3gp"));
        // The audio folder getter has no trailing slash, while the vocabularies one keeps it.
        assertEquals(files + "/Audio", F.getAudiosDirWithoutSlash(c));
        assertEquals(files + "/Vocabularies/", F.getVocabulariesDir(c));
        assertEquals("/d/f.zip", F.getPath("/d", "f.zip"));

        String downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        // Archives go to the public Downloads folder until putArchivesDir stores another folder;
        // after that, getArchivePath joins that folder and the name.
        assertEquals(downloads, F.getArchivesDir(c));
        assertEquals(downloads + "/a.zip", F.getArchivePath(c, "a.zip"));
        F.putArchivesDir(c, "/sdcard/Kids");
        assertEquals("/sdcard/Kids/a.zip", F.getArchivePath(c, "a.zip"));

        File nested = new File(files, "x/y/z");
        // checkPath creates every missing level, here x, y and z at once.
        F.checkPath(nested.getPath());
        assertTrue(nested.isDirectory());
    }

    /** root: dirs b/ (with b/in.txt) and a/, files z.txt, a.txt, .hidden.txt, keep.folder, x.txt.bak */
    private static File tree() throws Exception {
        File root = new File(TestData.context().getFilesDir(), "pick");
        for (String d : new String[]{"b", "a"}) assertTrue(new File(root, d).mkdirs());
        for (String f : new String[]{"b/in.txt", "z.txt", "a.txt", ".hidden.txt", "keep.folder", "x.txt.bak"})
            assertTrue(new File(root, f).createNewFile());
        return root;
    }

    private static Dialog open(FileDialog.Builder builder, List<String> chosen) {
        // The listener is a method reference that appends the chosen path; the shown dialog is
        // fetched back as the latest one.
        builder.setFolderIcon(R.drawable.ic_folder_black_24dp).setFileDialogListener(chosen::add).build().show();
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> rows(Dialog dialog) {
        ListView list = dialog.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
        return rows;
    }

    private static void tap(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String crumbs(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.breadcrumbs)).getText().toString();
    }

    @Test
    public void fileModeListsFoldersFirstFiltersAndNavigates() throws Exception {
        File root = tree();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        Dialog dialog = open(new FileDialog.Builder(activity).setPath(root.getPath()).setFileNameFilter(".*\\.txt"), chosen);
        assertEquals(root.getPath(), crumbs(dialog));
        // Folders come first and then files, each group sorted by name, which puts .hidden.txt
        // before a.txt. keep.folder and x.txt.bak are left out, so the filter must match the whole
        // name.
        assertEquals(Arrays.asList("a", "b", ".hidden.txt", "a.txt", "z.txt"), rows(dialog));

        tap(dialog, 1);
        assertEquals(new File(root, "b").getPath(), crumbs(dialog));
        assertEquals(Arrays.asList("in.txt"), rows(dialog));
        // The back button returns to the parent folder and restores its five rows.
        dialog.findViewById(R.id.back).performClick();
        assertEquals(root.getPath(), crumbs(dialog));
        assertEquals(5, rows(dialog).size());
        assertTrue(chosen.isEmpty());

        // Row 4 is z.txt; tapping a file reports its full path and closes the dialog.
        tap(dialog, 4);
        assertEquals(Arrays.asList(new File(root, "z.txt").getPath()), chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void folderModeOffersThisFolderAndHidesOtherFiles() throws Exception {
        File root = tree();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        Dialog dialog = open(new FileDialog.Builder(activity).setPath(root.getPath()).setSelectFolderMode(true), chosen);
        // In folder mode the first row selects the current folder; keep.folder is listed after the
        // folders and the other files are hidden.
        assertEquals(Arrays.asList("Select this folder", "a", "b", "keep.folder"), rows(dialog));

        // Tapping keep.folder neither reports a path nor changes the folder.
        tap(dialog, 3);
        assertTrue(chosen.isEmpty());
        assertEquals(root.getPath(), crumbs(dialog));

        tap(dialog, 2);
        // Folder b holds only in.txt, which folder mode hides, so only the select row remains.
        assertEquals(Arrays.asList("Select this folder"), rows(dialog));
        tap(dialog, 0);
        assertEquals(Arrays.asList(new File(root, "b").getPath()), chosen);
        assertFalse(dialog.isShowing());
    }
}
