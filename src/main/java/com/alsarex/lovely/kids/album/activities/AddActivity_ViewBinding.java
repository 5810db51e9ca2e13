/*
 * Connects AddActivity's toolbar, avatar, name and birth date fields and gender radio buttons to
 * its fields, and routes clicks on the avatar, the birth date field and the save button to
 * onClickAvatar, onClickDateBirth and onClickSave. unbind clears the fields and listeners; a
 * second call throws IllegalStateException.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The three clicked views are kept in fields only so unbind can remove their listeners. The
 * activity's own view fields are assigned directly.
 */
public final class AddActivity_ViewBinding implements Unbinder {
  private AddActivity target;

  private View avatarView;
  private View dateBirthView;
  private View saveView;

  @UiThread
  public AddActivity_ViewBinding(AddActivity target) {
    // Searches the whole window from the decor view, so every bound id must be in the activity's
    // content view before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddActivity_ViewBinding(final AddActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // A required lookup followed by castView, rather than one typed lookup, because the same view
    // is kept for its click listener.
    view = Utils.findRequiredView(source, R.id.avatarImageView, "field 'mAvatar' and method 'onClickAvatar'");
    target.mAvatar = Utils.castView(view, R.id.avatarImageView, "field 'mAvatar'", CircleImageView.class);
    avatarView = view;
    // Butter Knife's debouncing listener suppresses rapid repeat clicks, so a quick second tap
    // does not run the handler again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAvatar();
      }
    });
    target.mEditTextName = Utils.findRequiredViewAsType(source, R.id.nameEditText, "field 'mEditTextName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.dateBirthEditText, "field 'mEditTextDateBirth' and method 'onClickDateBirth'");
    target.mEditTextDateBirth = Utils.castView(view, R.id.dateBirthEditText, "field 'mEditTextDateBirth'", EditText.class);
    dateBirthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDateBirth();
      }
    });
    target.mRadioBoy = Utils.findRequiredViewAsType(source, R.id.radioBoy, "field 'mRadioBoy'", RadioButton.class);
    target.mRadioGirl = Utils.findRequiredViewAsType(source, R.id.radioGirl, "field 'mRadioGirl'", RadioButton.class);
    // The save button has no field; only its click listener is bound.
    view = Utils.findRequiredView(source, R.id.saveButton, "method 'onClickSave'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSave();
      }
    });
  }

  @Override
  public void unbind() {
    AddActivity target = this.target;
    // target is the bound flag: it is nulled by the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mAvatar = null;
    target.mEditTextName = null;
    target.mEditTextDateBirth = null;
    target.mRadioBoy = null;
    target.mRadioGirl = null;

    // Listeners are removed explicitly so views that outlive the binding do not keep the activity
    // reachable through them.
    avatarView.setOnClickListener(null);
    avatarView = null;
    dateBirthView.setOnClickListener(null);
    dateBirthView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
