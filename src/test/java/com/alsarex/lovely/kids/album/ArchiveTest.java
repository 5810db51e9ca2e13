/*
 * Drives the archive screen end to end under Robolectric. The add helpers seed children, photos,
 * words and voice notes through TestData. deviceWithService fakes mounted storage with free space
 * and binds the real ArchiverService; each test calls it before building the screen. archive taps
 * the button, waits for the archiver thread and then runs the posted UI work. The tests read the
 * written zip back with entries and check its entry paths, the toasts, the notification, the share
 * and view intents, and that the Realm is closed with the screen; ShadowPdfDocument lets the
 * vocabulary PDF be written in the JVM.
 */
package com.alsarex.lovely.kids.album;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;

import com.alsarex.common.FileUtils;
import com.alsarex.common.archiver.ArchiverService;
import com.alsarex.lovely.kids.album.activities.ArchiveActivity;
import com.alsarex.lovely.kids.album.helpers.DirHelper;
import com.alsarex.lovely.kids.album.helpers.RealmExtensionFunctionsKt;
import com.alsarex.lovely.kids.album.models.Audio;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Vocabulary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.realm.Realm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The archive screen and its bound service pack every child's album into a zip. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArchiveTest.ShadowPdfDocument.class)
public class ArchiveTest extends ScreenTestBase {

    /**
     * Stand-in for the device's PDF engine (the native half of PdfDocument, which Robolectric does
     * not carry), written for this project's tests: pages get a bitmap canvas, and the file
     * written holds one page object per finished page.
     */
    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument {
        /**
         * The PdfDocument this shadow replaces natively; nativeWriteTo reads its finished pages
         * from it.
         */
        @RealObject PdfDocument real;

        /**
         * A nonzero handle, since the Java side of PdfDocument treats a zero handle as a closed
         * document.
         */
        @Implementation protected long nativeCreateDocument() { return 1; }

        /**
         * Returns the native pointer of a canvas over a fresh ARGB bitmap of the page size, so the
         * page canvas PdfDocument builds on that handle draws into real memory; the four margin
         * arguments are ignored.
         */
        @Implementation protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) {
            Canvas canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
            // The private field is read by reflection; nothing here reads the drawing back, so
            // drawing only has to succeed.
            return ReflectionHelpers.<Long>getField(canvas, "mNativeCanvasWrapper");
        }

        /**
         * Pages hold no native state here, so finishing one needs no work.
         */
        @Implementation protected void nativeFinishPage(long doc) { }

        @Implementation protected void nativeClose(long doc) { }

        /**
         * Ignores the chunk buffer and writes ASCII text: a header line, one page line per entry
         * of real.getPages() with its width and height, and an end line. For two pages of 595 by
         * 842 this is four lines, and pageCount reads 2 from them.
         */
        @Implementation protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            for (PdfDocument.PageInfo page : real.getPages())
                pdf.append("<< /Type /Page /MediaBox [0 0 ").append(page.getPageWidth()).append(' ')
                        .append(page.getPageHeight()).append("] >>\n");
            out.write(pdf.append("%%EOF\n").toString().getBytes("US-ASCII"));
        }

        /** Pages of a PDF written by this stand-in. */
        public static int pageCount(byte[] pdf) {
            // With limit -1 trailing empty pieces are kept, so n markers always give n + 1 pieces:
            // one page line gives 2 pieces and a count of 1, and text without the marker counts 0.
            return new String(pdf, java.nio.charset.StandardCharsets.US_ASCII).split("/Type /Page ", -1).length - 1;
        }
    }

    /** Stores a photo file and its record as the album's add does (file kept as a file:// Uri). */
    public static void addPhoto(Child child, int type, int data, String name) throws IOException {
        // Type and data go straight onto the media record; as the first test's expected paths
        // show, type 0 with 3 lands under By age/3 mo. old, type 1 with 0 under Activities/Eat,
        // and type 2 with -1 under Unsorted.
        File file = TestData.writeImage(new File(DirHelper.getPicsDir(TestData.context()), name));
        TestData.addMedia(child.getId(), file, type, data);
    }

    public static void addWord(Child child, String word, int age) {
        TestData.store(r -> {
            // The key is the current Vocabulary count plus one, so the first word gets 1; keys
            // stay unique only while words are added this way and none are removed.
            Vocabulary v = r.createObject(Vocabulary.class, r.where(Vocabulary.class).findAll().size() + 1);
            v.setWord(word);
            v.setExplanation("says " + word);
            v.setChildId(child.getId());
            v.setAge(age);
        });
    }

    public static void addAudio(Child child, String name) throws IOException {
        // The content of the file does not matter here; the record needs an existing file of that
        // name in the audio directory for the zip to pick it up.
        File file = TestData.writeImage(new File(DirHelper.getAudioDir(TestData.context()), name));
        TestData.store(r -> {
            // findAudioNextIndex supplies the key inside the same transaction that creates the
            // record.
            Audio audio = r.createObject(Audio.class, RealmExtensionFunctionsKt.findAudioNextIndex(r));
            audio.setChildId(child.getId());
            audio.setFile(file.getName());
            audio.setAge(12);
        });
    }

    /**
     * Reads only the entry headers, in stream order. Closing the ZipInputStream also closes the
     * given stream, so callers can pass a fresh FileInputStream.
     */
    public static List<String> entries(InputStream in) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
                names.add(e.getName());
        }
        return names;
    }

    /** A device with mounted storage and plenty of room, and the bound archiver service. */
    static ArchiverService<?, ?> deviceWithService() {
        Application app = (Application) TestData.context();
        // The grant is made on the application shadow, so write checks against external storage
        // succeed without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the external storage root 2^20 (1048576) blocks in total, free and available, so
        // any free-space check sees ample room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // The service is created through its lifecycle, and onBind is called directly to obtain
        // its binder.
        ArchiverService<?, ?> service = Robolectric.setupService(ArchiverService.class);
        Intent bind = new Intent(app, ArchiverService.class);
        IBinder binder = service.onBind(bind);
        // Registering this binder for the service's component makes a later bindService for it
        // receive this instance. The screen then drives the same archiver whose thread archive()
        // waits on.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ArchiverService.class), binder);
        return service;
    }

    /** Taps Archive, lets the archiver thread finish (bounded) and runs the posted UI updates. */
    static void archive(ArchiveActivity activity, ArchiverService<?, ?> service) throws InterruptedException {
        activity.findViewById(R.id.buttonArchive).performClick();
        Thread thread = service.getArchiver().getThread();
        // Waits in 100 ms steps at most 100 times, so a stuck archive fails the assert after about
        // ten seconds instead of hanging the test.
        for (int i = 0; i < 100 && thread.isAlive(); i++) thread.join(100);
        assertFalse(thread.isAlive());
        // The result reaches the screen as posted work. Without idling, the asserts would see the
        // screen as it was before the result.
        TestData.idle();
    }

    @Test
    public void archiveAllChildrenIntoTheChosenFolder() throws Exception {
        Child anna = TestData.addChild("Anna", "2019-01-10", false);
        Child ben = TestData.addChild("Ben", "2020-05-02", true);
        // Anna's seven photos cover all three types. Month ages under 12 read as "N mo. old", and
        // 14 months reads as "1 y. and 2 mo. old".
        addPhoto(anna, 0, 3, "a1.png");
        addPhoto(anna, 0, 3, "a2.png");
        addPhoto(anna, 0, 14, "a3.png");
        addPhoto(anna, 1, 0, "a4.png");
        addPhoto(anna, 1, 2, "a5.png");
        addPhoto(anna, 2, -1, "a6.png");
        addPhoto(anna, 2, -1, "a7.png");
        addPhoto(ben, 0, 5, "b1.png");
        addPhoto(ben, 2, -1, "b2.png");
        // Words give each child a Vocabulary folder with an HTML and a PDF file; voice notes give
        // a Voice notes folder.
        addWord(anna, "mama", 12);
        addWord(anna, "ball", 15);
        addWord(ben, "car", 10);
        addAudio(anna, "n1.3gp");
        addAudio(anna, "n2.3gp");
        addAudio(ben, "n3.3gp");
        ArchiverService<?, ?> service = deviceWithService();

        // Started as MainActivity's archive button and menu item start it: no extras.
        ArchiveActivity activity = Robolectric.buildActivity(ArchiveActivity.class,
                new Intent(TestData.context(), ArchiveActivity.class)).setup().get();
        // Idling lets the screen fill in the default folder and file name before they are read.
        TestData.idle();
        EditText path = activity.findViewById(R.id.editTextPath);
        EditText name = activity.findViewById(R.id.editTextFileName);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(downloads.toString(), path.getText().toString());
        assertTrue(name.getText().toString().matches("Archive_.+\\.zip"));

        // Harmless mistake: a blank file name. The archiver fails to write, the screen says so
        // and offers Archive again.
        name.setText("  ");
        archive(activity, service);
        assertEquals(activity.getString(R.string.archive_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonArchive).getVisibility());
        // The failure also shows in the notification with id 1.
        Notification failed = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(activity.getString(R.string.archive_error), failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The toast count is taken after the failure, so the retry can be checked to add exactly
        // one toast.
        int toasts = ShadowToast.shownToastCount();

        // The user picks a folder on the external storage (the share's FileProvider root).
        File folder = new File(Environment.getExternalStorageDirectory(), "Family");
        path.setText(folder.toString());
        name.setText("family.zip");
        archive(activity, service);
        // The retry reports its success once: one toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.archive_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSuccess).getVisibility());
        assertEquals(folder + "/family.zip",
                ((EditText) activity.findViewById(R.id.editTextSuccessPath)).getText().toString());
        // Choosing a folder also makes it the archives directory that FileUtils returns.
        assertEquals(folder.toString(), FileUtils.Companion.getArchivesDir(TestData.context()));

        List<String> names = entries(new FileInputStream(new File(folder, "family.zip")));
        // Printing the names helps when the containsAll check below fails.
        System.out.println("Zip entries: " + names);
        String a = "Album/Anna/", b = "Album/Ben/";
        assertTrue(names.containsAll(java.util.Arrays.asList(
                a + "Avatar.jpg", a + "Photos/By age/3 mo. old/a1.png", a + "Photos/By age/3 mo. old/a2.png",
                a + "Photos/By age/1 y. and 2 mo. old/a3.png", a + "Photos/Activities/Eat/a4.png",
                a + "Photos/Activities/Vacations/a5.png", a + "Photos/Unsorted/a6.png", a + "Photos/Unsorted/a7.png",
                a + "Vocabulary/Vocabulary.html", a + "Vocabulary/Vocabulary.pdf",
                a + "Voice notes/n1.3gp", a + "Voice notes/n2.3gp",
                b + "Avatar.jpg", b + "Photos/By age/5 mo. old/b1.png", b + "Photos/Unsorted/b2.png",
                b + "Vocabulary/Vocabulary.html", b + "Vocabulary/Vocabulary.pdf", b + "Voice notes/n3.3gp")));
        // 18 = 12 entries for Anna (avatar, seven photos, two vocabulary files, two notes) plus 6
        // for Ben (avatar, two photos, two vocabulary files, one note). With containsAll, this
        // size rules out any extra or repeated entry.
        assertEquals(18, names.size());

        // Share hands the zip on through the FileProvider.
        activity.findViewById(R.id.buttonShare).performClick();
        // Share starts a chooser, and the SEND intent rides inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A file under the external storage root maps to the provider's external path, followed by
        // Family/family.zip.
        assertEquals("content://com.alsarex.lovely.kids.album.file_provider/external/Family/family.zip", uri.toString());
        // The flags equal the read grant alone, so no write grant is handed out.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags());

        // A tap on the path opens the zip: the viewer gets it as the intent's data.
        TestData.idle();
        activity.findViewById(R.id.editTextSuccessPath).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets the same content Uri as the share.
        assertEquals(uri, view.getData());
    }

    @Test
    public void archiveOneProfileAsTheChildPageStartsIt() throws Exception {
        // Anna exists but is not archived, so none of her files may appear in the zip.
        TestData.addChild("Anna", "2019-01-10", false);
        Child ben = TestData.addChild("Ben", "2020-05-02", true);
        addPhoto(ben, 2, -1, "b1.png");
        addPhoto(ben, 1, 5, "b2.png");
        addWord(ben, "car", 10);
        ArchiverService<?, ?> service = deviceWithService();

        // A profile that no longer exists closes the screen.
        Intent gone = new Intent(TestData.context(), ArchiveActivity.class).putExtra("isProfile", true).putExtra("childId", 99);
        // No child has id 99, so the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(ArchiveActivity.class, gone).setup().get().isFinishing());

        Intent intent = new Intent(TestData.context(), ArchiveActivity.class).putExtra("isProfile", true).putExtra("childId", ben.getId());
        // The controller is kept to drive the lifecycle at the end of the test.
        ActivityController<ArchiveActivity> screen = Robolectric.buildActivity(ArchiveActivity.class, intent).setup();
        ArchiveActivity activity = screen.get();
        String name = ((EditText) activity.findViewById(R.id.editTextFileName)).getText().toString();
        // In profile mode the default name starts with the child's name instead of Archive_.
        assertTrue(name, name.matches("Ben_.+\\.zip"));
        archive(activity, service);
        // No folder was chosen, so the zip is looked up in the archives directory.
        File zip = new File(FileUtils.Companion.getArchivesDir(TestData.context()), name);
        // In profile mode entries start at the child's folder with no Album prefix. Ben has no
        // voice notes, and type 1 with data 5 lands in Celebration. List equality also fixes the
        // order, with the PDF before the HTML.
        assertEquals(java.util.Arrays.asList("Ben/Avatar.jpg", "Ben/Photos/Activities/Celebration/b2.png",
                "Ben/Photos/Unsorted/b1.png", "Ben/Vocabulary/Vocabulary.pdf", "Ben/Vocabulary/Vocabulary.html"),
                entries(new FileInputStream(zip)));

        // Shown again, then closed: the Realm it holds is closed with it.
        Realm realm = ReflectionHelpers.getField(activity, "mRealm");
        // The extra pause and resume take the screen through a second visible phase before it is
        // stopped and destroyed.
        screen.pause().resume().pause().stop().destroy();
        assertTrue(realm.isClosed());
    }
}
