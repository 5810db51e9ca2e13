/*
 * Connects ShowAudioByIdActivity's toolbar, collapsing toolbar, coordinator layout, audio
 * RecyclerView, emptyView text and add button to its fields, and forwards add-button clicks, with
 * the clicked view, to onClickAddAudio. Construction must come after the content view is set,
 * because each lookup is required and throws when an id is missing or the view has the wrong type.
 * unbind clears the same six fields, detaches the button's listener and can run only once.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

/**
 * Binds the audio list screen's views and the add button's click handler; unbind() reverses every
 * assignment made here.
 */
public class ShowAudioByIdActivity_ViewBinding implements Unbinder {
  private ShowAudioByIdActivity target;

  /**
   * The add button, kept only so unbind can clear its listener.
   */
  private View view7f090028;

  @UiThread
  public ShowAudioByIdActivity_ViewBinding(ShowAudioByIdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowAudioByIdActivity_ViewBinding(final ShowAudioByIdActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mAudioRecyclerView = Utils.findRequiredViewAsType(source, R.id.audioRecyclerView, "field 'mAudioRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.addAudio, "field 'mFabAddAudio' and method 'onClickAddAudio'");
    target.mFabAddAudio = Utils.castView(view, R.id.addAudio, "field 'mFabAddAudio'", FloatingActionButton.class);
    view7f090028 = view;
    // Clicks pass through Butter Knife's debouncing listener, which suppresses rapid repeats.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike AddActivity's handlers, this one receives the clicked view.
        target.onClickAddAudio(p0);
      }
    });
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", TextView.class);
    target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mMainLayout'", CoordinatorLayout.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowAudioByIdActivity target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mAudioRecyclerView = null;
    target.mFabAddAudio = null;
    target.mEmptyView = null;
    target.mMainLayout = null;
    target.collapsingToolbarLayout = null;

    view7f090028.setOnClickListener(null);
    view7f090028 = null;
  }
}
