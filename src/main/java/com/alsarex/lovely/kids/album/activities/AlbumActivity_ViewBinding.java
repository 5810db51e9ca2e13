/*
 * Connects the album screen's views to fields of AlbumActivity and wires the back, move, delete
 * and add buttons to their handlers. The constructor finds each view under a root and assigns it
 * to the activity. For the four clickable views it also keeps a private reference and a debounced
 * listener that calls back into the captured activity. unbind nulls the activity's fields, then
 * detaches and forgets those listeners. It may run only once per binding.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

public class AlbumActivity_ViewBinding implements Unbinder {
    private AlbumActivity target;

    /**
     * Private references to the clickable views, so unbind can remove the listeners without
     * reading the activity's fields, which it has just nulled.
     */
    private View backView;
    private View moveView;
    private View deleteView;
    private View addView;

    @UiThread
    public AlbumActivity_ViewBinding(AlbumActivity target) {
        // Resolves views from the window's decor view, so it requires the content view to be in
        // place already.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AlbumActivity_ViewBinding(final AlbumActivity target, View source) {
        this.target = target;

        View view;
        // Each clickable view is found once and used both for its field and for its listener, so
        // the field and the handler always refer to the same view.
        view = Utils.findRequiredView(source, R.id.fabBack, "field 'mFabBack' and method 'onClickBack'");
        target.mFabBack = Utils.castView(view, R.id.fabBack, "field 'mFabBack'", FrameLayout.class);
        backView = view;
        // Repeat clicks that arrive before the debouncer re-enables itself on the main thread are
        // dropped, so onClickBack runs once per burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBack(v);
            }
        });
        // Only the ViewGroup type is checked for the coordinator layout, so any layout subclass
        // with this id is accepted.
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.coordinator_layout,
                "field 'mContentView'", ViewGroup.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'",
                TabLayout.class);
        view = Utils.findRequiredView(source, R.id.fabMove, "field 'mFabMove' and method 'onFabMove'");
        target.mFabMove = Utils.castView(view, R.id.fabMove, "field 'mFabMove'", FrameLayout.class);
        moveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFabMove(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fabDelete, "field 'mFabDelete' and method 'onFabDelete'");
        target.mFabDelete = Utils.castView(view, R.id.fabDelete, "field 'mFabDelete'", FrameLayout.class);
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFabDelete(v);
            }
        });
        target.mFabCard = Utils.findRequiredViewAsType(source, R.id.fabCard, "field 'mFabCard'",
                CardView.class);
        target.mCounter = Utils.findRequiredViewAsType(source, R.id.counter, "field 'mCounter'",
                TextView.class);
        view = Utils.findRequiredView(source, R.id.fabAdd, "field 'mFabAdd' and method 'onFabClick'");
        target.mFabAdd = Utils.castView(view, R.id.fabAdd, "field 'mFabAdd'",
                FloatingActionButton.class);
        addView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFabClick(v);
            }
        });
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    /**
     * Subclasses that override unbind must call this version, or the listeners below stay
     * attached.
     */
    @Override
    @CallSuper
    public void unbind() {
        AlbumActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // After this, any further unbind throws, even though the views were already released.
        this.target = null;

        target.mFabBack = null;
        target.mContentView = null;
        target.mTabLayout = null;
        target.mFabMove = null;
        target.mFabDelete = null;
        target.mFabCard = null;
        target.mCounter = null;
        target.mFabAdd = null;
        target.toolbar = null;

        // The anonymous listeners hold the final target. Clearing them keeps the views from
        // pinning the activity after unbind.
        backView.setOnClickListener(null);
        backView = null;
        moveView.setOnClickListener(null);
        moveView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        addView.setOnClickListener(null);
        addView = null;
    }
}
