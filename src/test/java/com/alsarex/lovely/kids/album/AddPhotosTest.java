/*
 * Walks through the ways photos and videos enter the album database, driving real activities and
 * dialogs under Robolectric. Helpers start the gallery picker that the album launched, tick files
 * by name and feed the picker's result back. Others turn the age picker, press save and read
 * stored Media rows back from Realm by child, type and data. Each test checks the dialog presets
 * chosen by where the add started, what is stored, the toast shown and the folder that appears,
 * along with permission, cancel, duplicate and unresolvable-Uri cases.
 */
package com.alsarex.lovely.kids.album;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsarex.lovely.kids.album.activities.AlbumActivity;
import com.alsarex.lovely.kids.album.activities.MainActivity;
import com.alsarex.lovely.kids.album.dialogs.DialogHelper;
import com.alsarex.lovely.kids.album.fragments.TabActivitiesFragment;
import com.alsarex.lovely.kids.album.fragments.TabByAgeFragment;
import com.alsarex.lovely.kids.album.fragments.TabUnsortedFragment;
import com.alsarex.lovely.kids.album.helpers.DateHelper;
import com.alsarex.lovely.kids.album.helpers.RealmExtensionFunctionsKt;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Media;
import com.alsarex.lovely.kids.album.yearspicker.YearsPicker;
import com.andremion.louvre.home.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos into the album through the picker, and from home through the camera app. */
@RunWith(RobolectricTestRunner.class)
public class AddPhotosTest extends ScreenTestBase {

    static File picture(String name) throws Exception {
        // Writes a test image into the public Pictures folder, where the picker lists it by name.
        return TestData.writeImage(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), name));
    }

    /** Follows the picker the album started, ticks the named files, confirms or goes back. */
    static void pick(AlbumActivity album, boolean confirm, String... names) {
        ShadowActivity.IntentForResult started = shadowOf(album).getNextStartedActivityForResult();
        // The album must have started the gallery picker for a result; that intent is then used to
        // launch the picker for real.
        assertEquals(GalleryActivity.class.getName(), started.intent.getComponent().getClassName());
        GalleryActivity gallery = TestData.start(GalleryActivity.class, started.intent);
        ListView list = gallery.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++)
            if (Arrays.asList(names).contains(list.getItemAtPosition(i)))
                list.performItemClick(list.getChildAt(i), i, i);
        // The confirm control is taken as the second child of the list's parent.
        if (confirm) ((ViewGroup) list.getParent()).getChildAt(1).performClick();
        else gallery.onBackPressed();
        // The picker's result code and intent are handed to the album as if the system had
        // returned them.
        shadowOf(album).receiveResult(started.intent, shadowOf(gallery).getResultCode(),
                shadowOf(gallery).getResultIntent());
        // Runs the work the result posted, such as showing the type dialog.
        TestData.idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Turns the picker to the value as a finger does, telling its listener. */
    static void turn(YearsPicker picker, int value) {
        // setValueInternal is called with notify set to true, so the value listener fires as it
        // does for a swipe; the public setValue does not notify.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, value), ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    static void save(Dialog dialog) {
        dialog.findViewById(R.id.saveButton).performClick();
        // Idles so the dialog's save work and any toast are finished before the checks.
        TestData.idle();
    }

    static List<String> stored(int childId, int type, int data) {
        List<String> names = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        for (Media media : RealmExtensionFunctionsKt.findAllPhotos(realm, childId, type, data))
            names.add(new File(Uri.parse(media.getFile()).getPath()).getName());
        realm.close();
        Collections.sort(names);
        return names;
    }

    static int count() {
        Realm realm = Realm.getDefaultInstance();
        // Counts Media rows of every child and type.
        int count = realm.where(Media.class).findAll().size();
        realm.close();
        return count;
    }

    @Test
    public void albumAddButtonPickerAndTypeDialogStoreTwoPhotos() throws Exception {
        AlbumTest.grantStorage();
        Child anna = TestData.addChild("Anna", "2019-01-15", false);
        picture("beach.png");
        picture("park.png");
        picture("zoo.png");
        AlbumActivity album = AlbumTest.startAlbum(new Intent(TestData.context(), AlbumActivity.class)
                .putExtra("childId", anna.getId()));

        AlbumTest.click(album.findViewById(R.id.fabAdd));
        pick(album, true, "beach.png", "zoo.png");
        Dialog dialog = dialog();
        assertEquals("Where to put the photos?", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText());
        // Position 0 is the by-age type, preset because the add started on the by-age tab.
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.spinnerData)).getSelectedItemPosition());
        YearsPicker years = dialog.findViewById(R.id.yearsNumberPicker);
        // The years picker starts at the child's current age.
        assertEquals(DateHelper.Companion.calcAgeYears("2019-01-15"), years.getValue());
        // Turned to 2 the months show, turned on to 3 they hide again and count as 0.
        turn(years, 2);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.monthsNumberPicker).getVisibility());
        turn(years, 3);
        save(dialog);

        assertFalse(dialog.isShowing());
        assertEquals("Photos added", ShadowToast.getTextOfLatestToast());
        // Type 0 data is the age in months: 3 years and 0 months give 36.
        assertEquals(Arrays.asList("beach.png", "zoo.png"), stored(anna.getId(), 0, 36));
        assertEquals(2, count());
        // The new age folder is the only one in the by-age tab.
        assertEquals("3 y. old\n", AlbumTest.texts(AlbumTest.list(album, TabByAgeFragment.class)));
    }

    @Test
    public void homePhotoAndVideoButtonsCameraChildAndTypeDialogs() throws Exception {
        AlbumTest.grantStorage();
        Child anna = TestData.addChild("Anna", "2019-01-15", false);
        Child bob = TestData.addChild("Bob", "2021-03-02", true);
        // On a device the public folders sit in the external storage root the FileProvider serves.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        MainActivity main = TestData.start(MainActivity.class, new Intent(TestData.context(), MainActivity.class));
        // The storage permission request started at launch is taken off the queue, so the next
        // check sees the camera request.
        shadowOf(main).getNextStartedActivityForResult(); // the storage permission request

        // Harmless mistake: no camera permission; the camera app opens only once it is granted.
        AlbumTest.click(main.findViewById(R.id.fabAddList));
        AlbumTest.click(main.findViewById(R.id.fabAddPhoto));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        // No capture intent was started before the grant.
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(shadowOf(main).getNextStartedActivityForResult().intent.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Answering the request with a grant makes the activity start the camera.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The camera app writes the picture where the app asked, through its FileProvider Uri.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a FileProvider content Uri whose first segment names the dcim path.
        assertEquals("com.alsarex.lovely.kids.album.file_provider", output.getAuthority());
        assertEquals("dcim", output.getPathSegments().get(0));
        // The file is written into DCIM under the Uri's last segment, as the camera would write
        // it.
        File shot = TestData.writeImage(new File(dcim, output.getLastPathSegment()));
        // A photo result carries no data; the app uses the output Uri it asked for.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestData.idle();

        Dialog children = dialog();
        Spinner spinner = children.findViewById(R.id.spinner);
        // Both children are offered, and the second entry's text starts with the second child's
        // name.
        assertEquals(2, spinner.getCount());
        assertTrue(spinner.getItemAtPosition(1).toString().startsWith("Bob"));
        spinner.setSelection(1);
        save(children);
        Dialog type = dialog();
        // Saving the child question opens a separate type question.
        assertNotSame(children, type);
        ((Spinner) type.findViewById(R.id.spinnerData)).setSelection(2);
        save(type);
        assertEquals("Photos added", ShadowToast.getTextOfLatestToast());
        Realm realm = Realm.getDefaultInstance();
        List<Media> bobs = RealmExtensionFunctionsKt.findAllMedia(realm, bob.getId(), 2);
        assertEquals(1, bobs.size());
        // The stored value is the file Uri of the shot, not the content Uri given to the camera.
        assertEquals(Uri.fromFile(shot).toString(), bobs.get(0).getFile());
        assertTrue(bobs.get(0).fileExists());

        // A camera left without a shot asks nothing. Video: the camera app hands back the Uri of
        // the clip it recorded.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            AlbumTest.click(main.findViewById(R.id.fabAddList));
            AlbumTest.click(main.findViewById(R.id.fabAddVideo));
            camera = shadowOf(main).getNextStartedActivityForResult();
            if (result == Activity.RESULT_CANCELED) {
                shadowOf(main).receiveResult(camera.intent, result, null);
                TestData.idle();
                // The latest dialog is still the earlier type dialog, so no question followed the
                // cancel.
                assertSame(type, dialog());
            }
        }
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        File clip = TestData.writeImage(new File(dcim, "clip.mp4"));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        TestData.idle();
        // Saving the child question with its default selection picks the first child.
        save(dialog()); // Anna, the first child
        type = dialog();
        ((Spinner) type.findViewById(R.id.spinnerData)).setSelection(1);
        // Type 1 with the celebration tile is stored as data 5.
        type.findViewById(R.id.fabCelebration).performClick();
        save(type);
        assertEquals(Arrays.asList("clip.mp4"), stored(anna.getId(), 1, 5));
        // There are two rows: the first photo and this clip.
        assertEquals(2, count());

        // A clip handed back as a content Uri that no provider resolves to a file: the error, nothing stored.
        AlbumTest.click(main.findViewById(R.id.fabAddList));
        AlbumTest.click(main.findViewById(R.id.fabAddVideo));
        camera = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        TestData.idle();
        save(dialog());
        // The child and type questions are both still shown before the add fails.
        save(dialog());
        assertEquals("Could not add the photos", ShadowToast.getTextOfLatestToast());
        // The failed add leaves the row count at 2.
        assertEquals(2, count());

        // No child left to choose: save closes the child question as No does.
        boolean[] closed = {false};
        // An empty child list is passed, so onPositive has nothing to receive.
        DialogHelper.showChildRequest(main, "Whose?", "Yes", "No", new ArrayList<>(), new DialogHelper.ChildDialogListener() {
            @Override
            public void onPositive(DialogInterface dialog, Child child) {
                throw new AssertionError(child);
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                closed[0] = true;
            }
        });
        // Saving with no child falls through to onNegative.
        save(dialog());
        assertTrue(closed[0]);
        realm.close();
    }

    @Test
    public void tabPresetsDuplicatesCancelsAndShowPageAdd() throws Exception {
        AlbumTest.grantStorage();
        Child anna = TestData.addChild("Anna", "2019-01-15", false);
        picture("cake.png");
        picture("nap.png");
        AlbumActivity album = AlbumTest.startAlbum(new Intent(TestData.context(), AlbumActivity.class)
                .putExtra("childId", anna.getId()));
        TabLayout tabs = album.findViewById(R.id.tab_layout);

        // From the Activities tab the dialog starts at Activities; the tapped tile is the folder.
        tabs.getTabAt(1).select();
        TestData.idle();
        AlbumTest.click(album.findViewById(R.id.fabAdd));
        pick(album, true, "nap.png");
        Dialog dialog = dialog();
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.spinnerData)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.activitiesLayout).getVisibility());
        // The sleep tile is stored as data 1 and names the Sleep folder.
        dialog.findViewById(R.id.fabSleep).performClick();
        save(dialog);
        assertEquals(Arrays.asList("nap.png"), stored(anna.getId(), 1, 1));
        assertEquals("Sleep\n", AlbumTest.texts(AlbumTest.list(album, TabActivitiesFragment.class)));

        // The same photo into the same folder again is not stored twice; a new one is.
        AlbumTest.click(album.findViewById(R.id.fabAdd));
        // nap.png is picked again together with cake.png; only cake.png adds a row.
        pick(album, true, "nap.png", "cake.png");
        dialog().findViewById(R.id.fabSleep).performClick();
        save(dialog());
        assertEquals(Arrays.asList("cake.png", "nap.png"), stored(anna.getId(), 1, 1));

        // Back in the picker asks nothing; "no" in the dialog stores nothing.
        Dialog before = dialog();
        AlbumTest.click(album.findViewById(R.id.fabAdd));
        pick(album, false, "cake.png");
        // Backing out of the picker shows no new dialog, so the latest dialog is the same object.
        assertSame(before, dialog());
        AlbumTest.click(album.findViewById(R.id.fabAdd));
        pick(album, true, "cake.png");
        // Cancel closes the question, and the count stays at the two photos.
        dialog().findViewById(R.id.cancelButton).performClick();
        TestData.idle();
        assertFalse(dialog().isShowing());
        assertEquals(2, count());

        // The child page's add button opens the picker at once; the dialog starts at Unsorted.
        // A child under two is offered months: 1 year 4 months is stored as 16.
        Calendar born = Calendar.getInstance();
        // The child is born 16 months ago, so it is 1 year and 4 months old.
        born.add(Calendar.MONTH, -16);
        Child baby = TestData.addChild("Baby", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(born.getTime()), true);
        // The show screen's add button yields an intent that makes the album open the picker at
        // once.
        AlbumActivity babyAlbum = AlbumTest.startAlbum(AlbumTest.albumIntentFromShow(baby.getId(), R.id.pictureAdd));
        // Turned while the picker is open, the album opens no second picker.
        babyAlbum = TestData.recreate(babyAlbum);
        pick(babyAlbum, true, "cake.png");
        ShadowActivity.IntentForResult left = shadowOf(babyAlbum).getNextStartedActivityForResult();
        // Any intent left after the result must not be another gallery start.
        assertFalse(left != null && GalleryActivity.class.getName().equals(left.intent.getComponent().getClassName()));
        dialog = dialog();
        Spinner types = dialog.findViewById(R.id.spinnerData);
        // Position 2 is Unsorted, the preset for an add from the show screen.
        assertEquals(2, types.getSelectedItemPosition());
        save(dialog);
        // Unsorted shows the photo itself as a single item.
        assertEquals(1, AlbumTest.list(babyAlbum, TabUnsortedFragment.class).getAdapter().getItemCount());
        AlbumTest.click(babyAlbum.findViewById(R.id.fabAdd));
        pick(babyAlbum, true, "nap.png");
        dialog = dialog();
        YearsPicker months = dialog.findViewById(R.id.monthsNumberPicker);
        assertEquals(View.VISIBLE, months.getVisibility());
        // For this child the months picker tops out at 4.
        assertEquals(4, months.getMaxValue());
        save(dialog);
        // Saved unchanged, 1 year and 4 months is stored as 1 × 12 + 4 = 16.
        assertEquals(Arrays.asList("nap.png"), stored(baby.getId(), 0, 16));
    }
}
