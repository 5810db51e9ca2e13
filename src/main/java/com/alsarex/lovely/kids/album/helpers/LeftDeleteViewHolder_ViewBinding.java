/*
 * Assigns the holder's viewForeground from the row's vocabularyItemLayout id. unbind clears it
 * once; a second call throws IllegalStateException.
 */
package com.alsarex.lovely.kids.album.helpers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

/**
 * Binds the row's foreground; the item bindings of the swipe-to-delete lists extend this one.
 */
public class LeftDeleteViewHolder_ViewBinding implements Unbinder {
  private LeftDeleteViewHolder target;

  @UiThread
  public LeftDeleteViewHolder_ViewBinding(LeftDeleteViewHolder target, View source) {
    this.target = target;

    // Throws if the row lacks this id, so the swipe callback always finds a foreground to move.
    target.viewForeground = Utils.findRequiredView(source, R.id.vocabularyItemLayout, "field 'viewForeground'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LeftDeleteViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewForeground = null;
  }
}
