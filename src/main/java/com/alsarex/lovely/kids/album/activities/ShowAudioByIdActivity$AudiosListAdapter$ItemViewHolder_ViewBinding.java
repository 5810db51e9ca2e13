/*
 * Binds the four row views of an audio list item into the holder's fields, after the superclass
 * binding has run. unbind clears those fields and then lets the superclass clear its own.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;
import com.alsarex.lovely.kids.album.helpers.LeftDeleteViewHolder_ViewBinding;

public class ShowAudioByIdActivity$AudiosListAdapter$ItemViewHolder_ViewBinding extends LeftDeleteViewHolder_ViewBinding {
  private ShowAudioByIdActivity.AudiosListAdapter.ItemViewHolder target;

  @UiThread
  public ShowAudioByIdActivity$AudiosListAdapter$ItemViewHolder_ViewBinding(ShowAudioByIdActivity.AudiosListAdapter.ItemViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws an exception naming the field if the row layout lacks the id or the view
    // has a different type.
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateTextView'", TextView.class);
    target.noteTextView = Utils.findRequiredViewAsType(source, R.id.note, "field 'noteTextView'", TextView.class);
    target.playButton = Utils.findRequiredViewAsType(source, R.id.playButton, "field 'playButton'", ImageView.class);
    target.yearsTextView = Utils.findRequiredViewAsType(source, R.id.years, "field 'yearsTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowAudioByIdActivity.AudiosListAdapter.ItemViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding may be unbound at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateTextView = null;
    target.noteTextView = null;
    target.playButton = null;
    target.yearsTextView = null;

    super.unbind();
  }
}
