/*
 * Fills the text and second and third image views of an age-group row holder from its item view,
 * and clears them again on unbind. The first image view is assigned by the holder's own
 * constructor, not here.
 */
package com.alsarex.lovely.kids.album.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

public class AlbumAdapter$BucketByAgeViewHolder_ViewBinding implements Unbinder {
  private AlbumAdapter.BucketByAgeViewHolder target;

  @UiThread
  public AlbumAdapter$BucketByAgeViewHolder_ViewBinding(AlbumAdapter.BucketByAgeViewHolder target, View source) {
    this.target = target;

    target.mImageView2 = Utils.findRequiredViewAsType(source, R.id.image2, "field 'mImageView2'", ImageView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);
    target.mImageView3 = Utils.findRequiredViewAsType(source, R.id.image3, "field 'mImageView3'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumAdapter.BucketByAgeViewHolder target = this.target;
    // A second unbind throws, because target is cleared before the fields are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView2 = null;
    target.mTextView = null;
    target.mImageView3 = null;
  }
}
