package com.alsarex.lovely.kids.album.helpers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.alsarex.lovely.kids.album.R;

/**
 * Row base of the swipe-to-delete lists: viewForeground is the row's content, which a left swipe
 * slides away over the row's background (see RecyclerVocabularyItemHelper).
 */
public class LeftDeleteViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.vocabularyItemLayout)
    public View viewForeground;

    public LeftDeleteViewHolder(View view) {
        super(view);
    }
}
