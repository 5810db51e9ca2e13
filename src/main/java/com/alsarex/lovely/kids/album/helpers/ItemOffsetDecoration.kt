/*
 * Adds the same spacing on all four sides of every RecyclerView item.
 */
package com.alsarex.lovely.kids.album.helpers

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class ItemOffsetDecoration(private val mSpacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        super.getItemOffsets(outRect, view, parent, state)
        // Adjacent items each get the offset, so the gap between two items is twice mSpacing.
        outRect.set(mSpacing, mSpacing, mSpacing, mSpacing)
    }
}
