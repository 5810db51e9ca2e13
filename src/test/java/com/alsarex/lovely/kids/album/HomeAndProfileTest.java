/*
 * Robolectric tests drive MainActivity, AddActivity and ShowActivity through their views to check
 * how child profiles are listed, created, edited and deleted, comparing what the screens show with
 * what the default Realm holds. Records are stored through TestData before an activity is built.
 * Activities started by a click are not launched here, so helpers such as startAdd take the next
 * started intent from the shadow and build the target activity from it. Birth dates come from
 * monthsAgo and are formatted by date, so the expected age labels do not depend on the day the
 * tests run. Several tests pause and stop one activity before building the next, and restart it
 * afterwards, so that each screen passes through the same lifecycle as on a device.
 */
package com.alsarex.lovely.kids.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsarex.common.FileUtils;
import com.alsarex.lovely.kids.album.activities.AddActivity;
import com.alsarex.lovely.kids.album.activities.MainActivity;
import com.alsarex.lovely.kids.album.activities.ShowActivity;
import com.alsarex.lovely.kids.album.helpers.RealmExtensionFunctionsKt;
import com.alsarex.lovely.kids.album.models.Audio;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Media;
import com.alsarex.lovely.kids.album.models.Vocabulary;
import com.andremion.louvre.home.GalleryActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

/** The home list, adding, editing and deleting a child profile. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndProfileTest extends ScreenTestBase {

    /** The launcher screen shows the empty state, then the stored children with age and border. */
    @Test
    public void startShowsEmptyStateThenChildren() throws Exception {
        // With nothing stored, the empty layout shows, the list's add button is hidden and the
        // adapter has no rows.
        MainActivity empty = (MainActivity) StartApp.launch();
        TestData.idle();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.fabAddList).getVisibility());
        assertEquals(0, list(empty).getAdapter().getItemCount());

        // The children are stored after the first launch, so a second MainActivity is launched to
        // read them.
        Child tom = TestData.addChild("Tom", date(monthsAgo(36)), true);
        TestData.addChild("Mia", date(monthsAgo(14)), false);
        MainActivity main = (MainActivity) StartApp.launch();
        TestData.idle();
        assertEquals(View.GONE, main.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabAddList).getVisibility());
        assertEquals(2, list(main).getAdapter().getItemCount());
        // Tom is 36 months old, which reads "3 y. old", and as a boy gets the light blue border;
        // Mia is 14 months old, which reads "1 y. and 2 mo. old", and as a girl gets the light
        // pink border.
        assertRow(main, 0, "Tom", "3 y. old", R.color.light_blue);
        assertRow(main, 1, "Mia", "1 y. and 2 mo. old", R.color.light_pink);
        // The avatar name stored on the child resolves, through the media path, to a file that
        // exists.
        assertTrue(new File(FileUtils.Companion.getMediaPath(TestData.context(), tom.getAvatar())).exists());
    }

    /** The empty state's add button and the "add child" sub-button both open AddActivity. */
    @Test
    public void addChildrenFromHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        click(main.findViewById(R.id.fabAdd));
        AddActivity add = startAdd(main);
        assertEquals("New child", add.getTitle().toString());

        click(add.findViewById(R.id.saveButton)); // no name yet: the screen says so and stays
        assertEquals("Enter the name", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, children().size());

        // The row check below runs on the same home activity, so home shows the new child without
        // being launched again.
        fillAndSave(add, "Mia", monthsAgo(14), false, "mia.png");
        assertTrue(add.isFinishing());
        assertRow(main, 0, "Mia", "1 y. and 2 mo. old", R.color.light_pink);

        click(main.findViewById(R.id.fabAddList)); // opens the add menu
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabAddChild).getVisibility());
        click(main.findViewById(R.id.fabAddChild));
        add = startAdd(main);
        fillAndSave(add, "Tom", monthsAgo(36), true, "tom.png");
        assertTrue(add.isFinishing());
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertRow(main, 1, "Tom", "3 y. old", R.color.light_blue);

        // Children come back in the order they were saved, so index 0 is Mia and index 1 is Tom.
        List<Child> children = children();
        assertEquals(date(monthsAgo(14)), children.get(0).getDatebirth());
        assertFalse(children.get(0).getGender());
        assertEquals(date(monthsAgo(36)), children.get(1).getDatebirth());
        for (Child child : children)
            assertTrue(new File(FileUtils.Companion.getMediaPath(TestData.context(), child.getAvatar())).isFile());
    }

    /** Edit from the home bottom sheet, then from the child page menu; both show on home. */
    @Test
    public void editFromHomeAndChildPage() throws Exception {
        // Grants the storage permission before the screens below ask for it.
        grantStorage();
        Child mia = TestData.addChild("Mia", date(monthsAgo(14)), false);
        String oldAvatar = mia.getAvatar();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();

        // A finger held on the avatar opens only the sheet, not the child page as well.
        fingerLongPress(row(main, 0).findViewById(R.id.childPhoto));
        // Peeking does not consume the intent: this only proves that the long press started no
        // activity.
        assertNull(shadowOf(main).peekNextStartedActivity());
        // Entry 0 of the sheet is the edit entry; the label it shows is returned and checked.
        assertEquals("Edit profile", pickFromSheet(main, 0));
        AddActivity add = startAdd(main);
        assertEquals("Edit profile", add.getTitle().toString());
        EditText name = add.findViewById(R.id.nameEditText);
        assertEquals("Mia", name.getText().toString());
        assertEquals(date(monthsAgo(14)), ((EditText) add.findViewById(R.id.dateBirthEditText)).getText().toString());
        assertTrue(((RadioButton) add.findViewById(R.id.radioGirl)).isChecked());
        // The name and gender change but no new picture is picked, so the stored avatar name must
        // stay the same (checked below).
        name.setText("Maria");
        add.findViewById(R.id.radioBoy).performClick();
        click(add.findViewById(R.id.saveButton));
        assertTrue(add.isFinishing());
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertRow(main, 0, "Maria", "1 y. and 2 mo. old", R.color.light_blue);
        assertEquals(oldAvatar, children().get(0).getAvatar());

        // The child page stays stopped behind AddActivity, as on a device.
        click(row(main, 0).findViewById(R.id.childPhoto));
        // The page is built from the intent that the avatar click started, because Robolectric
        // does not start it by itself.
        ActivityController<ShowActivity> page =
                Robolectric.buildActivity(ShowActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(page.get()).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(page.get()).getNextStartedActivity();
        // The page is paused and stopped before AddActivity is built, in the same order as on a
        // device.
        page.pause().stop();
        add = Robolectric.buildActivity(AddActivity.class, edit).setup().get();
        ((EditText) add.findViewById(R.id.nameEditText)).setText("Masha");
        // Passing null keeps the typed name "Masha"; the date, gender and a new picture are still
        // set.
        fillAndSave(add, null, monthsAgo(36), true, "masha.png");
        assertTrue(add.isFinishing());
        // Restarting and resuming the page is when it must reload the child, so its toolbar title
        // shows the new name.
        page.restart().resume();
        TestData.idle();
        CollapsingToolbarLayout title = page.get().findViewById(R.id.collapsing_toolbar);
        assertEquals("Masha", title.getTitle().toString());
        assertRow(main, 0, "Masha", "3 y. old", R.color.light_blue);
        Child stored = children().get(0);
        // The edit keeps the child's id but stores a new avatar name that points to a file.
        assertEquals(mia.getId(), stored.getId());
        assertFalse(oldAvatar.equals(stored.getAvatar()));
        assertTrue(new File(FileUtils.Companion.getMediaPath(TestData.context(), stored.getAvatar())).isFile());
    }

    /**
     * Delete from the home bottom sheet ("no" first, then "yes") and from the child page menu;
     * the child's media, voice notes (with their files) and words go with it, the other child's stay.
     */
    @Test
    public void deleteFromHomeAndChildPage() throws Exception {
        grantStorage();
        int anna = TestData.addChild("Anna", date(monthsAgo(30)), false).getId();
        int ben = TestData.addChild("Ben", date(monthsAgo(50)), true).getId();
        // Keys 1 and 2 keep the record ids and file names of the two children apart.
        File annaVoice = addRecords(anna, 1);
        File benVoice = addRecords(ben, 2);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        TestData.idle();

        // A plain performLongClick is enough to open the sheet here; entry 1 is the delete entry.
        row(main, 0).findViewById(R.id.childPhoto).performLongClick();
        assertEquals("Delete profile", pickFromSheet(main, 1));
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("Delete? This cannot be undone.",
                ((TextView) question.findViewById(R.id.title)).getText().toString());
        // Cancel keeps both children and Anna's records.
        click(question.findViewById(R.id.cancelButton));
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertRecords(anna, 1);

        row(main, 0).findViewById(R.id.childPhoto).performLongClick();
        pickFromSheet(main, 1);
        // The confirm button of the question dialog has the id saveButton.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.saveButton));
        TestData.idle();
        assertEquals(1, list(main).getAdapter().getItemCount());
        // Only Ben, 50 months old, is left; his row reads "4 y. old".
        assertRow(main, 0, "Ben", "4 y. old", R.color.light_blue);
        assertEquals(1, children().size());
        assertRecords(anna, 0);
        // Anna's voice file is deleted from disk along with her records, while Ben's records and
        // file remain.
        assertFalse(annaVoice.exists());
        assertRecords(ben, 1);
        assertTrue(benVoice.exists());

        // From the child page, with home stopped behind it as on a device.
        click(row(main, 0).findViewById(R.id.childPhoto));
        Intent open = shadowOf(main).getNextStartedActivity();
        // Home is paused and stopped before the page is built, so it is restarted and resumed at
        // the end, as it would come back on a device.
        home.pause().stop();
        ActivityController<ShowActivity> page = Robolectric.buildActivity(ShowActivity.class, open).setup();
        TestData.idle();
        shadowOf(page.get()).clickMenuItem(R.id.action_delete);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.saveButton));
        TestData.idle();
        // Deleting from the page finishes the page.
        assertTrue(page.get().isFinishing());
        page.pause();
        home.restart().resume();
        TestData.idle();
        // With no children left, the restarted home shows the empty state.
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(0, children().size());
        assertRecords(ben, 0);
        assertFalse(benVoice.exists());
    }

    /**
     * AddActivity's checks and paths: a blank name, no date, a cancelled picker (no picture), a
     * picture gone before saving (the save error toast); in edit mode the date dialog opens at the
     * stored date.
     */
    @Test
    public void addActivityChecksAndErrors() throws Exception {
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.nameEditText)).setText("   ");
        click(add.findViewById(R.id.saveButton));
        assertEquals("Enter the name", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.nameEditText)).setText("Lea");
        click(add.findViewById(R.id.saveButton));
        // With a name set, the next check is the date of birth.
        assertEquals("Choose the date of birth", ShadowToast.getTextOfLatestToast());
        pickDate(add, monthsAgo(5));
        click(add.findViewById(R.id.avatarImageView));
        // A cancelled picker result leaves no picture, so saving still fails with the picture
        // message.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(add.findViewById(R.id.saveButton));
        assertEquals("Choose a picture", ShadowToast.getTextOfLatestToast());
        assertEquals(0, children().size());
        // The picture is picked and then deleted from disk; saving then shows the error toast,
        // keeps the screen open and stores nothing.
        assertTrue(pickAvatar(add, "lea.png").delete());
        click(add.findViewById(R.id.saveButton));
        assertEquals("The profile could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, children().size());

        // Edit mode comes from the "editMode" and "childId" extras.
        Child leo = TestData.addChild("Leo", "2019-07-15", true);
        AddActivity editor = Robolectric.buildActivity(AddActivity.class, new Intent(TestData.context(), AddActivity.class)
                .putExtra("editMode", true).putExtra("childId", leo.getId())).setup().get();
        DatePicker picker = openDateDialog(editor).getDatePicker();
        assertEquals(2019, picker.getYear());
        // DatePicker months are zero-based, so 6 is July, matching the stored "2019-07-15".
        assertEquals(6, picker.getMonth());
        assertEquals(15, picker.getDayOfMonth());
    }

    // ---- helpers ----

    private static void grantStorage() {
        // Grants the permission on the application's shadow, which covers every activity built
        // afterwards.
        shadowOf((Application) TestData.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void click(View view) {
        // performClick returns false when the view has no click listener, so a button that is not
        // wired up fails the test here.
        assertTrue(view.performClick());
        TestData.idle();
    }

    /** Finger down, held past the long-press timeout in small steps of the clock, then up. */
    private static void fingerLongPress(View view) {
        // The events are dispatched with real timestamps; in between, the main looper's clock
        // moves forward in 50 ms steps until it is at least 100 ms past the long-press timeout.
        // With a timeout of 500 ms the loop runs for waited = 0 to 600, which is 13 steps or 650
        // ms. The view's own delayed long-press check fires during this wait, and the up event
        // comes after it.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int waited = 0; waited <= ViewConfiguration.getLongPressTimeout() + 100; waited += 50)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        TestData.idle();
    }

    private static Calendar monthsAgo(int months) {
        // The day is set to the 1st before the months are taken off, so on any day of the current
        // month the child is at least that many whole months old. Run on the 20th of a month,
        // monthsAgo(14) gives the 1st of the month 14 months back.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -months);
        return calendar;
    }

    private static String date(Calendar calendar) {
        // Calendar.MONTH counts from 0, hence the +1: July gives 6 and prints as "07", for example
        // "2019-07-15".
        return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static List<Child> children() {
        return RealmExtensionFunctionsKt.findAllChildren(Realm.getDefaultInstance());
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.childrenList);
    }

    private static View row(MainActivity main, int position) {
        // A RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 1080 by 4000 px first. A position whose row does not fit in that height has no
        // holder, and reading itemView then throws.
        RecyclerView list = list(main);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertRow(MainActivity main, int position, String name, String age, int color) {
        View row = row(main, position);
        assertEquals(name, ((TextView) row.findViewById(R.id.childName)).getText().toString());
        assertEquals(age, ((TextView) row.findViewById(R.id.childYearsOld)).getText().toString());
        // The border color distinguishes a boy from a girl; the expected color resource is
        // resolved to a color value before it is compared.
        assertEquals(ContextCompat.getColor(main, color),
                ((CircleImageView) row.findViewById(R.id.childPhoto)).getBorderColor());
    }

    /** Taps the bottom sheet's entry at index and returns its label. */
    private static String pickFromSheet(AppCompatActivity activity, int index) {
        // Idling first lets the sheet fragment shown by the long press be attached. Each entry is
        // a row whose second child is the label TextView.
        TestData.idle();
        android.support.v4.app.DialogFragment sheet = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("BottomSheetDialog");
        ViewGroup entry = (ViewGroup) ((ViewGroup) sheet.getView()).getChildAt(index);
        String label = ((TextView) entry.getChildAt(1)).getText().toString();
        click(entry);
        return label;
    }

    private static AddActivity startAdd(Activity from) {
        // getNextStartedActivity consumes the intent, so each call reads the activity started most
        // recently after the last read, and its target must be AddActivity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddActivity.class, intent).setup().get();
    }

    /** Types the name (unless null), picks the date, gender and avatar picture, and saves. */
    private static void fillAndSave(AddActivity add, String name, Calendar born, boolean boy, String picture)
            throws Exception {
        if (name != null) ((EditText) add.findViewById(R.id.nameEditText)).setText(name);
        pickDate(add, born);
        // Checks that the picker's OK wrote the date into the field in the same yyyy-MM-dd form
        // that date produces.
        assertEquals(date(born), ((EditText) add.findViewById(R.id.dateBirthEditText)).getText().toString());
        add.findViewById(boy ? R.id.radioBoy : R.id.radioGirl).performClick();
        pickAvatar(add, picture);
        click(add.findViewById(R.id.saveButton));
    }

    private static DatePickerDialog openDateDialog(AddActivity add) {
        click(add.findViewById(R.id.dateBirthEditText));
        // The date field's click is expected to show a DatePickerDialog; it is read back as the
        // latest dialog.
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    private static void pickDate(AddActivity add, Calendar born) {
        DatePickerDialog dialog = openDateDialog(add);
        // updateDate takes the zero-based month straight from the Calendar, and the OK button
        // confirms it.
        dialog.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps the avatar and answers the picker as GalleryActivity does: OK with the picture's file Uri. */
    private static File pickAvatar(AddActivity add, String picture) throws Exception {
        click(add.findViewById(R.id.avatarImageView));
        // The avatar tap must start GalleryActivity for a result; a real image file is then
        // written under the public Pictures folder.
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), picker.intent.getComponent().getClassName());
        File pic = TestData.writeImage(new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), picture));
        // The result carries the selection as a list of Uris in GalleryActivity.EXTRA_SELECTION,
        // here one file Uri.
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(
                GalleryActivity.EXTRA_SELECTION, new ArrayList<>(Collections.singletonList(Uri.fromFile(pic)))));
        return pic;
    }

    /** One photo, one voice note with its file and one word for the child; returns the voice file. */
    private static File addRecords(int childId, int key) throws Exception {
        // The key is both the primary key of the three records and part of the file names, so each
        // call needs its own key; reusing one would clash on the primary keys.
        File photo = TestData.writeImage(new File(FileUtils.Companion.getMediaPath(TestData.context(), "photo" + key + ".png")));
        File voice = new File(FileUtils.Companion.getAudioPath(TestData.context(), "voice" + key + ".3gp"));
        // The audio directory may not exist yet, so it is created before three bytes are written
        // to the file.
        voice.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[]{1, 2, 3});
        }
        TestData.store(r -> {
            Media media = r.createObject(Media.class, key);
            media.setChildId(childId);
            // The photo record keeps the full file Uri as a string, the voice record only the file
            // name, which is resolved under the audio path.
            media.setFile(Uri.fromFile(photo).toString());
            Audio audio = r.createObject(Audio.class, key);
            audio.setChildId(childId);
            audio.setFile(voice.getName());
            Vocabulary word = r.createObject(Vocabulary.class, key);
            word.setChildId(childId);
            word.setWord("word" + key);
        });
        return voice;
    }

    private static void assertRecords(int childId, int count) {
        Realm realm = Realm.getDefaultInstance();
        // Photos, voice notes and words are each expected to number count for the child.
        assertEquals(count, RealmExtensionFunctionsKt.findAllPhotos(realm, childId).size());
        assertEquals(count, RealmExtensionFunctionsKt.findAllAudios(realm, childId).size());
        assertEquals(count, RealmExtensionFunctionsKt.findAllVocabularies(realm, childId).size());
    }
}
