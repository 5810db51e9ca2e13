/*
 * Connects the audio add/edit screen's layout views to fields of AddEditAudioActivity and sends
 * clicks on the play, cancel and microphone views to its handler methods. The constructor looks up
 * each view under a root view and stores it in the activity. For the three clickable views it also
 * keeps its own reference and attaches a debounced click listener. unbind undoes all of this, and
 * it can succeed only once.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

public class AddEditAudioActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind runs. Null afterwards marks the binding as cleared, which is
     * how a second unbind is detected.
     */
    private AddEditAudioActivity target;

    /**
     * These are kept apart from the activity's fields so that unbind can still detach the
     * listeners after those fields are nulled.
     */
    private View playSoundView;
    private View cancelButtonView;
    private View micButtonView;

    @UiThread
    public AddEditAudioActivity_ViewBinding(AddEditAudioActivity target) {
        // Uses the window's decor view as the root, so this must run after setContentView.
        // Otherwise the required lookups throw IllegalStateException naming the missing field.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddEditAudioActivity_ViewBinding(final AddEditAudioActivity target, View source) {
        this.target = target;

        View view;
        // The quoted description is used only in the exception message, when the id is absent or
        // the view has an unexpected type.
        view = Utils.findRequiredView(source, R.id.playSound, "field 'playButton' and method 'onClickPlaySound'");
        target.playButton = Utils.castView(view, R.id.playSound, "field 'playButton'", ImageView.class);
        playSoundView = view;
        // The debouncing listener drops a click that arrives before its re-enable callback has run
        // on the main thread, so a fast double tap reaches onClickPlaySound once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPlaySound(v);
            }
        });
        target.mRecordTimeView = Utils.findRequiredViewAsType(source, R.id.recordTime, "field 'mRecordTimeView'", TextView.class);
        target.saveButton = Utils.findRequiredViewAsType(source, R.id.saveButton, "field 'saveButton'", Button.class);
        target.noteEditText = Utils.findRequiredViewAsType(source, R.id.noteEditText, "field 'noteEditText'", EditText.class);
        target.mSeekbarAudio = Utils.findRequiredViewAsType(source, R.id.seekbarAudio, "field 'mSeekbarAudio'", SeekBar.class);
        view = Utils.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'onClickCancel'");
        target.cancelButton = Utils.castView(view, R.id.cancelButton, "field 'cancelButton'", Button.class);
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCancel(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.micButton, "field 'micButton' and method 'onClickMic'");
        target.micButton =
                Utils.castView(view, R.id.micButton, "field 'micButton'", ImageView.class);
        micButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMic(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddEditAudioActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so that a repeat call fails at the check above instead of touching views
        // that are already nulled.
        this.target = null;

        target.playButton = null;
        target.mRecordTimeView = null;
        target.saveButton = null;
        target.noteEditText = null;
        target.mSeekbarAudio = null;
        target.cancelButton = null;
        target.micButton = null;

        // Each anonymous listener captures target. If a listener stayed attached, its view would
        // keep the activity reachable.
        playSoundView.setOnClickListener(null);
        playSoundView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
        micButtonView.setOnClickListener(null);
        micButtonView = null;
    }
}
