/*
 * Connects the main screen's views to fields of MainActivity and routes the add menu's buttons to
 * its handlers. The constructor resolves each view under a root. It stores most of them in the
 * activity, and for every clickable one keeps a private reference and attaches a debounced
 * listener that calls the matching handler. The main fabAdd button is bound only to a handler and
 * has no field. unbind nulls the activity's fields, strips every listener and releases the private
 * references. It works only once per binding.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind. Null means the bindings are already
     * cleared.
     */
    private MainActivity target;

    private View addVideoView;
    private View addVocabularyView;
    private View archiveView;
    private View addPhotoView;
    private View addAudioView;
    private View addChildView;
    /**
     * The binding keeps the only reference to the fabAdd view, because the activity has no field
     * for it.
     */
    private View fabAddView;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Looks views up from the decor view, so setContentView must come first. Otherwise the
        // first required lookup throws.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // The description names both the field and the handler, so a missing or mistyped
        // fabAddVideo reports every binding that relies on it.
        view = Utils.findRequiredView(source, R.id.fabAddVideo, "field 'mFloatingActionButtonAddVideo' and method 'onClickFabAddVideo'");
        target.mFloatingActionButtonAddVideo = Utils.castView(view, R.id.fabAddVideo, "field 'mFloatingActionButtonAddVideo'", FloatingActionButton.class);
        addVideoView = view;
        // Repeat clicks that arrive before the debouncer re-enables on the main thread are
        // ignored, so one tap opens the add-video flow once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFabAddVideo(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fabAddVocabulary, "field 'mFloatingActionButtonAddVocabulary' and method 'onClickFabAddVocabulary'");
        target.mFloatingActionButtonAddVocabulary = Utils.castView(view, R.id.fabAddVocabulary, "field 'mFloatingActionButtonAddVocabulary'", FloatingActionButton.class);
        addVocabularyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFabAddVocabulary(v);
            }
        });
        // The empty-state layout and menu background are plain lookups with no listeners. They
        // need only their fields cleared on unbind.
        target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.fabArchive, "field 'mFabArchive' and method 'onClickFabArchive'");
        target.mFabArchive = Utils.castView(view, R.id.fabArchive, "field 'mFabArchive'", FloatingActionButton.class);
        archiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFabArchive(v);
            }
        });
        target.mMenuBackground = Utils.findRequiredViewAsType(source, R.id.fabMenuBackground, "field 'mMenuBackground'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.fabAddPhoto, "field 'mFloatingActionButtonAddPhoto' and method 'onClickFabAddPhoto'");
        target.mFloatingActionButtonAddPhoto = Utils.castView(view, R.id.fabAddPhoto, "field 'mFloatingActionButtonAddPhoto'", FloatingActionButton.class);
        addPhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFabAddPhoto(v);
            }
        });
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.fabAddAudio, "field 'mFloatingActionButtonAddAudio' and method 'onClickFabAddAudio'");
        target.mFloatingActionButtonAddAudio = Utils.castView(view, R.id.fabAddAudio, "field 'mFloatingActionButtonAddAudio'", FloatingActionButton.class);
        addAudioView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFabAddAudio(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fabAddChild, "field 'mFloatingActionButtonAddChild' and method 'onClickFabAddChild'");
        target.mFloatingActionButtonAddChild = Utils.castView(view, R.id.fabAddChild, "field 'mFloatingActionButtonAddChild'", FloatingActionButton.class);
        addChildView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFabAddChild(v);
            }
        });
        // Binds a handler only. No cast is needed because the listener is set on a plain View, and
        // MainActivity receives the click without holding the view.
        view = Utils.findRequiredView(source, R.id.fabAdd, "method 'onClickFabAdd'");
        fabAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFabAdd(v);
            }
        });
    }

    /**
     * Overriding subclasses must call through to this method, or the private listener references
     * stay in place.
     */
    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // From here on, another unbind throws instead of acting twice.
        this.target = null;

        target.mFloatingActionButtonAddVideo = null;
        target.mFloatingActionButtonAddVocabulary = null;
        target.emptyLayout = null;
        target.mFabArchive = null;
        target.mMenuBackground = null;
        target.mFloatingActionButtonAddPhoto = null;
        target.toolbar = null;
        target.mFloatingActionButtonAddAudio = null;
        target.mFloatingActionButtonAddChild = null;

        // Each listener captures target. Removing them stops the views from holding the activity
        // after it is torn down.
        addVideoView.setOnClickListener(null);
        addVideoView = null;
        addVocabularyView.setOnClickListener(null);
        addVocabularyView = null;
        archiveView.setOnClickListener(null);
        archiveView = null;
        addPhotoView.setOnClickListener(null);
        addPhotoView = null;
        addAudioView.setOnClickListener(null);
        addAudioView = null;
        addChildView.setOnClickListener(null);
        addChildView = null;
        // fabAddView has no activity field to clear, so detaching its listener here is the only
        // cleanup it gets.
        fabAddView.setOnClickListener(null);
        fabAddView = null;
    }
}
