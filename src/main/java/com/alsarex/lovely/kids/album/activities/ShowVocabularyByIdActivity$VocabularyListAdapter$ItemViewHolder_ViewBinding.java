/*
 * Binds the three text views of a vocabulary row holder to the views with matching ids in the row
 * layout, and clears them again on unbind. The superclass binding sets up its own fields first on
 * construction and clears them last on unbind, so this class's fields are handled in between.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;
import com.alsarex.lovely.kids.album.helpers.LeftDeleteViewHolder_ViewBinding;

public class ShowVocabularyByIdActivity$VocabularyListAdapter$ItemViewHolder_ViewBinding extends LeftDeleteViewHolder_ViewBinding {
  private ShowVocabularyByIdActivity.VocabularyListAdapter.ItemViewHolder target;

  @UiThread
  public ShowVocabularyByIdActivity$VocabularyListAdapter$ItemViewHolder_ViewBinding(ShowVocabularyByIdActivity.VocabularyListAdapter.ItemViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field when the id is missing or
    // the view is not a TextView, so the layout must contain all three views.
    target.yearsTextView = Utils.findRequiredViewAsType(source, R.id.years, "field 'yearsTextView'", TextView.class);
    target.explanationTextView = Utils.findRequiredViewAsType(source, R.id.explanation, "field 'explanationTextView'", TextView.class);
    target.wordTextView = Utils.findRequiredViewAsType(source, R.id.word, "field 'wordTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowVocabularyByIdActivity.VocabularyListAdapter.ItemViewHolder target = this.target;
    // The target is nulled on the first unbind, so a second unbind call throws here instead of
    // clearing anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.yearsTextView = null;
    target.explanationTextView = null;
    target.wordTextView = null;

    super.unbind();
  }
}
