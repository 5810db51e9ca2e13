/*
 * Binds a TabActivitiesFragment to its inflated layout by writing the fragment's RecyclerView and
 * empty-state view fields from source, and releases both again in unbind.
 */
package com.alsarex.lovely.kids.album.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

public class TabActivitiesFragment_ViewBinding implements Unbinder {
    private TabActivitiesFragment target;

    @UiThread
    public TabActivitiesFragment_ViewBinding(TabActivitiesFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source, and the quoted field name goes into
        // the error message; the first lookup also casts to RecyclerView.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    }

    @CallSuper
    @Override
    public void unbind() {
        TabActivitiesFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes a second unbind call throw instead of repeating.
        this.target = null;

        target.mRecyclerView = null;
        target.mEmptyView = null;
    }
}
