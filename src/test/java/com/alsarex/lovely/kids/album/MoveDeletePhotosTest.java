/*
 * Robolectric tests open AlbumActivity for one child whose Media records are already stored, then
 * drive select mode, the move dialog and the folder bottom sheet, and check the records, the size
 * of each tab's list and the toasts. In these tests type 0 is "by age", with data in months (12 is
 * "1 year", 24 is "2 years"); type 1 is activities, with data as the tile index; type 2 is
 * unsorted, with data 0. setUp stores the child before each test, and each test fills album
 * through openAlbum. Moves and deletes change only the records, and the tests check that the
 * picture files stay on disk.
 */
package com.alsarex.lovely.kids.album;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsarex.lovely.kids.album.activities.AlbumActivity;
import com.alsarex.lovely.kids.album.helpers.RealmExtensionFunctionsKt;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import io.realm.Realm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Moving and deleting photos in the album: one photo or a selection (long press starts select
 * mode, the move and delete buttons act on it), or a whole folder (long press on it, then the menu).
 * Only the records change; the pictures stay on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveDeletePhotosTest extends ScreenTestBase {
    private Child child;
    private AlbumActivity album;

    /** Stores a picked image as AlbumActivity.saveSelectedImages does: its file URI under a type and data. */
    static Media addMedia(int childId, String name, int type, int data) throws Exception {
        // The picture goes under the app's external files DCIM folder. A file that already exists
        // is reused, so two records can point to the same picture.
        File file = new File(TestData.context().getExternalFilesDir(null), "DCIM/" + name);
        if (!file.exists()) TestData.writeImage(file);
        return TestData.addMedia(childId, file, type, data);
    }

    static AlbumActivity openAlbum(Child child) {
        // Both storage permissions are granted before the album starts.
        shadowOf((Application) TestData.context()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return TestData.start(AlbumActivity.class, new Intent(TestData.context(), AlbumActivity.class).putExtra("childId", child.getId()));
    }

    /** The list of tab 0 (by age), 1 (activities) or 2 (unsorted). */
    static RecyclerView list(AlbumActivity activity, int tab) {
        // Relies on the fragment manager listing the tab fragments in tab order.
        return activity.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.recycler_view);
    }

    static View item(AlbumActivity activity, int tab, int position) {
        // The holder comes straight from the list, so the row at the position must already be laid
        // out.
        return list(activity, tab).findViewHolderForAdapterPosition(position).itemView;
    }

    private Media stored(Media media) {
        Realm realm = Realm.getDefaultInstance();
        // Returns null once the record has been deleted.
        Media found = RealmExtensionFunctionsKt.findMedia(realm, media.getId());
        realm.close();
        return found;
    }

    private String counter() {
        View counter = album.findViewById(R.id.counter);
        // Returns "hidden" when the counter is not on screen, so one string compare covers both
        // select mode and normal mode.
        return counter.isShown() ? ((TextView) counter).getText().toString() : "hidden";
    }

    private void click(View view) {
        view.performClick();
        TestData.idle();
    }

    private void answer(boolean yes) {
        click(ShadowDialog.getLatestDialog().findViewById(yes ? R.id.saveButton : R.id.cancelButton));
    }

    /** In the open "where to" dialog: picks type 1 (activities) and the tile at that index, then saves. */
    private void moveToActivity(int tile) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerData)).setSelection(1);
        int[] tiles = {R.id.fabEat, R.id.fabSleep, R.id.fabVacations, R.id.fabDevelopment, R.id.fabActivity, R.id.fabCelebration};
        click(dialog.findViewById(tiles[tile]));
        answer(true);
    }

    private void folderMenu(int tab, int position, int menuRow) {
        // A long press on a folder opens the bottom sheet; row 0 is Move and row 1 is Delete.
        item(album, tab, position).performLongClick();
        TestData.idle();
        DialogFragment sheet = (DialogFragment) album.getSupportFragmentManager().findFragmentByTag("BottomSheetDialog");
        click(((ViewGroup) sheet.getView()).getChildAt(menuRow));
    }

    @Before
    public void setUp() throws Exception {
        // Born in January 2019, a girl; every test works with this child.
        child = TestData.addChild("Anna", "2019-01-15", false);
    }

    @Test
    public void movesASelectionAndDeletesOnePhoto() throws Exception {
        Media a = addMedia(child.getId(), "a.png", 0, 12);
        Media b = addMedia(child.getId(), "b.png", 0, 12);
        Media c = addMedia(child.getId(), "c.png", 0, 12);
        album = openAlbum(child);

        // Clicking a folder in tab 0 replaces the folders with its three photos.
        click(item(album, 0, 0));                       // open the folder "1 year"
        assertEquals(3, list(album, 0).getAdapter().getItemCount());
        item(album, 0, 0).performLongClick();           // select mode with the first photo
        TestData.idle();
        assertEquals("1", counter());
        click(item(album, 0, 1).findViewById(R.id.check));  // add the second photo
        assertEquals("2", counter());

        click(album.findViewById(R.id.fabMove));
        moveToActivity(2);                               // to Activities / Vacations
        assertEquals("Moved", ShadowToast.getTextOfLatestToast());
        // The two selected photos become type 1 with data 2, while the unselected c stays in "1
        // year".
        for (Media moved : new Media[]{a, b}) {
            assertEquals(1, stored(moved).getType());
            assertEquals(2, stored(moved).getData());
        }
        assertEquals(0, stored(c).getType());
        // Tab 0 still shows the one photo left, tab 1 gains the "Vacations" folder, and select
        // mode ends.
        assertEquals(1, list(album, 0).getAdapter().getItemCount());
        assertEquals(1, list(album, 1).getAdapter().getItemCount());
        assertEquals("Vacations", ((TextView) item(album, 1, 0).findViewById(R.id.text)).getText().toString());
        assertEquals("hidden", counter());

        // one photo: long press it, delete, first say no, then yes
        item(album, 0, 0).performLongClick();
        TestData.idle();
        assertEquals("1", counter());
        click(album.findViewById(R.id.fabDelete));
        answer(false);
        // Answering no keeps the record.
        assertNotNull(stored(c));
        click(album.findViewById(R.id.fabDelete));
        answer(true);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertNull(stored(c));
        assertTrue("the picture itself stays", new File(Uri.parse(c.getFile()).getPath()).exists());
        // Once the open folder has no photos, its empty view is shown.
        assertEquals(View.VISIBLE, album.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void movesAndDeletesAWholeFolder() throws Exception {
        Media a = addMedia(child.getId(), "a.png", 0, 12);
        Media b = addMedia(child.getId(), "b.png", 0, 12);
        Media d = addMedia(child.getId(), "d.png", 0, 24);
        Media e = addMedia(child.getId(), "e.png", 0, 24);
        // d.png is stored twice: once in "2 years" and once under Vacations.
        Media dAlready = addMedia(child.getId(), "d.png", 1, 2);   // the same picture, already under Vacations
        album = openAlbum(child);
        // The two age folders are "1 year" (data 12) and "2 years" (data 24).
        assertEquals(2, list(album, 0).getAdapter().getItemCount());

        folderMenu(0, 1, 0);                              // "2 years" -> Move
        moveToActivity(2);
        assertEquals("Moved", ShadowToast.getTextOfLatestToast());
        // d is dropped because the same picture is already under Vacations; e is moved there with
        // data 2.
        assertNull("the duplicate record is dropped", stored(d));
        assertEquals(1, stored(dAlready).getType());
        assertEquals(1, stored(e).getType());
        assertEquals(2, stored(e).getData());
        // Tab 0 keeps only "1 year", and tab 1 shows the one Vacations folder.
        assertEquals(1, list(album, 0).getAdapter().getItemCount());
        assertEquals(1, list(album, 1).getAdapter().getItemCount());

        folderMenu(0, 0, 1);                              // "1 year" -> Delete
        answer(true);
        // Deleting "1 year" removes a and b but not their picture files, and leaves tab 0 empty.
        assertNull(stored(a));
        assertNull(stored(b));
        assertNotNull(stored(e));
        assertTrue(new File(Uri.parse(a.getFile()).getPath()).exists());
        assertEquals(0, list(album, 0).getAdapter().getItemCount());
    }

    @Test
    public void unsortedTabMovesItsOwnSelection() throws Exception {
        Media e = addMedia(child.getId(), "e.png", 2, 0);
        Media f = addMedia(child.getId(), "f.png", 2, 0);
        Media g = addMedia(child.getId(), "g.png", 2, 0);
        album = openAlbum(child);
        ((TabLayout) album.findViewById(R.id.tab_layout)).getTabAt(2).select();
        TestData.idle();

        item(album, 2, 0).performLongClick();
        TestData.idle();
        click(item(album, 2, 1).findViewById(R.id.check));
        assertEquals("2", counter());
        click(album.findViewById(R.id.fabMove));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerData)).setSelection(0);   // By age, 1 year
        ((NumberPicker) dialog.findViewById(R.id.yearsNumberPicker)).setValue(1);
        // By age with 1 year stores type 0 with data 12, that is 1 × 12 months.
        answer(true);
        assertEquals(0, stored(e).getType());
        assertEquals(12, stored(e).getData());
        assertEquals(12, stored(f).getData());
        // g remains in Unsorted, and tab 0 gains the "1 year" folder.
        assertEquals(1, list(album, 2).getAdapter().getItemCount());
        assertEquals(1, list(album, 0).getAdapter().getItemCount());

        // moving within Unsorted changes nothing, whatever data the dialog gives
        item(album, 2, 0).performLongClick();
        TestData.idle();
        click(album.findViewById(R.id.fabMove));
        answer(true);
        // g keeps type 2 and data 0.
        assertEquals(2, stored(g).getType());
        assertEquals(0, stored(g).getData());

        item(album, 2, 0).performLongClick();
        TestData.idle();
        click(album.findViewById(R.id.fabDelete));
        answer(true);
        // Only g is deleted; e, already moved to "1 year", stays.
        assertNull(stored(g));
        assertEquals(0, list(album, 2).getAdapter().getItemCount());
        assertNotNull(stored(e));
    }

    @Test
    public void activitiesTabMovesAPhotoAndDeletesAFolder() throws Exception {
        Media eat1 = addMedia(child.getId(), "a.png", 1, 0);
        Media eat2 = addMedia(child.getId(), "b.png", 1, 0);
        Media sleep = addMedia(child.getId(), "c.png", 1, 1);
        album = openAlbum(child);
        ((TabLayout) album.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestData.idle();
        // Data 0 (Eat) and data 1 (Sleep) make two folders.
        assertEquals(2, list(album, 1).getAdapter().getItemCount());

        click(item(album, 1, 0));                          // open "Eat"
        item(album, 1, 1).performLongClick();
        TestData.idle();
        click(album.findViewById(R.id.fabMove));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerData)).setSelection(0);
        ((NumberPicker) dialog.findViewById(R.id.yearsNumberPicker)).setValue(2);
        answer(true);
        assertEquals(0, stored(eat2).getType());
        // Two years stores data 24; eat1 stays in Eat, so the open folder lists one photo and tab
        // 0 gains "2 years".
        assertEquals(24, stored(eat2).getData());
        assertEquals(1, stored(eat1).getType());
        assertEquals(1, list(album, 1).getAdapter().getItemCount());
        assertEquals(1, list(album, 0).getAdapter().getItemCount());

        click(album.findViewById(R.id.fabBack));           // back to the folders
        // Back at the folders, "Sleep" is at position 1; deleting it removes only sleep, and the
        // Eat folder remains.
        folderMenu(1, 1, 1);                               // "Sleep" -> Delete
        answer(true);
        assertNull(stored(sleep));
        assertNotNull(stored(eat1));
        assertEquals(1, list(album, 1).getAdapter().getItemCount());
    }
}
