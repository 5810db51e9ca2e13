/*
 * Drives the settings, about and chooser screens as a user would. fromHomeMenu starts the home
 * screen, taps a menu item and returns the intent it sent, and the test builds the opened screen
 * from that intent. The settings test checks that the never-overwrite box and the archive folder
 * chosen in the folder picker are stored and shown again by a new settings screen. The chooser
 * test records each listener callback in order and compares the whole sequence at the end.
 */
package com.alsarex.lovely.kids.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alsarex.common.FileUtils;
import com.alsarex.common.PrefsHelper;
import com.alsarex.lovely.kids.album.activities.AboutActivity;
import com.alsarex.lovely.kids.album.activities.MainActivity;
import com.alsarex.lovely.kids.album.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings, about, and the chooser dialog of com.alsarex.common.Dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutChooserTest extends ScreenTestBase {

    /** Opens a screen from the home screen's menu, as the user does. */
    private static Intent fromHomeMenu(int item) {
        // setup runs create, start and resume, so the menu is ready for clickMenuItem.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        shadowOf(home).clickMenuItem(item);
        // Robolectric only records the started screen; callers build it from this intent.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String shown(ListView list, int row) {
        // The picker's adapter holds File objects, so a row is named by its file name.
        return ((File) list.getAdapter().getItem(row)).getName();
    }

    @Test
    public void settingsKeepNeverOverwriteAndArchiveFolder() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File backups = new File(downloads, "Backups");
        new File(backups, "2024").mkdirs();
        new File(downloads, "Music").mkdirs();
        // A file beside the two folders; the picker shows three rows, so the file is not one of
        // them.
        TestData.writeImage(new File(downloads, "photo.png"));
        Intent open = fromHomeMenu(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        CheckBox never = settings.findViewById(R.id.checkBoxNeverOverwrite);
        TextView path = settings.findViewById(R.id.editTextPath);
        assertFalse(never.isChecked());
        // With no folder chosen, the path shows the public Downloads folder.
        assertEquals(downloads.getPath(), path.getText().toString());

        never.performClick();
        // The tap stores the setting at once, with no separate save.
        assertTrue(PrefsHelper.getBoolean(TestData.context(), PrefsHelper.Data.AUDIO_OVERWRITE_NEVER));

        // No storage permission yet: the tap asks for it and opens nothing.
        path.performClick();
        TestData.idle();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(storage[0], shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf((Application) TestData.context()).grantPermissions(storage);
        // Robolectric does not answer permission requests, so the grant is passed to the screen's
        // result callback directly; after that the picker opens.
        settings.onRequestPermissionsResult(103, storage, new int[]{PackageManager.PERMISSION_GRANTED});

        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = picker.findViewById(com.alsarex.common.R.id.list);
        // Row 0 picks the folder being shown; rows 1 and 2 are the folders inside Downloads.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Backups", shown(list, 1));
        assertEquals("Music", shown(list, 2));
        // Tapping Backups moves into it: the breadcrumbs show its path, and its only folder, 2024,
        // becomes row 1.
        list.performItemClick(null, 1, 1);
        assertEquals(backups.getPath(), ((TextView) picker.findViewById(com.alsarex.common.R.id.breadcrumbs)).getText().toString());
        assertEquals("2024", shown(list, 1));
        // Row 0 now picks Backups, which closes the picker and stores Backups as the archive
        // folder.
        list.performItemClick(null, 0, 0);
        TestData.idle();
        assertFalse(picker.isShowing());
        assertEquals(backups.getPath(), path.getText().toString());
        assertEquals(backups.getPath(), FileUtils.Companion.getArchivesDir(TestData.context()));

        // A new screen from the same intent reads both settings back from storage.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxNeverOverwrite)).isChecked());
        assertEquals(backups.getPath(), ((TextView) again.findViewById(R.id.editTextPath)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, fromHomeMenu(R.id.action_about)).setup().get();
        assertEquals("Version 1.0.1", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // The action bar's up item finishes the about screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void chooserReportsTheTappedRowOrCancel() {
        Activity activity = Robolectric.setupActivity(AboutActivity.class);
        // Selections are kept as strings and a cancel as the dialog itself, so the final list
        // checks both kinds and their order.
        List<Object> events = new ArrayList<>();
        com.alsarex.common.Dialog.ChooserListener listener = new com.alsarex.common.Dialog.ChooserListener() {
            @Override
            public void onSelect(int index) {
                events.add("select " + index);
            }

            @Override
            public void onCancel(Dialog dialog) {
                events.add(dialog);
            }
        };
        com.alsarex.common.Dialog.Companion.chooser(activity, Arrays.asList("Photo", "Video", "Voice note"), listener);
        TestData.idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView rows = chooser.findViewById(com.alsarex.common.R.id.recyclerList);
        // All three rows are laid out.
        assertEquals(3, rows.getChildCount());
        View third = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Voice note", ((TextView) third.findViewById(android.R.id.text1)).getText().toString());
        // Tapping a row reports its index and closes the chooser.
        third.performClick();
        assertFalse(chooser.isShowing());

        com.alsarex.common.Dialog.Companion.chooser(activity, Arrays.asList("Photo", "Video"), listener);
        TestData.idle();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(com.alsarex.common.R.id.btnCancel).performClick();
        // Cancel leaves closing to the listener, which gets the chooser itself.
        assertTrue(second.isShowing());
        // Exactly one select, with index 2, then one cancel carrying the second chooser.
        assertEquals(Arrays.asList("select 2", second), events);
    }
}
