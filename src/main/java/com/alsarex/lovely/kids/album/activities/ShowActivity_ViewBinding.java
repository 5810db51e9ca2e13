/*
 * Connects ShowActivity's recycler views for pictures, audio and vocabulary, their empty-state
 * texts, the show and add buttons, the collapsing toolbar, the coordinator layout and the avatar
 * image to views found under a given root. Every lookup is required, so a layout missing any of
 * these ids, or holding a view of another type, fails during construction with the quoted field
 * description. The avatar view also gets click and long-click listeners that call onClickAvatar
 * and onLongClickAvatar on the activity. unbind must run at most once: it nulls every bound field,
 * detaches the avatar listeners and throws if called again. Because unbind is marked CallSuper and
 * the class is not final, a subclass overriding it must call this version.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.DynamicImageView;
import com.alsarex.lovely.kids.album.R;

public class ShowActivity_ViewBinding implements Unbinder {
  private ShowActivity target;

  private View view2131296316;

  @UiThread
  public ShowActivity_ViewBinding(ShowActivity target) {
    // Binds against the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowActivity_ViewBinding(final ShowActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType uses the quoted string to name the field in its error when the id is
    // missing or the view has another type.
    target.mPicturesRecyclerView = Utils.findRequiredViewAsType(source, R.id.picsRecyclerView, "field 'mPicturesRecyclerView'", RecyclerView.class);
    target.mEmptyAudio = Utils.findRequiredViewAsType(source, R.id.emptyAudioTextView, "field 'mEmptyAudio'", TextView.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.buttonShowPhotos = Utils.findRequiredViewAsType(source, R.id.pictureShowFull, "field 'buttonShowPhotos'", ImageButton.class);
    target.mVocabularyRecyclerView = Utils.findRequiredViewAsType(source, R.id.vocabularyRecyclerView, "field 'mVocabularyRecyclerView'", RecyclerView.class);
    target.buttonShowAudio = Utils.findRequiredViewAsType(source, R.id.audioShowFullAudio, "field 'buttonShowAudio'", ImageButton.class);
    target.mEmptyVocabulary = Utils.findRequiredViewAsType(source, R.id.emptyVocabularyTextView, "field 'mEmptyVocabulary'", TextView.class);
    target.mEmptyPictures = Utils.findRequiredViewAsType(source, R.id.emptyPicturesTextView, "field 'mEmptyPictures'", TextView.class);
    target.buttonAddPhoto = Utils.findRequiredViewAsType(source, R.id.pictureAdd, "field 'buttonAddPhoto'", ImageButton.class);
    target.buttonAddAudio = Utils.findRequiredViewAsType(source, R.id.audioAdd, "field 'buttonAddAudio'", ImageButton.class);
    View view;
    // The avatar is fetched once as a plain View because it needs both a typed field and
    // listeners; castView then checks it is a DynamicImageView.
    view = Utils.findRequiredView(source, R.id.avatarpic, "field 'picLayout', method 'onClickAvatar', and method 'onLongClickAvatar'");
    target.picLayout = Utils.castView(view, R.id.avatarpic, "field 'picLayout'", DynamicImageView.class);
    view2131296316 = view;
    // Repeated clicks arriving in quick succession are dropped, so onClickAvatar runs once per
    // burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAvatar(v);
      }
    });
    // Returns whatever onLongClickAvatar returns; returning true consumes the long press, so no
    // click follows it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickAvatar(v);
      }
    });
    target.buttonShowVocabulary = Utils.findRequiredViewAsType(source, R.id.vocabularyShowVocabulary, "field 'buttonShowVocabulary'", ImageButton.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.mainLayoutShow, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.buttonAddVocabulary = Utils.findRequiredViewAsType(source, R.id.vocabularyAdd, "field 'buttonAddVocabulary'", ImageButton.class);
    target.mAudioRecyclerView = Utils.findRequiredViewAsType(source, R.id.audioRecyclerView, "field 'mAudioRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowActivity target = this.target;
    // A second call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the activity no longer holds views after unbinding.
    target.mPicturesRecyclerView = null;
    target.mEmptyAudio = null;
    target.collapsingToolbarLayout = null;
    target.buttonShowPhotos = null;
    target.mVocabularyRecyclerView = null;
    target.buttonShowAudio = null;
    target.mEmptyVocabulary = null;
    target.mEmptyPictures = null;
    target.buttonAddPhoto = null;
    target.buttonAddAudio = null;
    target.picLayout = null;
    target.buttonShowVocabulary = null;
    target.mCoordinatorLayout = null;
    target.buttonAddVocabulary = null;
    target.mAudioRecyclerView = null;

    // The anonymous listeners capture the activity, so removing them keeps the avatar view from
    // holding the activity after unbind.
    view2131296316.setOnClickListener(null);
    view2131296316.setOnLongClickListener(null);
    view2131296316 = null;
  }
}
