/*
 * Connects the archive screen's views to fields of ArchiveActivity and wires its buttons and two
 * path fields to handlers. Plain lookups fill the progress, memory, layout and input fields. The
 * close, share, cancel and background buttons get debounced click listeners. The success-path and
 * path edit texts get both a click listener and a focus listener, so each one reacts whether it is
 * tapped or focused. unbind reverses every assignment and listener, and it throws if called a
 * second time.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

public final class ArchiveActivity_ViewBinding implements Unbinder {
    private ArchiveActivity target;

    /**
     * References kept for every view that carries a listener, so unbind can reach them after the
     * activity's fields are nulled.
     */
    private View closeView;
    private View shareView;
    private View cancelView;
    private View backgroundView;
    private View successPathView;
    private View pathView;

    @UiThread
    public ArchiveActivity_ViewBinding(ArchiveActivity target) {
        // The decor view is the search root, so the archive layout must be set before this runs. A
        // missing required view throws IllegalStateException.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ArchiveActivity_ViewBinding(final ArchiveActivity target, View source) {
        this.target = target;

        View view;
        // A lookup with no listener is stored only in the activity. The binding keeps no reference
        // of its own for it.
        target.mTextViewProgress = Utils.findRequiredViewAsType(source, R.id.textViewProgress,
                "field 'mTextViewProgress'", TextView.class);
        target.mEditTextFileName = Utils.findRequiredViewAsType(source, R.id.editTextFileName,
                "field 'mEditTextFileName'", EditText.class);
        target.mButtonArchive = Utils.findRequiredViewAsType(source, R.id.buttonArchive, "field 'mButtonArchive'",
                Button.class);
        // The close button's handler receives the clicked view and goes through the debouncer like
        // every other click binding here.
        view = Utils.findRequiredView(source, R.id.buttonClose, "field 'mButtonClose' and method 'onClickClose'");
        target.mButtonClose = Utils.castView(view, R.id.buttonClose, "field 'mButtonClose'", Button.class);
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickClose(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.buttonShare, "field 'mButtonShare' and method 'onClickShare'");
        target.mButtonShare = Utils.castView(view, R.id.buttonShare, "field 'mButtonShare'", Button.class);
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickShare(v);
            }
        });
        target.mLayoutProgress = Utils.findRequiredViewAsType(source, R.id.layoutProgress,
                "field 'mLayoutProgress'", LinearLayout.class);
        target.mTextViewAvailMemExternal = Utils.findRequiredViewAsType(source, R.id.textViewAvailMemExternal,
                "field 'mTextViewAvailMemExternal'", TextView.class);
        // onClickCancel is reached only through this debounced listener, so rapid repeated taps on
        // cancel call it once per frame.
        view = Utils.findRequiredView(source, R.id.buttonCancel, "field 'mButtonCancel' and method 'onClickCancel'");
        target.mButtonCancel = Utils.castView(view, R.id.buttonCancel, "field 'mButtonCancel'", Button.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCancel(v);
            }
        });
        target.mLayoutSuccess = Utils.findRequiredViewAsType(source, R.id.layoutSuccess,
                "field 'mLayoutSuccess'", LinearLayout.class);
        // The background button follows the same pattern: a required lookup, a typed field, a
        // private reference and a debounced click handler.
        view = Utils.findRequiredView(source, R.id.buttonBackground,
                "field 'mButtonBackground' and method 'onClickBackground'");
        target.mButtonBackground = Utils.castView(view, R.id.buttonBackground, "field 'mButtonBackground'",
                Button.class);
        backgroundView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBackground(v);
            }
        });
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar,
                "field 'mProgressBar'", ProgressBar.class);
        // One view carries two handlers. The description names both so that a failed lookup
        // reports every binding that depends on this id.
        view = Utils.findRequiredView(source, R.id.editTextSuccessPath,
                "field 'mEditTextSuccessPath', method 'onClickShowFile', and method 'onFocusShowFile'");
        target.mEditTextSuccessPath = Utils.castView(view, R.id.editTextSuccessPath,
                "field 'mEditTextSuccessPath'", EditText.class);
        successPathView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickShowFile(v);
            }
        });
        // Focus changes are not debounced: onFocusShowFile is called on every gain and every loss,
        // with hasFocus telling which.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusShowFile(v, hasFocus);
            }
        });
        // Like the success path, this field opens the same selection on click or on focus.
        // showSelectOnFocus gets the hasFocus flag and decides for itself.
        view = Utils.findRequiredView(source, R.id.editTextPath,
                "field 'mEditTextPath', method 'showSelect', and method 'showSelectOnFocus'");
        target.mEditTextPath = Utils.castView(view, R.id.editTextPath, "field 'mEditTextPath'", EditText.class);
        pathView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showSelect(v);
            }
        });
        // Each focus change, gained or lost, calls showSelectOnFocus with no filtering applied
        // here.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.showSelectOnFocus(v, hasFocus);
            }
        });
    }

    @Override
    public void unbind() {
        ArchiveActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the reference first makes any later unbind fail at the null check.
        this.target = null;

        target.mTextViewProgress = null;
        target.mEditTextFileName = null;
        target.mButtonArchive = null;
        target.mButtonClose = null;
        target.mButtonShare = null;
        target.mLayoutProgress = null;
        target.mTextViewAvailMemExternal = null;
        target.mButtonCancel = null;
        target.mLayoutSuccess = null;
        target.mButtonBackground = null;
        target.mProgressBar = null;
        target.mEditTextSuccessPath = null;
        target.mEditTextPath = null;

        // Only views with listeners are touched here. Plain lookups need no cleanup beyond the
        // nulled fields above.
        closeView.setOnClickListener(null);
        closeView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        backgroundView.setOnClickListener(null);
        backgroundView = null;
        // Both listeners are removed from the two dual-handler fields. Removing only the click
        // listener would leave the focus listener, and through it the activity, attached.
        successPathView.setOnClickListener(null);
        successPathView.setOnFocusChangeListener(null);
        successPathView = null;
        pathView.setOnClickListener(null);
        pathView.setOnFocusChangeListener(null);
        pathView = null;
    }
}
