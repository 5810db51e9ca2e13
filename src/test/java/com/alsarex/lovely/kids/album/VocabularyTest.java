/*
 * Exercises the child's word list through the home quick add, the child page and the full list,
 * and the word dialog on its own. Each test stores children through TestData and starts screens
 * through TestData.start, so ScreenTestBase closes them. It then taps views and runs the main
 * looper with TestData.idle, so posted clicks, dialogs and Realm's async callbacks take effect.
 * Finally it compares the rows on screen and the records in Realm. Ages are stored in months,
 * years times 12 plus months, so 1 year 8 months is 20. The helpers that take no dialog act on
 * ShadowDialog's latest one, so each must follow right after the tap that opens the dialog it
 * means.
 */
package com.alsarex.lovely.kids.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsarex.lovely.kids.album.activities.AddEditVocabularyActivity;
import com.alsarex.lovely.kids.album.activities.MainActivity;
import com.alsarex.lovely.kids.album.activities.ShowActivity;
import com.alsarex.lovely.kids.album.activities.ShowVocabularyByIdActivity;
import com.alsarex.lovely.kids.album.dialogs.DialogHelper;
import com.alsarex.lovely.kids.album.helpers.DateHelper;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Vocabulary;
import com.alsarex.lovely.kids.album.yearspicker.YearsPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

import io.realm.Realm;

/** The child's words: quick add from home, add/edit/delete on the child page, the full list. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyTest extends ScreenTestBase {
    /** Destroys the screens, so none stays registered with EventBus for later tests. */
    private static List<Vocabulary> stored(int childId) {
        // Opens the default Realm and returns the words found by the child's id; the tests read
        // get(0) as that child's first word.
        return Realm.getDefaultInstance().where(Vocabulary.class).equalTo("childId", childId).findAll();
    }

    private static String[] rows(RecyclerView list) {
        // Sized by the row views attached to the list, not by the adapter's count, so the result
        // is what is on screen.
        String[] out = new String[list.getChildCount()];
        for (int i = 0; i < out.length; i++)
            out[i] = ((TextView) list.getChildAt(i).findViewById(R.id.word)).getText().toString();
        return out;
    }

    private static String title(Dialog dialog) {
        // Error dialogs and delete questions carry their message in this title view.
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    /** Fills the latest word dialog (the age as whole years when given) and taps save. */
    private static Dialog fill(String word, String explanation, int years) {
        // The latest dialog is the one shown last, so call this right after the tap that opens the
        // word dialog.
        return fill(ShadowDialog.getLatestDialog(), word, explanation, years);
    }

    private static Dialog fill(Dialog d, String word, String explanation, int years) {
        // A null text or a negative years value leaves that field as the dialog set it; only the
        // years picker is touched here, never the months.
        if (word != null) ((EditText) d.findViewById(R.id.wordEditText)).setText(word);
        if (explanation != null) ((EditText) d.findViewById(R.id.explanationEditText)).setText(explanation);
        if (years >= 0) ((YearsPicker) d.findViewById(R.id.yearsNumberPicker)).setValue(years);
        // Save is tapped and the looper run, so the save, any error dialog and the list update all
        // happen before returning.
        d.findViewById(R.id.saveButton).performClick();
        TestData.idle();
        return d;
    }

    /** A left swipe on the row, as ItemTouchHelper reports it, then "yes" to the question. */
    private static void swipeAway(RecyclerView list, int position) throws Exception {
        swipe(list, position);
        // The question's save button is its "yes".
        ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performClick();
        TestData.idle();
    }

    /** A left swipe on the row, as ItemTouchHelper reports it: the delete question opens. */
    private static void swipe(RecyclerView list, int position) throws Exception {
        // ItemTouchHelper keeps its callback in a private field, read here by reflection.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // ItemTouchHelper attaches itself as an item decoration, taken here to be the list's first
        // one.
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
        // Calls the callback as the helper does after a finished left swipe, with no touch events.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        TestData.idle();
    }

    /** Opens the word dialog with the screen's add button, sets word and age and saves. */
    private static void addWord(Activity screen, int addButton, String word, int years, int months) {
        screen.findViewById(addButton).performClick();
        TestData.idle();
        // The pickers are set first; fill is then given -1 so it leaves them as set.
        fill(age(ShadowDialog.getLatestDialog(), years, months), word, null, -1);
    }

    /** Sets the dialog's pickers to years, then months (within the range the dialog opened with). */
    private static Dialog age(Dialog d, int years, int months) {
        ((YearsPicker) d.findViewById(R.id.yearsNumberPicker)).setValue(years);
        ((YearsPicker) d.findViewById(R.id.monthsOldPicker)).setValue(months);
        // The same dialog is returned so it can be passed straight to fill.
        return d;
    }

    /** Taps the row, then saves the word under a new age. */
    private static void editAge(RecyclerView list, int row, int years, int months) {
        list.getChildAt(row).findViewById(R.id.vocabularyItemLayout).performClick();
        TestData.idle();
        fill(age(ShadowDialog.getLatestDialog(), years, months), null, null, -1);
    }

    /** Taps the undo action of the snackbar the screen shows. */
    private static void undo(Activity a) {
        // The snackbar's action button, found through the activity while the snackbar shows.
        a.findViewById(android.support.design.R.id.snackbar_action).performClick();
        TestData.idle();
    }

    @Test
    public void quickAddFromHome() throws Exception {
        Child anna = TestData.addChild("Anna", "2018-05-10", false);
        Child boris = TestData.addChild("Boris", "2020-01-20", true);
        MainActivity main = TestData.start(MainActivity.class, null);
        // The first tap opens the add menu; the second starts the add screen, which Robolectric
        // records instead of launching.
        main.findViewById(R.id.fabAddList).performClick();
        TestData.idle();
        main.findViewById(R.id.fabAddVocabulary).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddEditVocabularyActivity.class.getName(), intent.getComponent().getClassName());

        AddEditVocabularyActivity add = TestData.start(AddEditVocabularyActivity.class, intent);
        Spinner spinner = add.findViewById(R.id.spinner);
        // The spinner lists both children, and its second entry begins with the second child's
        // name and a comma.
        assertEquals(2, spinner.getCount());
        assertTrue(spinner.getItemAtPosition(1).toString().startsWith("Boris, "));
        // An empty word: the error, nothing stored, the screen stays.
        add.findViewById(R.id.saveButton).performClick();
        TestData.idle();
        assertEquals(add.getString(R.string.add_vocabulary_error_empty_word), title(ShadowDialog.getLatestDialog()));
        // Closes the error dialog; the add screen stays open and nothing is stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performClick();
        assertFalse(add.isFinishing());
        assertEquals(0, Realm.getDefaultInstance().where(Vocabulary.class).count());

        // Chooses the second child.
        spinner.setSelection(1);
        ((EditText) add.findViewById(R.id.wordEditText)).setText(" moon ");
        ((EditText) add.findViewById(R.id.explanationEditText)).setText("the moon");
        add.findViewById(R.id.saveButton).performClick();
        TestData.idle();
        assertTrue(add.isFinishing());
        assertEquals(add.getString(R.string.add_vocabulary_success), ShadowToast.getTextOfLatestToast());
        Vocabulary moon = stored(boris.getId()).get(0);
        // The word is stored trimmed.
        assertEquals("moon", moon.getWord());
        assertEquals("the moon", moon.getExplanation());
        // Quick add stores the child's age at the time of saving, as DateHelper.calcAge works it
        // out from the birth date.
        assertEquals(DateHelper.Companion.calcAge("2020-01-20"), moon.getAge());

        // Second word, for the first child, which the spinner offers first.
        add = TestData.start(AddEditVocabularyActivity.class, intent);
        ((EditText) add.findViewById(R.id.wordEditText)).setText("car");
        add.findViewById(R.id.saveButton).performClick();
        TestData.idle();
        Vocabulary car = stored(anna.getId()).get(0);
        assertEquals("car", car.getWord());
        // An explanation left empty is stored as an empty string.
        assertEquals("", car.getExplanation());
        assertEquals(DateHelper.Companion.calcAge("2018-05-10"), car.getAge());
        // The second word stored gets id 2.
        assertEquals(2, car.getId());

        // Opened without the quick-add flag: no children offered, and save only closes.
        add = TestData.start(AddEditVocabularyActivity.class, new Intent(TestData.context(), AddEditVocabularyActivity.class));
        // Started without the quick-add intent, the spinner offers no children.
        assertEquals(0, ((Spinner) add.findViewById(R.id.spinner)).getCount());
        add.findViewById(R.id.saveButton).performClick();
        assertTrue(add.isFinishing());
        // Save added nothing: the two words remain.
        assertEquals(2, Realm.getDefaultInstance().where(Vocabulary.class).count());
    }

    @Test
    public void addEditAndDeleteWordsOnTheChildPage() throws Exception {
        shadowOf((Application) TestData.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Child anna = TestData.addChild("Anna", "2018-05-10", false);
        // The child page gets the child's id as an int extra named "id".
        ShowActivity show = TestData.start(ShowActivity.class,
                new Intent(TestData.context(), ShowActivity.class).putExtra("id", anna.getId()));
        RecyclerView list = show.findViewById(R.id.vocabularyRecyclerView);

        // A blank word: the error over the dialog, which stays open for the fix.
        show.findViewById(R.id.vocabularyAdd).performClick();
        // The blank word, with "a toy" and 3 years, is saved from the word dialog. That dialog is
        // kept in a variable because the error dialog becomes the latest one.
        Dialog dialog = fill("  ", "a toy", 3);
        assertEquals(show.getString(R.string.add_vocabulary_error_empty_word), title(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, stored(anna.getId()).size());
        // The explanation from the first try is still in the field, so it is stored with ball.
        fill(dialog, " ball ", null, 3);
        assertFalse(dialog.isShowing());
        String[] words = {"kitty", "papa", "mama"};
        for (int i = 0; i < words.length; i++) {
            show.findViewById(R.id.vocabularyAdd).performClick();
            // The three words are saved at 4, 5 and 6 years.
            fill(words[i], null, 4 + i);
        }
        assertEquals(4, stored(anna.getId()).size());
        assertEquals("ball", stored(anna.getId()).get(0).getWord());
        assertEquals("a toy", stored(anna.getId()).get(0).getExplanation());
        // 3 years is 3 × 12 = 36 months.
        assertEquals(36, stored(anna.getId()).get(0).getAge());
        // With four words stored the page lists three; mama appears here once ball is deleted.
        assertArrayEquals(new String[]{"ball", "kitty", "papa"}, rows(list));
        // The link to the full list shows, and the empty note is hidden.
        assertEquals(View.VISIBLE, show.findViewById(R.id.vocabularyShowVocabulary).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.emptyVocabularyTextView).getVisibility());

        // Edit: a tap opens the dialog filled with the word.
        list.getChildAt(1).performClick();
        TestData.idle();
        assertEquals("kitty", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.wordEditText)).getText().toString());
        // The stored 48 months show as 4 years.
        assertEquals(4, ((YearsPicker) ShadowDialog.getLatestDialog().findViewById(R.id.yearsNumberPicker)).getValue());
        fill("kitten", null, -1);
        assertEquals("kitten", Realm.getDefaultInstance().where(Vocabulary.class).equalTo("id", 2).findFirst().getWord());
        // Years were left as shown, so the age stays at 48 months.
        assertEquals(48, Realm.getDefaultInstance().where(Vocabulary.class).equalTo("id", 2).findFirst().getAge());
        assertArrayEquals(new String[]{"ball", "kitten", "papa"}, rows(list));

        // Delete through the long-press menu and its question, then undo.
        list.getChildAt(0).performLongClick();
        // Lets the long press open the bottom sheet; its second child view is the delete entry,
        // which asks before deleting.
        TestData.idle();
        ((ViewGroup) show.getSupportFragmentManager().findFragmentByTag("BottomSheetDialog").getView()).getChildAt(1).performClick();
        TestData.idle();
        assertEquals(show.getString(R.string.dialog_delete_vocabulary), title(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performClick();
        TestData.idle();
        // "Yes" deletes ball, and mama moves up into the page.
        assertEquals(3, stored(anna.getId()).size());
        assertArrayEquals(new String[]{"kitten", "papa", "mama"}, rows(list));
        undo(show);
        // Undo brings ball back under its old id, 1.
        assertEquals("ball", Realm.getDefaultInstance().where(Vocabulary.class).equalTo("id", 1).findFirst().getWord());
        assertArrayEquals(new String[]{"ball", "kitten", "papa"}, rows(list));
    }

    @Test
    public void fullListSwipeToDeleteAndUndo() throws Exception {
        shadowOf((Application) TestData.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Child anna = TestData.addChild("Anna", "2018-05-10", false);
        String[] words = {"ball", "kitty", "papa", "mama"};
        TestData.store(r -> {
            for (int i = 0; i < words.length; i++) {
                // Ids 1 to 4 are set directly, with ages of 36, 48, 60 and 72 months.
                Vocabulary v = r.createObject(Vocabulary.class, i + 1);
                v.setChildId(anna.getId());
                v.setWord(words[i]);
                v.setAge(12 * (3 + i));
            }
        });
        ShowActivity show = TestData.start(ShowActivity.class,
                new Intent(TestData.context(), ShowActivity.class).putExtra("id", anna.getId()));
        show.findViewById(R.id.vocabularyShowVocabulary).performClick();
        // The full list is started from the intent the link sent.
        ShowVocabularyByIdActivity full = TestData.start(ShowVocabularyByIdActivity.class, shadowOf(show).getNextStartedActivity());
        RecyclerView list = full.findViewById(R.id.vocabularyRecyclerView);
        assertArrayEquals(words, rows(list));

        // Swiped out as ItemTouchHelper leaves the row, then "no": the row shows again, kept.
        list.getChildAt(1).setTranslationX(-300);
        swipe(list, 1);
        // Answers "no" to the question.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        TestData.idle();
        // The row is put back: its translation is 0 again.
        assertEquals(0f, list.findViewHolderForAdapterPosition(1).itemView.getTranslationX(), 0f);
        assertEquals(4, stored(anna.getId()).size());

        // This time "yes": kitty is deleted.
        swipeAway(list, 1);
        assertArrayEquals(new String[]{"ball", "papa", "mama"}, rows(list));
        assertEquals(3, stored(anna.getId()).size());
        undo(full);
        assertArrayEquals(words, rows(list));
        Vocabulary back = Realm.getDefaultInstance().where(Vocabulary.class).equalTo("id", 2).findFirst();
        assertEquals("kitty", back.getWord());
        // Undo restores kitty with id 2 and its age of 48 months.
        assertEquals(48, back.getAge());

        // Undo after the freed id was given to a new word: the error, the new word stays.
        swipeAway(list, 3);
        full.findViewById(R.id.addVocabulary).performClick();
        // car is saved at 7 years and gets id 4, the id mama had.
        fill("car", null, 7);
        undo(full);
        // Undoing mama's deletion then fails with the error toast.
        assertEquals(full.getString(R.string.add_vocabulary_error), ShadowToast.getTextOfLatestToast());
        assertEquals("car", Realm.getDefaultInstance().where(Vocabulary.class).equalTo("id", 4).findFirst().getWord());
        // car stays, and the child keeps four words.
        assertEquals(4, stored(anna.getId()).size());
    }

    /**
     * A word that sorts before the others and an age edit show at their stored places, on the
     * child page and in the full list; there also after a swipe, and after the list was emptied.
     */
    @Test
    public void addedAndEditedWordsShowInTheStoredOrder() throws Exception {
        shadowOf((Application) TestData.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 1 year 11 months old: every month of the first two years can be picked.
        Child anna = TestData.addChild("Anna", LocalDate.now().withDayOfMonth(1).minusMonths(23).toString(), false);
        ShowActivity show = TestData.start(ShowActivity.class,
                new Intent(TestData.context(), ShowActivity.class).putExtra("id", anna.getId()));
        RecyclerView page = show.findViewById(R.id.vocabularyRecyclerView);
        // 0 years 10 months is 10 months; kitty is 18 and bah is 12.
        addWord(show, R.id.vocabularyAdd, "mama", 0, 10);
        addWord(show, R.id.vocabularyAdd, "kitty", 1, 6);
        addWord(show, R.id.vocabularyAdd, "bah", 1, 0);
        // Rows follow the age, smallest first: 10, 12, 18.
        assertArrayEquals(new String[]{"mama", "bah", "kitty"}, rows(page));
        editAge(page, 0, 1, 8);
        // mama, now 1 year 8 months, is stored as 20 and moves to the end.
        assertEquals(20, stored(anna.getId()).get(0).getAge());
        assertArrayEquals(new String[]{"bah", "kitty", "mama"}, rows(page));

        // The full list takes the child's id as a String extra named "user_id", unlike the child
        // page's int "id".
        ShowVocabularyByIdActivity full = TestData.start(ShowVocabularyByIdActivity.class,
                new Intent(TestData.context(), ShowVocabularyByIdActivity.class).putExtra("user_id", String.valueOf(anna.getId())));
        RecyclerView list = full.findViewById(R.id.vocabularyRecyclerView);
        // ah, at 6 months, comes first.
        addWord(full, R.id.addVocabulary, "ah", 0, 6);
        assertArrayEquals(new String[]{"ah", "bah", "kitty", "mama"}, rows(list));
        // 1 year 10 months is 22 months, which puts ah last.
        editAge(list, 0, 1, 10);
        assertArrayEquals(new String[]{"bah", "kitty", "mama", "ah"}, rows(list));

        // After a swipe the rows below have moved up: the long-press delete takes the row touched.
        swipeAway(list, 1);
        // Row 1 is now mama, which the long-press delete removes.
        list.getChildAt(1).findViewById(R.id.vocabularyItemLayout).performLongClick();
        TestData.idle();
        ((ViewGroup) full.getSupportFragmentManager().findFragmentByTag("BottomSheetDialog").getView()).getChildAt(1).performClick();
        TestData.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performClick();
        TestData.idle();
        assertArrayEquals(new String[]{"bah", "ah"}, rows(list));

        // Emptied, then a new word: the list shows again.
        swipeAway(list, 0);
        swipeAway(list, 0);
        // With no words left, the empty view shows.
        assertEquals(View.VISIBLE, full.findViewById(R.id.emptyView).getVisibility());
        addWord(full, R.id.addVocabulary, "ura", 1, 0);
        assertEquals(View.GONE, full.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertArrayEquals(new String[]{"ura"}, rows(list));
    }

    @Test
    public void wordDialogKeepsTheAgeInMonths() {
        // A plain activity hosts the dialog on its own.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Vocabulary[] saved = new Vocabulary[1];
        DialogHelper.VocabularyDialogListener keep = new DialogHelper.VocabularyDialogListener() {
            @Override
            public void onPositive(android.content.DialogInterface dialog, Vocabulary vocabulary) {
                saved[0] = vocabulary;
            }

            @Override
            public void onNegative(android.content.DialogInterface dialog) {
            }
        };
        // A child of 1 year 5 months: the month picker shows, up to the child's months.
        Dialog d = DialogHelper.showAddEditVocabulary(activity, 0, 1, 5, 1, 5, false, null, keep);
        // Shown here so that it is the latest dialog, which fill uses.
        d.show();
        YearsPicker months = d.findViewById(R.id.monthsOldPicker);
        assertEquals(View.VISIBLE, months.getVisibility());
        // The month picker ends at 5, the child's months.
        assertEquals(5, months.getMaxValue());
        // -1 leaves the pickers at 1 year 5 months, as the dialog opened, which is saved as 17.
        fill(" mama ", " mother ", -1);
        assertEquals("mama", saved[0].getWord());
        assertEquals("mother", saved[0].getExplanation());
        // 1 × 12 + 5 = 17; the word and the explanation are stored trimmed.
        assertEquals(17, saved[0].getAge());

        // A child of 8: years only; from 3 years on the months are left out.
        DialogHelper.showAddEditVocabulary(activity, 0, 8, 4, 8, 4, false, null, keep).show();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.monthsOldPicker).getVisibility());
        fill("ball", "", 3);
        // 3 years with no months is 36.
        assertEquals(36, saved[0].getAge());
        assertEquals("", saved[0].getExplanation());

        // Editing a word said at 2 years 6 months: the pickers show 2 and 6; the texts are filled in.
        Vocabulary word = new Vocabulary();
        word.setWord("kitty");
        // 30 months is 2 years 6 months.
        word.setAge(30);
        d = DialogHelper.showAddEditVocabulary(activity, 0, 8, 4, 8, 4, true, word, keep);
        d.show();
        assertEquals("kitty", ((EditText) d.findViewById(R.id.wordEditText)).getText().toString());
        // No explanation was set, so the field is empty.
        assertEquals("", ((EditText) d.findViewById(R.id.explanationEditText)).getText().toString());
        assertEquals(2, ((YearsPicker) d.findViewById(R.id.yearsNumberPicker)).getValue());
        // The word's age is under 3 years, so the month picker shows although the child is 8.
        assertEquals(View.VISIBLE, d.findViewById(R.id.monthsOldPicker).getVisibility());
        assertEquals(6, ((YearsPicker) d.findViewById(R.id.monthsOldPicker)).getValue());
        fill(d, null, null, -1);
        // Saved unchanged, the age is 30 again.
        assertEquals(30, saved[0].getAge());
    }
}
