/*
 * Exercises the album screen of one child under Robolectric, with Media rows written straight to
 * Realm. Static helpers, also used by AddPhotosTest, grant storage, store a picture, build the
 * album intent the show screen would send, find a tab's recycler view and gather its texts. The
 * tests cover the wait for permission before the tabs appear, the three tabs' folders with their
 * order and labels, opening a folder and the ways back out, pruning of rows whose files are gone,
 * and the single column of a narrow window.
 */
package com.alsarex.lovely.kids.album;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alsarex.lovely.kids.album.activities.AlbumActivity;
import com.alsarex.lovely.kids.album.activities.ShowActivity;
import com.alsarex.lovely.kids.album.fragments.TabActivitiesFragment;
import com.alsarex.lovely.kids.album.fragments.TabByAgeFragment;
import com.alsarex.lovely.kids.album.fragments.TabUnsortedFragment;
import com.alsarex.lovely.kids.album.helpers.RealmExtensionFunctionsKt;
import com.alsarex.lovely.kids.album.models.Child;
import com.andremion.louvre.StoragePermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album of one child, its three tabs, folders, opening a folder and going back. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends ScreenTestBase {

    /**
     * Both storage permissions are granted or denied together.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** Writes a picture under the public Pictures folder and stores it as the album's add does. */
    static File addMedia(int childId, String name, int type, int data) throws IOException {
        File file = TestData.writeImage(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), name));
        // Stores a row for the file with the given type and data, for the given child.
        TestData.addMedia(childId, file, type, data);
        return file;
    }

    /** The intent ShowActivity builds for the album when its button is tapped. */
    static Intent albumIntentFromShow(int childId, int button) {
        Intent show = new Intent(TestData.context(), ShowActivity.class).putExtra("id", childId);
        ShowActivity activity = TestData.start(ShowActivity.class, show);
        // Clicking the button only records the started intent; the intent is returned, not run.
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static AlbumActivity startAlbum(Intent intent) {
        return TestData.start(AlbumActivity.class, intent);
    }

    static RecyclerView list(AlbumActivity activity, Class<? extends Fragment> page) {
        // Looks through the attached fragments; when there are no tabs yet, none match and null is
        // returned.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (page.isInstance(fragment)) return fragment.getView().findViewById(R.id.recycler_view);
        return null;
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Each text in the tree is appended with a newline, as the expected strings show.
        StartApp.collectTexts(view, out);
        return out.toString();
    }

    static void click(View view) {
        view.performClick();
        // Idles so posted UI work finishes before the next check.
        TestData.idle();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void albumShowsFoldersOpensThemAndGoesBack() throws Exception {
        Child anna = TestData.addChild("Anna", "2019-01-15", false);
        addMedia(anna.getId(), "age1a.png", 0, 12);
        addMedia(anna.getId(), "age1b.png", 0, 12);
        addMedia(anna.getId(), "age2.png", 0, 30);
        addMedia(anna.getId(), "sea1.png", 1, 2);
        addMedia(anna.getId(), "sea2.png", 1, 2);
        // Type 0 data is months, so 12 and 30 are 1 and 2 years; type 1 data 2 is Vacations; type
        // 2 is unsorted.
        addMedia(anna.getId(), "loose.png", 2, 0);
        grantStorage();
        Intent intent = albumIntentFromShow(anna.getId(), R.id.pictureShowFull);
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());

        // Harmless mistake: storage not granted yet; the pages wait for the answer, and back
        // closes a screen without tabs.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        // With storage denied the album shows no tabs, and back closes it.
        AlbumActivity refused = startAlbum(intent);
        refused.onBackPressed();
        assertTrue(refused.isFinishing());
        // A second album started while storage is still denied waits for the answer.
        AlbumActivity album = startAlbum(intent);
        TabLayout tabs = album.findViewById(R.id.tab_layout);
        assertEquals(0, tabs.getTabCount());
        assertNull(list(album, TabByAgeFragment.class));
        // Android answers the second of the two requests made at once with an empty result; the
        // user allows storage in the album's own dialog.
        album.onRequestPermissionsResult(shadowOf(album).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        grantStorage();
        // The request code belongs to the picker library and is read by reflection.
        album.onRequestPermissionsResult(ReflectionHelpers.getStaticField(StoragePermissionActivity.class, "REQUEST_CODE_STORAGE"),
                STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestData.idle();

        assertEquals("Anna", album.getSupportActionBar().getTitle());
        // Once storage is granted, the three tabs appear, titled by type.
        assertEquals(3, tabs.getTabCount());
        assertEquals("By age", tabs.getTabAt(0).getText());
        assertEquals("Activities", tabs.getTabAt(1).getText());
        assertEquals("Unsorted", tabs.getTabAt(2).getText());
        RecyclerView byAge = list(album, TabByAgeFragment.class);
        RecyclerView activities = list(album, TabActivitiesFragment.class);
        RecyclerView unsorted = list(album, TabUnsortedFragment.class);
        // Folders are listed by ascending age, one row per age.
        assertEquals("1 y. old\n2 y. old\n", texts(byAge));
        assertEquals("Vacations\n", texts(activities));
        // Unsorted has no folders; its one photo is the single item.
        assertEquals(1, unsorted.getAdapter().getItemCount());

        // Open the "1 y. old" folder: its two photos, the folder in the tab title, the small back.
        click(byAge.getChildAt(0));
        assertEquals(2, byAge.getAdapter().getItemCount());
        // Photo rows carry a check view.
        assertNotNull(byAge.getChildAt(0).findViewById(R.id.check));
        // The tab title gains the open folder's name on a second line.
        assertEquals("By age\n1 y. old", tabs.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, visibility(album, R.id.fabBack));
        // The small back button returns to the folders.
        click(album.findViewById(R.id.fabBack));
        assertEquals("1 y. old\n2 y. old\n", texts(byAge));
        assertEquals("By age", tabs.getTabAt(0).getText().toString());
        // The card button stays hidden once back at the folders.
        assertEquals(View.GONE, visibility(album, R.id.fabCard));

        // Activities: open the "Vacations" folder, the toolbar's up arrow goes back to the folders.
        tabs.getTabAt(1).select();
        TestData.idle();
        click(activities.getChildAt(0));
        assertEquals(2, activities.getAdapter().getItemCount());
        assertEquals("Activities\nVacations", tabs.getTabAt(1).getText().toString());
        // The toolbar's up arrow arrives as the home menu item.
        shadowOf(album).clickMenuItem(android.R.id.home);
        TestData.idle();
        assertEquals("Vacations\n", texts(activities));
        assertEquals(View.GONE, visibility(album, R.id.fabBack));
        assertFalse(album.isFinishing());
        // Back at the folders closes the album.
        album.onBackPressed();
        TestData.idle();
        assertTrue(album.isFinishing());
    }

    @Test
    public void foldersOrderPruneAndLabelRules() throws Exception {
        grantStorage();
        Child anna = TestData.addChild("Anna", "2019-01-15", false);
        for (int i = 0; i < 6; i++) addMedia(anna.getId(), "big" + i + ".png", 0, 30);
        // -1 is an unknown age, labelled Other and listed last.
        addMedia(anna.getId(), "old.png", 0, -1);
        File gone = addMedia(anna.getId(), "gone.png", 0, 5);
        File lost = addMedia(anna.getId(), "lost.png", 2, 0);
        // Type 1 data -1 is also labelled Other.
        addMedia(anna.getId(), "misc.png", 1, -1);
        // Deleting the files of two rows makes the album drop those rows when it loads.
        assertTrue(gone.delete() && lost.delete());

        AlbumActivity album = startAlbum(new Intent(TestData.context(), AlbumActivity.class)
                .putExtra("childId", anna.getId()));
        // Ascending by age, the unknown age (-1) last; records whose files are gone are dropped.
        RecyclerView byAge = list(album, TabByAgeFragment.class);
        assertEquals("2 y. old\nOther\n", texts(byAge));
        assertEquals("Other\n", texts(list(album, TabActivitiesFragment.class)));
        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, RealmExtensionFunctionsKt.findAllPhotos(realm, anna.getId(), 0, 5).size());
        // The rows are gone from Realm too, not just hidden.
        assertEquals(0, RealmExtensionFunctionsKt.findAllMedia(realm, anna.getId(), 2).size());
        // The folder preview keeps five, the open folder shows all six.
        click(byAge.getChildAt(0));
        // The folder row previews five photos; once opened, all six show.
        assertEquals(6, byAge.getAdapter().getItemCount());
        realm.close();

        // Unsorted shows its empty text; there back closes the album at once. An album without a
        // child closes itself.
        ((TabLayout) album.findViewById(R.id.tab_layout)).getTabAt(2).select();
        TestData.idle();
        View unsorted = (View) list(album, TabUnsortedFragment.class).getParent();
        // The empty text shows because the only unsorted row was dropped.
        assertEquals(View.VISIBLE, unsorted.findViewById(R.id.empty).getVisibility());
        album.onBackPressed();
        assertTrue(album.isFinishing());
        // An intent without childId gives an album that finishes at once.
        assertTrue(startAlbum(new Intent(TestData.context(), AlbumActivity.class)).isFinishing());
    }

    @Test
    @Config(qualifiers = "w90dp-h480dp")
    public void windowNarrowerThanOnePhotoShowsOneColumn() throws Exception {
        grantStorage();
        Child anna = TestData.addChild("Anna", "2019-01-15", false);
        addMedia(anna.getId(), "age1.png", 0, 12);
        addMedia(anna.getId(), "sea.png", 1, 2);
        AlbumActivity album = startAlbum(new Intent(TestData.context(), AlbumActivity.class)
                .putExtra("childId", anna.getId()));
        // Opens a folder in each tab so that all three grids show photos.
        click(list(album, TabByAgeFragment.class).getChildAt(0));
        click(list(album, TabActivitiesFragment.class).getChildAt(0));
        for (Class<? extends Fragment> page : Arrays.asList(TabByAgeFragment.class, TabActivitiesFragment.class, TabUnsortedFragment.class))
            assertEquals(1, ((GridLayoutManager) list(album, page).getLayoutManager()).getSpanCount());
    }
}
