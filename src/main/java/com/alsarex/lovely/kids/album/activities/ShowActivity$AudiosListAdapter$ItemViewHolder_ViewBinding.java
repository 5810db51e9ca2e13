/*
 * Connects an audio list row to ShowActivity.AudiosListAdapter.ItemViewHolder. The constructor
 * finds five child views of the row by id and stores them in the holder's fields. unbind later
 * sets those fields back to null, and it can run only once for each binding.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

public class ShowActivity$AudiosListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder that receives the views. unbind sets this to null, which marks the binding as
   * cleared.
   */
  private ShowActivity.AudiosListAdapter.ItemViewHolder target;

  /**
   * Each lookup needs a view with that id and of the given type inside source. Otherwise it fails,
   * and the quoted field name identifies the field in the error.
   */
  @UiThread
  public ShowActivity$AudiosListAdapter$ItemViewHolder_ViewBinding(ShowActivity.AudiosListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.audioItemLayout, "field 'layout'", RelativeLayout.class);
    target.yearsTextView = Utils.findRequiredViewAsType(source, R.id.years, "field 'yearsTextView'", TextView.class);
    target.playButton = Utils.findRequiredViewAsType(source, R.id.playButton, "field 'playButton'", ImageButton.class);
    target.noteTextView = Utils.findRequiredViewAsType(source, R.id.note, "field 'noteTextView'", TextView.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateTextView'", TextView.class);
  }

  /**
   * A second call finds target already null and throws, so callers must unbind exactly once.
   */
  @Override
  @CallSuper
  public void unbind() {
    ShowActivity.AudiosListAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.yearsTextView = null;
    target.playButton = null;
    target.noteTextView = null;
    target.dateTextView = null;
  }
}
