/*
 * Drives the voice-note screens under Robolectric: the add/edit screen, the child page, the full
 * list and the home screen. The shadow recorder registered in Config replaces every MediaRecorder
 * and leaves an empty file at its output path. A create listener collects each MediaPlayer the app
 * builds, in order, into players. record taps the mic, lets a second of looper time pass and taps
 * again. names turns the wall-clock window of the first tap into the file names the take may get
 * and registers a duration for each. Tests then check toasts, Realm records and the files left in
 * the Audio folder.
 */
package com.alsarex.lovely.kids.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsarex.common.FileUtils;
import com.alsarex.common.PrefsHelper;
import com.alsarex.lovely.kids.album.activities.AddEditAudioActivity;
import com.alsarex.lovely.kids.album.activities.MainActivity;
import com.alsarex.lovely.kids.album.activities.ShowActivity;
import com.alsarex.lovely.kids.album.activities.ShowAudioByIdActivity;
import com.alsarex.lovely.kids.album.helpers.DateHelper;
import com.alsarex.lovely.kids.album.models.Audio;
import com.alsarex.lovely.kids.album.models.Child;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.realm.Realm;

/**
 * Voice notes recorded, played and saved. ShadowFileMediaRecorder stands in for the
 * microphone, ShadowMediaPlayer for the player (every source plays 5.23 s).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceNotesTest.ShadowFileMediaRecorder.class)
public class VoiceNotesTest extends ScreenTestBase {
    /**
     * Test-only stand-in for the microphone's recorder, as the framework behaves: prepare opens
     * the output file (an IOException when its folder is missing), start throws unless prepare
     * succeeded, and stop throws when no time has passed since start (no sound came in). The file
     * stays empty. latest is the last recorder prepared.
     */
    @Implements(MediaRecorder.class)
    public static class ShadowFileMediaRecorder extends ShadowMediaRecorder {
        /**
         * Static, so it outlives a test: it still holds the last recorder prepared, even one whose
         * prepare threw, until the next prepare replaces it.
         */
        static ShadowFileMediaRecorder latest;
        /**
         * Uptime in milliseconds when start succeeded; stop compares against it.
         */
        private long started;

        /**
         * latest is set before the file is opened, so a test can inspect a recorder whose prepare
         * failed. Opening and closing the stream creates or empties the output file; when the
         * folder is missing it throws before super.prepare, so the state never becomes prepared.
         */
        @Implementation
        protected void prepare() {
            latest = this;
            try {
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                // rethrow never returns; the throw only satisfies the compiler. Choosing
                // RuntimeException as T lets the checked IOException escape unwrapped.
                throw ShadowFileMediaRecorder.<RuntimeException>rethrow(e);
            }
            super.prepare();
        }

        /** Throws the IOException as it is, which the shadowed method may not declare. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> T rethrow(Throwable e) throws T {
            // The cast is erased at run time, so no ClassCastException occurs and the original
            // exception object propagates.
            throw (T) e;
        }

        @Implementation
        protected void start() {
            // A recorder whose prepare threw never reached super.prepare, so starting it fails
            // here.
            if (getState() != STATE_PREPARED) throw new IllegalStateException("start called in state " + getState());
            super.start();
            // Robolectric's uptime only moves when the looper is idled for time, so two clicks
            // with no idle between give the same value.
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void stop() {
            // Equality, not a minimum length: a single millisecond of looper time is enough for
            // stop to pass.
            if (SystemClock.uptimeMillis() == started) throw new RuntimeException("stop failed.");
            super.stop();
        }
    }

    /**
     * JUnit builds a new instance for each test, so the list starts empty. Index 0 is the first
     * player made in a test, and the last index is the newest.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void devices() {
        // Both permissions are granted so screens open without asking; the permission test denies
        // RECORD_AUDIO explicitly.
        shadowOf((Application) TestData.context()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MediaInfo(5230, 0) means 5230 ms of duration and no preparation delay, so waitFor(6)
        // always plays a clip to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5230, 0));
        // The listener is static on ShadowMediaPlayer and is set again before each test, each time
        // appending to this instance's list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static String path(String name) {
        return FileUtils.Companion.getAudioPath(TestData.context(), name);
    }

    /** The names a recording started between from and to may get; each is given a 5.23 s duration. */
    private static Set<String> names(long from, long to) {
        Set<String> names = new LinkedHashSet<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        for (long s = from / 1000; s <= to / 1000; s++) {
            String name = "LovelyKidsAudio_" + format.format(new Date(s * 1000)) + ".mp3";
            names.add(name);
            ShadowMediaMetadataRetriever.addMetadata(path(name), MediaMetadataRetriever.METADATA_KEY_DURATION, "5230");
        }
        return names;
    }

    /** Taps the mic to record, then a second later to stop; returns the names the recording may have. */
    private static Set<String> record(AddEditAudioActivity screen) {
        // The window must cover the first tap, so the clock is read before and after it. The names
        // are registered before the stopping tap.
        long from = System.currentTimeMillis();
        tap(screen, R.id.micButton);
        Set<String> names = names(from, System.currentTimeMillis());
        // One second of looper time makes uptime differ from started, so the shadow's stop does
        // not throw.
        waitFor(1);
        tap(screen, R.id.micButton);
        return names;
    }

    private static void tap(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
        TestData.idle();
    }

    private static void waitFor(long seconds) {
        // Advances the paused main looper's clock and runs the tasks that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int icon(ImageView view) {
        // Icons are compared by the drawable resource id they were created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String note(RecyclerView list, int position) {
        // Returns null for a position that is not laid out, so callers only pass rows on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.note)).getText().toString();
    }

    private static List<Audio> audios() {
        return Realm.getDefaultInstance().where(Audio.class).findAll();
    }

    /** The files in the Audio folder. */
    private static List<String> takes() {
        // list() gives null when the folder does not exist, for example after failedTakes deletes
        // it. That case maps to an empty list so counts still work.
        String[] files = new File(FileUtils.Companion.getAudiosDir(TestData.context())).list();
        return files == null ? new ArrayList<>() : java.util.Arrays.asList(files);
    }

    @Test
    public void recordPlayAndSaveFromChildPage() throws Exception {
        Child anna = TestData.addChild("Anna", "2020-01-15", false);
        ActivityController<ShowActivity> page = Robolectric.buildActivity(ShowActivity.class,
                new Intent(TestData.context(), ShowActivity.class).putExtra("id", anna.getId())).setup();
        TestData.idle();
        tap(page.get(), R.id.audioAdd);
        // The intent is only captured; the test builds the add screen from it itself. The page is
        // paused so that it behaves as if covered by that screen.
        Intent add = shadowOf(page.get()).getNextStartedActivity();
        page.pause();

        AddEditAudioActivity screen = Robolectric.buildActivity(AddEditAudioActivity.class, add).setup().get();
        // Saving before any take shows a toast, stores nothing and keeps the screen open.
        tap(screen, R.id.saveButton);
        assertEquals("Record a voice note first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, audios().size());
        assertFalse(screen.isFinishing());

        Set<String> names = record(screen);
        // The bit rate is read from the recorder the screen prepared.
        assertEquals(128000, ShadowFileMediaRecorder.latest.getAudioEncodingBitRate());
        ImageView play = screen.findViewById(R.id.playSound);
        tap(screen, R.id.playSound);
        DataSource played = shadowOf(players.get(0)).getDataSource();
        // The exact second is unknown, so any candidate path is accepted as the played source.
        assertTrue(names.stream().anyMatch(n -> DataSource.toDataSource(path(n)).equals(played)));
        assertTrue(players.get(0).isPlaying());
        assertEquals(R.drawable.ic_stop_black_24dp, icon(play));
        // Six seconds passes the 5.23 s clip. After that the icon is back to play and the time
        // label reads zero.
        waitFor(6);
        assertFalse(players.get(0).isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(play));
        assertEquals("00:00:00", ((TextView) screen.findViewById(R.id.recordTime)).getText().toString());

        ((TextView) screen.findViewById(R.id.noteEditText)).setText("First steps");
        tap(screen, R.id.saveButton);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        Audio first = audios().get(0);
        assertEquals(anna.getId(), first.getChildId());
        assertTrue(first.getFile(), names.contains(first.getFile()));
        // 5230 here comes from the metadata that names registered, not from the player's media
        // info.
        assertEquals(5230, first.getDuration());
        assertEquals("First steps", first.getNote());
        // The expected age is computed by the same helper, so the check does not depend on today's
        // date.
        assertEquals(DateHelper.Companion.calcAge("2020-01-15"), first.getAge());

        // The same add intent makes a second note, with no note text typed.
        screen = Robolectric.buildActivity(AddEditAudioActivity.class, add).setup().get();
        record(screen);
        tap(screen, R.id.saveButton);
        assertEquals("Note #2", audios().get(1).getNote());

        // Resuming the page lets it reload; the extra second runs its delayed work.
        page.resume();
        waitFor(1);
        RecyclerView list = page.get().findViewById(R.id.audioRecyclerView);
        assertEquals(View.GONE, page.get().findViewById(R.id.emptyAudioTextView).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("First steps", note(list, 0));
        assertEquals("Note #2", note(list, 1));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.playButton).performClick();
        TestData.idle();
        // The row's player is the newest one created.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(path(first.getFile())), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // Played to its end, the note's player is released.
        waitFor(6);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** On a fresh install no child page has made the Audio folder yet. */
    @Test
    public void quickAddFromHomeAsksForTheChild() throws Exception {
        TestData.addChild("Anna", "2020-01-15", false);
        Child boris = TestData.addChild("Boris", "2018-06-01", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        // The intent from home names no child, so saving asks for one in a dialog.
        tap(home, R.id.fabAddAudio);
        AddEditAudioActivity screen = Robolectric.buildActivity(AddEditAudioActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Set<String> names = record(screen);
        ((TextView) screen.findViewById(R.id.noteEditText)).setText("Song");
        tap(screen, R.id.saveButton);
        Dialog ask = ShadowDialog.getLatestDialog();
        Spinner spinner = ask.findViewById(R.id.spinner);
        // Two entries, one per stored child; entry 1 is Boris, as the child id check below
        // confirms.
        assertEquals(2, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        ask.findViewById(R.id.saveButton).performClick();
        TestData.idle();
        Audio song = audios().get(0);
        assertEquals(boris.getId(), song.getChildId());
        assertEquals("Song", song.getNote());
        assertTrue(names.contains(song.getFile()));
        assertEquals(DateHelper.Companion.calcAge("2018-06-01"), song.getAge());
        assertTrue(screen.isFinishing());
    }

    /** A finger drags the row from the right edge past the left edge. */
    private static void swipeLeft(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The drag starts 10 px inside the right edge at the row's vertical centre.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // All four events share downTime t, with event times 10 ms apart and meta state 0.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A short 50 px move comes before the jump to x 0.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 0, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 0, y, 0));
        // The second lets the swipe settle and the confirmation dialog appear.
        waitFor(1);
    }

    private static void answer(int button) {
        // Clicks the given button in the newest dialog, runs the resulting work and waits a second
        // for list changes.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        TestData.idle();
        waitFor(1);
    }

    /** Opens the editor from a row of the full list; it floats over the list, which only pauses. */
    private static AddEditAudioActivity edit(ActivityController<ShowAudioByIdActivity> full, RecyclerView list, int row) {
        // A click on the row layout opens the editor for a result.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.vocabularyItemLayout).performClick();
        TestData.idle();
        Intent edit = shadowOf(full.get()).getNextStartedActivityForResult().intent;
        // Only pause, not stop, because the floating editor leaves the list visible.
        full.pause();
        AddEditAudioActivity screen = Robolectric.buildActivity(AddEditAudioActivity.class, edit).setup().get();
        assertTrue(screen.getWindow().isFloating());
        return screen;
    }

    @Test
    public void fullListSwipesToDeleteAndEdits() throws Exception {
        Child anna = TestData.addChild("Anna", "2020-01-15", false);
        String[] notes = {"Hello", "Song", "Poem", "Laugh"};
        // Ids 1 to 4, durations 1000 to 4000 ms and files note0.mp3 to note3.mp3. A file is
        // written for each so the test can later check that it was deleted.
        TestData.store(r -> {
            for (int i = 0; i < notes.length; i++) {
                Audio a = r.createObject(Audio.class, i + 1);
                a.setChildId(anna.getId());
                a.setNote(notes[i]);
                a.setFile("note" + i + ".mp3");
                a.setDuration(1000 * (i + 1));
                try {
                    TestData.writeImage(new File(path(a.getFile())));
                } catch (Exception e) {
                    // Wrapping the exception makes a failed write fail the test.
                    throw new AssertionError(e);
                }
            }
        });
        ShowActivity page = Robolectric.buildActivity(ShowActivity.class,
                new Intent(TestData.context(), ShowActivity.class).putExtra("id", anna.getId())).setup().get();
        TestData.idle();
        tap(page, R.id.audioShowFullAudio);
        ActivityController<ShowAudioByIdActivity> full = Robolectric.buildActivity(ShowAudioByIdActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        waitFor(1);
        RecyclerView list = full.get().findViewById(R.id.audioRecyclerView);
        assertEquals(4, list.getAdapter().getItemCount());

        // The first swipe on row 1 ("Song") is cancelled and all four notes stay. The second swipe
        // is confirmed and removes both the record and note1.mp3.
        swipeLeft(list, 1);
        answer(R.id.cancelButton);
        assertEquals(4, audios().size());
        swipeLeft(list, 1);
        answer(R.id.saveButton);
        assertEquals(3, audios().size());
        assertEquals(3, list.getChildCount());
        assertEquals("Poem", note(list, 1));
        assertFalse(new File(path("note1.mp3")).exists());

        // After the swipe the rows below have moved up: the long-press delete takes the row touched.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.vocabularyItemLayout).performLongClick();
        TestData.idle();
        ((ViewGroup) full.get().getSupportFragmentManager().findFragmentByTag("BottomSheetDialog").getView()).getChildAt(1).performClick();
        answer(R.id.saveButton);
        assertEquals(2, audios().size());
        assertEquals(2, list.getChildCount());
        assertEquals("Laugh", note(list, 1));
        assertFalse(new File(path("note2.mp3")).exists());

        // Row 0 is "Hello". In edit mode the mic is hidden and saving keeps the stored file name.
        AddEditAudioActivity screen = edit(full, list, 0);
        TextView note = screen.findViewById(R.id.noteEditText);
        assertEquals("Hello", note.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.micButton).getVisibility());
        note.setText("Hello, mama");
        tap(screen, R.id.saveButton);
        assertTrue(screen.isFinishing());
        full.resume();
        waitFor(1);
        assertEquals("Hello, mama", note(list, 0));
        assertEquals("note0.mp3", audios().get(0).getFile());

        // Row 1 now holds "Laugh"; deleting it from the editor removes note3.mp3.
        screen = edit(full, list, 1);
        tap(screen, R.id.deleteButton);
        answer(R.id.saveButton);
        assertEquals("Voice note deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path("note3.mp3")).exists());
        full.resume();
        waitFor(1);
        assertEquals(1, list.getChildCount());
        assertEquals(1, audios().size());

        // A note added from the full list shows up at position 1, after "Hello".
        tap(full.get(), R.id.addAudio);
        Intent add = shadowOf(full.get()).getNextStartedActivityForResult().intent;
        full.pause();
        screen = Robolectric.buildActivity(AddEditAudioActivity.class, add).setup().get();
        record(screen);
        ((TextView) screen.findViewById(R.id.noteEditText)).setText("Lullaby");
        tap(screen, R.id.saveButton);
        full.resume();
        waitFor(1);
        assertEquals(2, list.getChildCount());
        assertEquals("Lullaby", note(list, 1));
    }

    /**
     * The mic permission asked on opening starts no recording, in add and in edit mode; the
     * overwrite question's yes, no and never ask, and back in the middle of a take: no take is
     * left in the Audio folder without a note.
     */
    @Test
    public void micPermissionOverwriteQuestionAndQuit() throws Exception {
        // With the mic denied, opening the screen requests it.
        shadowOf((Application) TestData.context()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Intent add = new Intent(TestData.context(), AddEditAudioActivity.class).putExtra("user_id", -1);
        AddEditAudioActivity screen = Robolectric.buildActivity(AddEditAudioActivity.class, add).setup().get();
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(mic[0], asked.requestedPermissions[0]);
        // Calling the callback directly stands in for the system's answer to the request.
        screen.onRequestPermissionsResult(asked.requestCode, mic, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        shadowOf((Application) TestData.context()).grantPermissions(mic);
        screen.onRequestPermissionsResult(asked.requestCode, mic, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted permission alone leaves the Audio folder empty.
        assertEquals(0, takes().size());
        tap(screen, R.id.saveButton);
        assertEquals("Record a voice note first", ShadowToast.getTextOfLatestToast());

        // Saving while a take is running shows a toast. The stop after one second leaves one file.
        tap(screen, R.id.micButton);
        tap(screen, R.id.saveButton);
        assertEquals("Stop the recording first", ShadowToast.getTextOfLatestToast());
        waitFor(1);
        tap(screen, R.id.micButton);
        assertEquals(1, takes().size());
        // Tapping the mic with a take present asks whether to overwrite it; yes leaves the folder
        // empty.
        tap(screen, R.id.micButton);
        answer(R.id.yesButton);
        assertEquals(0, takes().size());

        record(screen);
        // Answering no keeps the existing take.
        tap(screen, R.id.micButton);
        answer(R.id.noButton);
        assertEquals(1, takes().size());
        tap(screen, R.id.micButton);
        // Never stores the preference. After that, a mic tap adds no dialog and the folder still
        // holds one file.
        answer(R.id.neverButton);
        assertTrue(PrefsHelper.getBoolean(TestData.context(), PrefsHelper.Data.AUDIO_OVERWRITE_NEVER));
        int shown = ShadowDialog.getShownDialogs().size();
        tap(screen, R.id.micButton);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(1, takes().size());

        // Back does not finish the screen at once: a dialog asks first. Confirming it finishes the
        // screen and the folder ends empty.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        answer(R.id.saveButton);
        assertTrue(screen.isFinishing());
        assertEquals(0, takes().size());

        // Edit mode: allowing the mic keeps the note's own file and records nothing.
        Child anna = TestData.addChild("Anna", "2020-01-15", false);
        TestData.store(r -> {
            Audio a = r.createObject(Audio.class, 1);
            a.setChildId(anna.getId());
            a.setNote("Hello");
            a.setFile("hello.mp3");
        });
        TestData.writeImage(new File(path("hello.mp3")));
        // The mic is denied again so this edit screen asks on opening as well.
        shadowOf((Application) TestData.context()).denyPermissions(mic);
        screen = Robolectric.buildActivity(AddEditAudioActivity.class, new Intent(TestData.context(), AddEditAudioActivity.class)
                .putExtra("record_id", 1).putExtra("user_id", anna.getId()).putExtra("editMode", true)).setup().get();
        asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf((Application) TestData.context()).grantPermissions(mic);
        screen.onRequestPermissionsResult(asked.requestCode, mic, new int[]{PackageManager.PERMISSION_GRANTED});
        tap(screen, R.id.saveButton);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("hello.mp3", audios().get(0).getFile());
        assertEquals(java.util.Collections.singletonList("hello.mp3"), takes());
    }

    /**
     * A recorder that cannot open its file records nothing, and a take stopped at once (before
     * any frame, so no sound came in) still frees the screen for playing.
     */
    @Test
    public void failedTakesLeaveTheScreenUsable() throws Exception {
        // Started through TestData, so the playing screen is paused and closed after the test.
        AddEditAudioActivity screen = TestData.start(AddEditAudioActivity.class,
                new Intent(TestData.context(), AddEditAudioActivity.class).putExtra("user_id", -1));
        // File.delete only removes an empty directory, so the assertion also shows that no take is
        // present.
        File folder = new File(FileUtils.Companion.getAudiosDir(TestData.context()));
        assertTrue(folder.delete());
        // With the folder gone, prepare throws. The mic gets no animation and the recorder ends
        // released.
        tap(screen, R.id.micButton);
        assertNull(screen.findViewById(R.id.micButton).getAnimation());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ShadowFileMediaRecorder.latest.getState());

        assertTrue(folder.mkdirs());
        View mic = screen.findViewById(R.id.micButton);
        // Two direct calls with no looper idle between leave uptime unchanged, so the shadow's
        // stop throws.
        screen.onClickMic(mic);
        screen.onClickMic(mic);
        TestData.idle();
        // Exactly one player is made, and it plays, even after the failed stop.
        tap(screen, R.id.playSound);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
    }

    /**
     * A child without an avatar picture (a missing file decodes to no bitmap, as on a device): its
     * full list opens on the empty text, shows the first note even when the save lands while the
     * list is stopped (the app in the background), and releases the player when a note ends or
     * the list pauses.
     */
    @Test
    public void fullListOfAChildWithoutNotes() throws Exception {
        // Invalid or missing image data now decodes to no bitmap instead of a placeholder.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Child anna = TestData.addChild("Anna", "2020-01-15", false);
        assertTrue(new File(FileUtils.Companion.getMediaPath(TestData.context(), anna.getAvatar())).delete());
        ActivityController<ShowAudioByIdActivity> full = Robolectric.buildActivity(ShowAudioByIdActivity.class,
                new Intent(TestData.context(), ShowAudioByIdActivity.class).putExtra("user_id", String.valueOf(anna.getId()))).setup();
        View empty = full.get().findViewById(R.id.emptyView);
        RecyclerView list = full.get().findViewById(R.id.audioRecyclerView);
        assertEquals(View.VISIBLE, empty.getVisibility());

        tap(full.get(), R.id.addAudio);
        Intent add = shadowOf(full.get()).getNextStartedActivityForResult().intent;
        AddEditAudioActivity screen = TestData.start(AddEditAudioActivity.class, add);
        record(screen);
        // The list is paused and stopped before the save, then restarted and resumed, yet it still
        // shows the new note.
        full.pause().stop();
        tap(screen, R.id.saveButton);
        full.restart().resume();
        waitFor(1);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, list.getChildCount());

        View play = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.playButton);
        play.performClick();
        // The first play runs to its end; the second play makes player 1, which the pause
        // releases.
        waitFor(6);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        play.performClick();
        full.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }
}
