/*
 * Binds a child row's name text, age text and round photo to the holder's fields, looking each one
 * up in the row view by id and type, and unbind clears those fields again.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainActivity$ChildListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private MainActivity.ChildListAdapter.ItemViewHolder target;

  @UiThread
  public MainActivity$ChildListAdapter$ItemViewHolder_ViewBinding(
      MainActivity.ChildListAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing from the row, and the quoted field text
    // names the holder field in that error.
    target.childTextView = Utils.findRequiredViewAsType(source, R.id.childName, "field 'childTextView'", TextView.class);
    target.childYearsOldTextView = Utils.findRequiredViewAsType(source, R.id.childYearsOld, "field 'childYearsOldTextView'", TextView.class);
    target.childPhotoView = Utils.findRequiredViewAsType(source, R.id.childPhoto, "field 'childPhotoView'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity.ChildListAdapter.ItemViewHolder target = this.target;
    // A second unbind finds target already null and throws, so unbinding twice fails instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childTextView = null;
    target.childYearsOldTextView = null;
    target.childPhotoView = null;
  }
}
