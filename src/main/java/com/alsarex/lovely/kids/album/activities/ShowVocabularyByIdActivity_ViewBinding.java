/*
 * Connects the vocabulary screen's fields to the views in its layout and sends taps on the add
 * button to the activity's onClickAdd. The constructor looks up each view by id and assigns it to
 * the activity. unbind later clears those fields and detaches the click listener, and it may run
 * only once.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

public class ShowVocabularyByIdActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ShowVocabularyByIdActivity target;

  /**
   * Kept so unbind can remove the listener it installed on this view.
   */
  private View view7f090029;

  @UiThread
  public ShowVocabularyByIdActivity_ViewBinding(ShowVocabularyByIdActivity target) {
    // Searches the whole window from its decor view, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowVocabularyByIdActivity_ViewBinding(final ShowVocabularyByIdActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field from the description string, when the id is absent or
    // the view has another type.
    target.mVocabularyRecyclerView = Utils.findRequiredViewAsType(source, R.id.vocabularyRecyclerView, "field 'mVocabularyRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mMainLayout'", CoordinatorLayout.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    view = Utils.findRequiredView(source, R.id.addVocabulary, "method 'onClickAdd'");
    view7f090029 = view;
    // The debouncing listener drops extra clicks until the main thread has handled the first one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAdd(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowVocabularyByIdActivity target = this.target;
    // Clearing target before the fields makes any later call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVocabularyRecyclerView = null;
    target.mEmptyView = null;
    target.toolbar = null;
    target.mMainLayout = null;
    target.collapsingToolbarLayout = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    view7f090029.setOnClickListener(null);
    view7f090029 = null;
  }
}
