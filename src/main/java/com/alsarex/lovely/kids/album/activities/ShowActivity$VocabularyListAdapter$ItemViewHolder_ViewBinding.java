/*
 * Connects a vocabulary list row to ShowActivity.VocabularyListAdapter.ItemViewHolder. The
 * constructor finds four child views of the row by id and stores them in the holder's fields.
 * unbind later sets those fields back to null, and it can run only once.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

public class ShowActivity$VocabularyListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. unbind sets this to null, which marks the binding as cleared.
   */
  private ShowActivity.VocabularyListAdapter.ItemViewHolder target;

  /**
   * Each lookup needs a view with that id and type inside source. Otherwise it fails, and the
   * quoted field name is used in the error.
   */
  @UiThread
  public ShowActivity$VocabularyListAdapter$ItemViewHolder_ViewBinding(ShowActivity.VocabularyListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.yearsTextView = Utils.findRequiredViewAsType(source, R.id.years, "field 'yearsTextView'", TextView.class);
    target.explanationTextView = Utils.findRequiredViewAsType(source, R.id.explanation, "field 'explanationTextView'", TextView.class);
    target.wordTextView = Utils.findRequiredViewAsType(source, R.id.word, "field 'wordTextView'", TextView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.vocabularyItemLayout, "field 'layout'", RelativeLayout.class);
  }

  /**
   * A second call throws, because target is already null after the first.
   */
  @Override
  @CallSuper
  public void unbind() {
    ShowActivity.VocabularyListAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.yearsTextView = null;
    target.explanationTextView = null;
    target.wordTextView = null;
    target.layout = null;
  }
}
