/*
 * Records a voice note from the microphone, plays it back and stores it in Realm as an Audio row
 * tied to a child. onCreate picks one of three modes: add for the child passed in the intent, edit
 * of an existing row, or fast add, where the child is picked when saving. Recording runs through
 * initRecorder and startRecord, and playback through playRecord. Each drives a Timer that updates
 * the elapsed-time label, and playback also moves a seek bar through a Handler. The fields
 * audioFileName, isRecording and isAlreadyRecorded are shared by recording, playback, overwrite
 * and save, and they decide which of those may run. Saving and deleting run async Realm
 * transactions, post an EventBus message on success and finish; onPause stops recording and
 * playback, and onDestroy closes the Realm.
 */
package com.alsarex.lovely.kids.album.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alsarex.common.FileUtils;
import com.alsarex.common.PrefsHelper;
import com.alsarex.lovely.kids.album.R;
import com.alsarex.lovely.kids.album.dialogs.DialogHelper;
import com.alsarex.lovely.kids.album.helpers.DateHelper;
import com.alsarex.lovely.kids.album.helpers.DirHelper;
import com.alsarex.lovely.kids.album.helpers.RealmExtensionFunctionsKt;
import com.alsarex.lovely.kids.album.messages.AudioCreateMessage;
import com.alsarex.lovely.kids.album.messages.AudioEditMessage;
import com.alsarex.lovely.kids.album.models.Audio;
import com.alsarex.lovely.kids.album.models.Child;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class AddEditAudioActivity
        extends AppCompatActivity {

    private static final String TAG = "AddEditAudioActivity";

    /**
     * These keys name the intent extras and are also the Bundle keys in onSaveInstanceState, so
     * onCreate reads a restored state back under the same names.
     */
    private static final String INTENT_USER_ID = "user_id";
    private static final int INTENT_USER_ID_DEFAULT = -1;
    private static final String INTENT_EDIT_MODE = "editMode";
    private static final boolean INTENT_EDIT_MODE_DEFAULT = false;
    private static final String INTENT_RECORD_ID = "record_id";
    private static final int INTENT_RECORD_ID_DEFAULT = -1;
    private static final String INTENT_FAST_MODE = "fast";
    private static final boolean INTENT_FAST_MODE_DEFAULT = false;

    /**
     * Two request codes let onRequestPermissionsResult tell a mic tap apart from the request made
     * when the screen opens.
     */
    private static final int REQUEST_RECORD_AUDIO = 101;
    private static final int REQUEST_RECORD_AUDIO_ON_OPEN = 102;

    /**
     * Each init method calls ButterKnife.bind after setting its layout, so these views stay null
     * until one of them has run.
     */
    @BindView(R.id.micButton)
    ImageView micButton;
    @BindView(R.id.playSound)
    ImageView playButton;
    @BindView(R.id.recordTime)
    TextView mRecordTimeView;
    @BindView(R.id.cancelButton)
    Button cancelButton;
    @BindView(R.id.saveButton)
    Button saveButton;
    @BindView(R.id.noteEditText)
    EditText noteEditText;
    @BindView(R.id.seekbarAudio)
    SeekBar mSeekbarAudio;
    /**
     * Pulses on the mic button while recording; stopRecord clears it.
     */
    private Animation mAnimationPulse;
    private Realm mRealm;

    /**
     * The runnable posts itself again every 100 ms while the player plays. Keeping the handler
     * lets a new playback remove the pending callback first.
     */
    private Handler handler;
    private Runnable moveSeekBarThread;

    private boolean mIsFastMode;
    /**
     * True once a file exists for this screen, either from a recording here or, in edit mode, from
     * the stored row. startRecord then asks before overwriting it.
     */
    private boolean isAlreadyRecorded = false;
    /**
     * Set only after recorder.start succeeds and cleared in stopRecord. While true, saving and
     * playback are refused with a toast.
     */
    private boolean isRecording = false;
    private boolean mEditMode = INTENT_EDIT_MODE_DEFAULT;
    /**
     * Id of the Audio row being edited. It stays -1 in add and fast mode.
     */
    private int mRecordId = INTENT_RECORD_ID_DEFAULT;
    private Audio mAudio;
    /**
     * Detached copy made inside the delete transaction, so that the success callback can still
     * remove the file and post the row after the managed object is gone.
     */
    private Audio mDeletedAudio;
    /**
     * Bare file name, resolved to a full path through FileUtils.getAudioPath. Null or empty means
     * there is nothing to save.
     */
    private String audioFileName;
    /**
     * Computed from the child's birth date in add and edit mode. In fast mode it stays 0 and
     * saveFastAddMode works out the age from the chosen child.
     */
    private int mChildAge;
    private int mChildId;
    /**
     * Wall-clock milliseconds when recording or playback began. The timer tasks subtract it to get
     * the elapsed time shown.
     */
    private long mStartTime;
    private MediaRecorder recorder;
    private MediaPlayer mMediaPlayer;
    /**
     * One Timer is shared by recording and playback, so every start cancels the previous one
     * before creating its own.
     */
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A tap outside the window does not finish the activity, so a take in progress is not
        // dropped that way.
        setFinishOnTouchOutside(false);

        // requestWindowFeature must come before setContentView, which each init method calls, so
        // it runs before them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mIsFastMode = getIntent().getBooleanExtra(INTENT_FAST_MODE, INTENT_FAST_MODE_DEFAULT);
        mEditMode = getIntent().getBooleanExtra(INTENT_EDIT_MODE, INTENT_EDIT_MODE_DEFAULT);
        mRecordId = getIntent().getIntExtra(INTENT_RECORD_ID, INTENT_RECORD_ID_DEFAULT);

        // Saved state can turn fast mode on only when the intent did not. For example, intent
        // false and saved true gives fast mode.
        if (!mIsFastMode && savedInstanceState != null) {
            mIsFastMode = savedInstanceState.getBoolean(INTENT_FAST_MODE, INTENT_FAST_MODE_DEFAULT);
        }

        // Edit mode and its record id come from saved state only when the intent set neither fast
        // nor edit. The saved id is taken only if the saved edit flag is true, so otherwise the
        // intent's id stays.
        if (!mIsFastMode && !mEditMode && savedInstanceState != null) {
            mEditMode = savedInstanceState.getBoolean(INTENT_EDIT_MODE, INTENT_EDIT_MODE_DEFAULT);
            if (mEditMode) {
                mRecordId = savedInstanceState.getInt(INTENT_RECORD_ID, INTENT_RECORD_ID_DEFAULT);
            }
        }

        // The audio directory must exist before initRecorder points the recorder at a file inside
        // it.
        DirHelper.checkCreateDir(getApplicationContext(), "Audio");

        // Fast mode wins over edit mode, and edit mode wins over add. initFastAddMode also forces
        // mEditMode back to false.
        if (mIsFastMode) {
            initFastAddMode();
        } else if (mEditMode) {
            initEditMode();
        } else {
            initAddMode();
        }

        // Asking for the permission up front lets the first tap on the mic record at once. Its own
        // request code keeps the grant from starting a recording.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_ON_OPEN);
        }

        // Set after the init method has run, because saveButton is bound there.
        saveButton.setOnClickListener(mOnSaveClickListener);

    }

    /**
     * In fast mode the child picker comes first, and the recording and file-name checks run only
     * after a child is chosen. In every mode the transaction runs off the UI thread. Success posts
     * a message, shows a toast and finishes; an error only shows a toast and leaves the screen
     * open.
     */
    private final View.OnClickListener mOnSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIsFastMode) {
                // copyFromRealm gives detached Child objects. Unlike managed ones, these can still
                // be read on the transaction's background thread in saveFastAddMode.
                List<Child> children = mRealm.copyFromRealm(RealmExtensionFunctionsKt.findAllChildren(mRealm));
                DialogHelper.showChildRequest(AddEditAudioActivity.this,
                        getString(R.string.dialog_child_request_title),
                        getString(R.string.yes),
                        getString(R.string.no),
                        children,
                        new DialogHelper.ChildDialogListener() {
                            @Override
                            public void onPositive(DialogInterface dialog, @NonNull final Child selectedChild) {
                                dialog.dismiss();
                                // A running recorder blocks saving until the mic is tapped again.
                                // An empty file name means no take exists yet.
                                if (isRecording) {
                                    Toast.makeText(AddEditAudioActivity.this, getString(R.string.audio_stop_recording), Toast.LENGTH_SHORT).show();
                                } else if (!TextUtils.isEmpty(audioFileName)) {
                                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            saveFastAddMode(realm, selectedChild);
                                        }
                                    }, new Realm.Transaction.OnSuccess() {
                                        @Override
                                        public void onSuccess() {
                                            onSuccessSaveFastAddMode();
                                            Toast.makeText(AddEditAudioActivity.this, getString(R.string.add_vocabulary_success), Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }, new Realm.Transaction.OnError() {
                                        @Override
                                        public void onError(Throwable error) {
                                            Toast.makeText(AddEditAudioActivity.this, getString(R.string.add_vocabulary_error), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    Toast.makeText(AddEditAudioActivity.this, getString(R.string.audio_empty_filename), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            } else {
                // Same two checks as in fast mode: no save while recording and none without a file
                // name.
                if (isRecording) {
                    Toast.makeText(AddEditAudioActivity.this, getString(R.string.audio_stop_recording), Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(audioFileName)) {
                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // The same flag chooses both the write and the success handler, so an
                            // edit never creates a row and an add never posts the edit message.
                            if (mEditMode) {
                                saveEditMode(realm);
                            } else {
                                saveAddMode(realm);
                            }
                        }
                    }, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            if (mEditMode) {
                                onSuccessSaveEditMode();
                            } else {
                                onSuccessSaveAddMode();
                            }
                            Toast.makeText(AddEditAudioActivity.this, getString(R.string.add_vocabulary_success), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }, new Realm.Transaction.OnError() {
                        @Override
                        public void onError(Throwable error) {
                            Toast.makeText(AddEditAudioActivity.this, getString(R.string.add_vocabulary_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(AddEditAudioActivity.this, getString(R.string.audio_empty_filename), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * With no child id (-1) the lookup is skipped and mChildAge stays 0. An unknown id calls
     * finish(), which only schedules the close, so the rest of the method still runs.
     */
    private void initAddMode() {

        setContentView(R.layout.activity_add_audio);

        ButterKnife.bind(this);

        mRealm = Realm.getDefaultInstance();

        mChildId = getIntent().getIntExtra(INTENT_USER_ID, INTENT_USER_ID_DEFAULT);
        if (mRealm != null && mChildId != INTENT_USER_ID_DEFAULT) {
            Child child = RealmExtensionFunctionsKt.findChild(mRealm, mChildId);
            if (child != null) {
                // The birth date is read from a detached snapshot, not from the live object.
                Child snappedChild = mRealm.copyFromRealm(child);
                mChildAge = DateHelper.Companion.calcAge(snappedChild.getDatebirth());
            } else {
                finish();
            }
        }

        mAnimationPulse = AnimationUtils.loadAnimation(AddEditAudioActivity.this, R.anim.pulse);
        micButton.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the row by mRecordId and takes its file name, so playback and save work without a new
     * recording. The mic is hidden, so this screen can only replay, edit the note or delete.
     */
    private void initEditMode() {
        setContentView(R.layout.activity_edit_audio);

        ButterKnife.bind(this);

        mRealm = Realm.getDefaultInstance();

        mChildId = getIntent().getIntExtra(INTENT_USER_ID, INTENT_USER_ID_DEFAULT);
        if (mRealm != null && mChildId != INTENT_USER_ID_DEFAULT) {
            Child child = RealmExtensionFunctionsKt.findChild(mRealm, mChildId);
            if (child != null) {
                Child snappedChild = mRealm.copyFromRealm(child);
                mChildAge = DateHelper.Companion.calcAge(snappedChild.getDatebirth());
            } else {
                finish();
            }
        }

        mAnimationPulse = AnimationUtils.loadAnimation(AddEditAudioActivity.this, R.anim.pulse);

        mAudio = RealmExtensionFunctionsKt.findAudio(mRealm, mRecordId);
        if (mAudio != null) {
            // A detached copy keeps the fields readable in the delete listener after the Realm
            // changes.
            mAudio = mRealm.copyFromRealm(mAudio);
        }

        // Final reference for the delete listener, which may fire later.
        final Audio audio = mAudio;

        // A missing row finishes the screen and returns before any view is filled or the delete
        // button is wired.
        if (mAudio == null) {
            finish();
            return;
        }

        isAlreadyRecorded = true;
        audioFileName = mAudio.getFile();

        if (!TextUtils.isEmpty(audio.getNote())) {
            noteEditText.setText(audio.getNote());
        }

        micButton.setVisibility(View.GONE);
        // The delete button is looked up by hand because it exists only in the edit layout, not
        // among the bound views.
        final Button deleteButton = findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAudio(audio);
            }
        });
    }

    /**
     * Needs no child lookup, because the child is chosen at save time. Edit mode is forced off so
     * that icons and save take the add paths.
     */
    private void initFastAddMode() {
        setContentView(R.layout.activity_fast_add_audio);

        ButterKnife.bind(this);

        mRealm = Realm.getDefaultInstance();

        mEditMode = INTENT_EDIT_MODE_DEFAULT;

        mAnimationPulse = AnimationUtils.loadAnimation(AddEditAudioActivity.this, R.anim.pulse);
        micButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs inside the async transaction, on its background thread. The new row's primary key comes
     * from findAudioNextIndex.
     */
    private void saveAddMode(Realm realm) {
        final Audio audio = realm.createObject(
                Audio.class, RealmExtensionFunctionsKt.findAudioNextIndex(realm));

        final Uri myUri = Uri.parse(FileUtils.Companion.getAudioPath(getApplicationContext(), audioFileName));
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(getApplicationContext(), myUri);
        // METADATA_KEY_DURATION is a string of milliseconds. If the file lacks it, parseLong
        // throws, the transaction is cancelled and the error toast shows.
        final long duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        final String note = noteEditText.getText().toString().trim();

        // A blank note falls back to the note string plus the row id. For example, id 7 gives the
        // note text followed by " #7".
        final String audioNote = TextUtils.isEmpty(note) ? getString(R.string.note) + " #" + audio.getId() : note;

        audio.setChildId(mChildId);
        audio.setFile(audioFileName);
        audio.setDuration(duration);
        audio.setNote(audioNote);
        // Stored as whole seconds since the epoch in a string. For example, 1,234,567 ms becomes
        // "1234".
        audio.setDatestamp(String.valueOf(System.currentTimeMillis() / 1000));
        audio.setAge(mChildAge);
    }

    /**
     * Only the note changes; file, duration and age stay as they are. The row is fetched again in
     * the transaction's own Realm because mAudio is a detached copy. If the row is gone, nothing
     * is written and the transaction still succeeds.
     */
    private void saveEditMode(Realm realm) {
        final Audio audio = RealmExtensionFunctionsKt.findAudio(realm, mRecordId);

        String noteText = noteEditText.getText().toString().trim();

        if (TextUtils.isEmpty(noteText)) {
            // The fallback uses mRecordId, so an edited row with a blank note gets the same "#id"
            // form as a new one.
            noteText = getString(R.string.note) + " #" + mRecordId;
        }
        if (audio != null) {
            audio.setNote(noteText);
        }

    }

    /**
     * Same as saveAddMode, except that the child id and the age come from the child chosen in the
     * dialog, not from the intent.
     */
    private void saveFastAddMode(Realm realm, Child selectedChild) {
        final Audio audio = realm.createObject(
                Audio.class, RealmExtensionFunctionsKt.findAudioNextIndex(realm));

        final Uri myUri = Uri.parse(FileUtils.Companion.getAudioPath(getApplicationContext(), audioFileName));
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(getApplicationContext(), myUri);
        final long duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        final String note = noteEditText.getText().toString().trim();

        final String audioNote = TextUtils.isEmpty(note) ? getString(R.string.note) + " #" + audio.getId() : note;

        audio.setChildId(selectedChild.getId());
        audio.setFile(audioFileName);
        audio.setDuration(duration);
        audio.setNote(audioNote);
        audio.setDatestamp(String.valueOf(System.currentTimeMillis() / 1000));
        audio.setAge(DateHelper.Companion.calcAge(selectedChild.getDatebirth()));
    }

    private void onSuccessSaveAddMode() {
        EventBus.getDefault().post(new AudioCreateMessage());
    }

    private void onSuccessSaveEditMode() {
        // Passes null, whereas deleteAudio posts the removed copy in the same message type.
        EventBus.getDefault().post(new AudioEditMessage(null));
    }

    private void onSuccessSaveFastAddMode() {
        EventBus.getDefault().post(new AudioCreateMessage());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These go under the intent key names, which onCreate reads back from savedInstanceState.
        outState.putBoolean(INTENT_EDIT_MODE, mEditMode);
        outState.putInt(INTENT_RECORD_ID, mRecordId);
        outState.putBoolean(INTENT_FAST_MODE, mIsFastMode);

    }

    @OnClick(R.id.cancelButton)
    public void onClickCancel(View view) {
        finish();
    }

    /**
     * One button toggles between starting and stopping, based on isRecording.
     */
    @OnClick(R.id.micButton)
    public void onClickMic(View view) {
        if (!isRecording) {
            startRecord(false);
        } else {
            stopRecord();
        }
    }

    @OnClick(R.id.playSound)
    public void onClickPlaySound(View view) {
        playRecord();
    }

    /**
     * Returns false when the permission is missing or the recorder cannot be prepared.
     */
    private boolean initRecorder() {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return false;
        }

        // The name has second resolution, so two takes started in the same second get the same
        // name and the later one writes over the earlier.
        audioFileName = "LovelyKidsAudio_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".mp3";

        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then encoder and its
        // settings, then output file, then prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The bit rate is in bits per second: 128 kbps.
        recorder.setAudioEncodingBitRate(128000);
        // 44100 Hz sampling.
        recorder.setAudioSamplingRate(44100);
        recorder.setOutputFile(FileUtils.Companion.getAudioPath(getApplicationContext(), audioFileName));
        try {
            recorder.prepare();
        } catch (Exception ex) {
            Log.e(TAG, "MediaRecorder", ex);
            // On a failed prepare the recorder is released and false is returned, so startRecord
            // returns before the UI shows recording.
            recorder.release();
            return false;
        }
        return true;
    }

    /**
     * Asks first; only a yes runs the transaction. The id is copied into a final int because the
     * background transaction must not touch the captured object's Realm state.
     */
    private void deleteAudio(final Audio audio) {
        DialogHelper.showQuestion(this, getString(R.string.audio_recording_sure_quit), getString(R.string.yes), getString(R.string.no),
                new DialogHelper.QuestionDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        final int id = audio.getId();
                        mRealm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                final Audio audioToDelete = realm.where(Audio.class).equalTo("id", id).findFirst();
                                if (audioToDelete != null) {
                                    // The copy must be made before deleteFromRealm, because a
                                    // deleted managed object can no longer be read.
                                    mDeletedAudio = realm.copyFromRealm(audioToDelete);
                                    audioToDelete.deleteFromRealm();
                                }
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                // The toast appears only when the file was actually removed. The
                                // message is posted and the screen finishes even if removal
                                // failed.
                                if (mDeletedAudio != null && mDeletedAudio.deleteFile(getApplicationContext())) {
                                    Toast.makeText(AddEditAudioActivity.this, getString(R.string.audio_delete_success), Toast.LENGTH_SHORT).show();
                                }
                                // The full list reloads on this message, so it drops the deleted row.
                                EventBus.getDefault().post(new AudioEditMessage(mDeletedAudio));
                                mDeletedAudio = null;
                                finish();
                            }
                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                Toast.makeText(AddEditAudioActivity.this, getString(R.string.audio_delete_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * withoutRequest is true only from the permission callback, and then the overwrite dialog is
     * skipped.
     */
    private void startRecord(boolean withoutRequest) {

        if (mMediaPlayer != null) {
            // A note that is playing stops before the microphone records.
            stopPlayRecord();
        }
        if (isAlreadyRecorded) {
            // Unless the user chose "never ask", the first tap only shows the dialog and returns.
            // Choosing "yes" deletes the old file and clears isAlreadyRecorded, so the next tap
            // records without asking.
            if (!withoutRequest && !PrefsHelper.getBoolean(AddEditAudioActivity.this, PrefsHelper.Data.AUDIO_OVERWRITE_NEVER)) {
                dialogOverwrite();
                return;
            }
            // Reached when no dialog is shown, such as with the "never" preference or after a
            // grant: the old file goes before a new name is made.
            deletePrevAudioFile(audioFileName);
        }

        // initRecorder asks for the permission itself when it is missing and returns false, so
        // this method stops there.
        if (!initRecorder()) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        } else {
            micButton.startAnimation(mAnimationPulse);
            micButton.setImageResource(R.drawable.ic_mic_black_128dp);
            micButton.setColorFilter(getResources().getColor(R.color.normal_red));

            // Taken just before start, so the label counts from the moment recording begins.
            mStartTime = Calendar.getInstance().getTimeInMillis();

            recorder.start();

            // A timer left over from playback is cancelled so that two tasks don't write the
            // label.
            if (mTimer != null) {
                mTimer.cancel();
            }

            mTimer = new Timer();
            //TimerTask to get the clock
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    final Date currentTime = Calendar.getInstance().getTime();
                    final long different = currentTime.getTime() - mStartTime;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecordTimeView.setText(DateHelper.Companion.formatTime(different));
                        }
                    });
                }
            }, 1, 1);

            isRecording = true;
            // Marking the take as recorded makes the next mic tap go through the overwrite check.
            isAlreadyRecorded = true;
        }

    }

    /**
     * Also runs from onPause when nothing is recording, so the mic and seek bar are always reset
     * and the recorder is touched only while isRecording holds.
     */
    private void stopRecord() {
        micButton.clearAnimation();
        micButton.setImageResource(R.drawable.ic_mic_black_128dp);
        micButton.setColorFilter(getResources().getColor(R.color.normal_amber));
        if (recorder != null && isRecording) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was captured,
                // for example right after start. The exception is logged, and finally still
                // releases the recorder and clears the flag.
                recorder.stop();
                recorder.reset();
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e));
            } finally {
                recorder.release();
                isRecording = false;
            }
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        zeroingTime();
        setIconPlay();
        mSeekbarAudio.setProgress(0);
        mSeekbarAudio.setFocusable(false);
        mSeekbarAudio.setClickable(false);
        mSeekbarAudio.setFocusableInTouchMode(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping both here releases the microphone and the player whenever the screen leaves the
        // foreground. A recording stopped this way keeps its file.
        stopPlayRecord();

        stopRecord();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isClosed check keeps a second close from running on an already closed Realm.
        if (mRealm != null && !mRealm.isClosed()) mRealm.close();
    }

    private void stopPlayRecord() {
        // The player is released only while it is playing. The label, icon and seek bar are reset
        // in every case.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        zeroingTime();
        setIconPlay();
        mSeekbarAudio.setProgress(0);
        mSeekbarAudio.setFocusable(false);
        mSeekbarAudio.setClickable(false);
        mSeekbarAudio.setFocusableInTouchMode(false);
    }

    /**
     * A toggle: with no player, or one not playing, it starts playback of audioFileName; otherwise
     * it stops. Nothing plays while recording.
     */
    private void playRecord() {

        if (!isRecording) {

            if (mMediaPlayer != null && !mMediaPlayer.isPlaying() || mMediaPlayer == null) {
                try {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mTimer = new Timer();
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(FileUtils.Companion.getAudioPath(getApplicationContext(), audioFileName));
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            performPlayerEnd(mediaPlayer);
                        }
                    });
                    setIconStop();
                    // The start time is set before prepare, so the label counts from this tap, not
                    // from when sound begins.
                    mStartTime = Calendar.getInstance().getTimeInMillis();
                    mMediaPlayer.prepare();
                    // The seek bar's range is the duration in milliseconds and its progress is the
                    // position in milliseconds. It is made non-interactive, so it only shows
                    // progress.
                    mSeekbarAudio.setMax(mMediaPlayer.getDuration());
                    mSeekbarAudio.setProgress(mMediaPlayer.getCurrentPosition());
                    mSeekbarAudio.setFocusable(false);
                    mSeekbarAudio.setClickable(false);
                    mSeekbarAudio.setFocusableInTouchMode(false);
                    // Removing the old runnable keeps a previous playback's loop from running next
                    // to the new one.
                    if (handler != null && moveSeekBarThread != null) {
                        handler.removeCallbacks(moveSeekBarThread);
                    }
                    handler = new Handler();
                    moveSeekBarThread = new Runnable() {
                        public void run() {
                            // The loop ends by not posting itself again once the player stops or
                            // is set to null.
                            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                                int mediaPos_new = mMediaPlayer.getCurrentPosition();
                                int mediaMax_new = mMediaPlayer.getDuration();
                                mSeekbarAudio.setMax(mediaMax_new);
                                mSeekbarAudio.setProgress(mediaPos_new);
                                handler.postDelayed(this, 100); //Looping the thread after 0.1 second.
                            }
                        }
                    };
                    handler.postDelayed(moveSeekBarThread, 100);
                    mMediaPlayer.start();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            final Date currentTime = Calendar.getInstance().getTime();
                            final long different = currentTime.getTime() - mStartTime;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // While playing, the label shows elapsed time. Once playback
                                    // ends, each tick resets it to zero.
                                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                                        mRecordTimeView.setText(DateHelper.Companion.formatTime(different));
                                    } else {
                                        zeroingTime();
                                    }
                                }
                            });
                        }
                    }, 1, 1);
                } catch (Exception e) {
                    // Any failure to set up or start releases the player and resets the UI through
                    // stopPlayRecord.
                    Log.e(TAG, String.valueOf(e));
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    stopPlayRecord();
                }
            } else {
                stopPlayRecord();
            }
        } else {
            Toast.makeText(this, R.string.edit_audio_recording_already, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This runs on completion and also stops the player. After playback ends, stop is valid, and
     * the player is released and dropped.
     */
    public void performPlayerEnd(MediaPlayer player) {
        if (player != null) {
            player.stop();
            player.release();
            mMediaPlayer = null;
        }
        // The reset matches stopPlayRecord, so the screen looks the same whether playback ended by
        // itself or by a tap.
        if (mTimer != null) {
            mTimer.cancel();
        }
        setIconPlay();
        zeroingTime();
        mSeekbarAudio.setProgress(0);
        mSeekbarAudio.setFocusable(false);
        mSeekbarAudio.setClickable(false);
        mSeekbarAudio.setFocusableInTouchMode(false);
    }

    /**
     * Edit mode uses the 64dp drawables and the other modes the 24dp ones, matching their layouts.
     * Both use the amber tint.
     */
    public void setIconStop() {
        if (mEditMode) {
            playButton.setImageResource(R.drawable.ic_stop_black_64dp);
        } else {
            playButton.setImageResource(R.drawable.ic_stop_black_24dp);
        }
        playButton.setColorFilter(getResources().getColor(R.color.normal_amber));
    }

    public void setIconPlay() {
        if (mEditMode) {
            playButton.setImageResource(R.drawable.ic_play_arrow_black_64dp);
        } else {
            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
        playButton.setColorFilter(getResources().getColor(R.color.normal_amber));
    }

    /**
     * Resets the time label to the zero reading shown when idle.
     */
    public void zeroingTime() {
        mRecordTimeView.setText("00:00:00");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes fall through the switch and are ignored.
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO:
            case REQUEST_RECORD_AUDIO_ON_OPEN:
                // An empty grantResults means the request was cancelled, and that is treated as a
                // denial. Only the mic button's request records on a grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == REQUEST_RECORD_AUDIO) startRecord(true);
                } else {
                    Toast.makeText(this, getString(R.string.request_permission_denied), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Three choices. Yes deletes the old file at once. No keeps everything and records nothing.
     * Never stores the preference, and from then on startRecord deletes the old file and records
     * without asking.
     */
    private void dialogOverwrite() {
        final Dialog dialog = new Dialog(AddEditAudioActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_show_add_audio_overwrite);

        Button yesButton = dialog.findViewById(R.id.yesButton);
        Button noButton = dialog.findViewById(R.id.noButton);
        Button neverButton = dialog.findViewById(R.id.neverButton);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePrevAudioFile(audioFileName);
                // With the name cleared, a save before a new take shows the empty-file toast
                // instead of saving a missing file.
                audioFileName = null;
                isAlreadyRecorded = false;
                dialog.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        neverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is deleted here. The next mic tap finds the preference set and deletes
                // the old file before recording.
                PrefsHelper.putBoolean(AddEditAudioActivity.this, PrefsHelper.Data.AUDIO_OVERWRITE_NEVER, true);
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * The path is the directory string followed directly by the name. A missing file is skipped,
     * and the result of delete is not checked.
     */
    private void deletePrevAudioFile(String audioFileName) {
        final String path = DirHelper.getAudioDir(getApplicationContext());
        final File file = new File(path + audioFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving in the middle of a recording needs confirmation. Yes stops the recorder and
        // deletes the new, unsaved take.
        if (isRecording) {
            DialogHelper.showQuestion(this, getString(R.string.audio_recording_sure_quit), getString(R.string.yes), getString(R.string.no),
                    new DialogHelper.QuestionDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            dialog.dismiss();
                            stopRecord();
                            deletePrevAudioFile(audioFileName);
                            finish();
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        } else {
            // When not recording, back closes at once, and a finished but unsaved take stays on
            // disk.
            finish();
        }
    }
}
