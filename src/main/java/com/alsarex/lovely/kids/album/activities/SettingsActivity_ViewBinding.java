/*
 * Connects SettingsActivity's toolbar, path field and checkbox to views found under a given root,
 * and sends both clicks and focus changes on the path field to the two showFolderSelector
 * methods. Each lookup fails at once, with the quoted description, if the id is missing or the
 * view is of another type. The path view is kept in a field so unbind can detach its listeners.
 * unbind clears the activity's fields and listeners, and a second call throws
 * IllegalStateException.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

public final class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View view2131296384;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.editTextPath, "field 'mEditTextPath', method 'showFolderSelector', and method 'showFolderSelector'");
    target.mEditTextPath = Utils.castView(view, R.id.editTextPath, "field 'mEditTextPath'", EditText.class);
    view2131296384 = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so the
    // selector is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showFolderSelector(v);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.showFolderSelector(v, hasFocus);
      }
    });
    target.mCheckBoxNeverOverrite = Utils.findRequiredViewAsType(source, R.id.checkBoxNeverOverwrite, "field 'mCheckBoxNeverOverrite'", CheckBox.class);
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so the check above catches any second call.
    this.target = null;

    target.mToolbar = null;
    target.mEditTextPath = null;
    target.mCheckBoxNeverOverrite = null;

    view2131296384.setOnClickListener(null);
    view2131296384.setOnFocusChangeListener(null);
    view2131296384 = null;
  }
}
