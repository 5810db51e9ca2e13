/*
 * ItemTouchHelper calls these hooks as a row is picked up, dragged, released and swiped away. Each
 * view-level hook applies the default elevation and translation handling to the row's foreground
 * instead of the whole item. Dragging is declined, and the listener receives the swipe direction
 * and position and is left to remove the row. Every holder in the attached list must be a
 * LeftDeleteViewHolder, or the casts fail.
 */
package com.alsarex.lovely.kids.album.helpers;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Swipe callback of the LeftDeleteViewHolder lists: only the row's viewForeground moves, so its
 * background shows beneath; a finished swipe is reported with the row's adapter position.
 */
public class RecyclerVocabularyItemHelper extends ItemTouchHelper.SimpleCallback {

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    private final RecyclerItemTouchHelperListener mListener;

    public RecyclerVocabularyItemHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        mListener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses any reorder, even if drag directions were passed.
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // viewHolder is null when the gesture ends and the selection is cleared.
        if (viewHolder != null) {
            getDefaultUIUtil().onSelected(((LeftDeleteViewHolder) viewHolder).viewForeground);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDraw(c, recyclerView, ((LeftDeleteViewHolder) viewHolder).viewForeground,
                dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        getDefaultUIUtil().clearView(((LeftDeleteViewHolder) viewHolder).viewForeground);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read at swipe time and is NO_POSITION (-1) if the holder is no longer in
        // the adapter.
        mListener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }
}
