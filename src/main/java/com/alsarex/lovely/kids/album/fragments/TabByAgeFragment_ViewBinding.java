/*
 * Fills TabByAgeFragment's recycler view and empty view from the inflated source view, and unbind
 * later nulls them so the fragment stops pointing at an old view tree.
 */
package com.alsarex.lovely.kids.album.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

public class TabByAgeFragment_ViewBinding implements Unbinder {
    private TabByAgeFragment target;

    @UiThread
    public TabByAgeFragment_ViewBinding(TabByAgeFragment target, View source) {
        this.target = target;

        // A missing id or a view of the wrong class fails here with an exception naming the field.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    }

    @CallSuper
    @Override
    public void unbind() {
        TabByAgeFragment target = this.target;
        // A null target means unbind already ran, so repeated calls fail fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mEmptyView = null;
    }
}
