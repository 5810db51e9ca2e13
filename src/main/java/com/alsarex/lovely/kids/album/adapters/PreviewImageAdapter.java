/*
 * Builds each page on demand as a plain ImageView, loads it with Glide from the Media file string
 * parsed as a Uri, and removes it in destroyItem, so the adapter caches no pages.
 * setInitialPosition must be called before the pager builds that page, or the shared element and
 * the start of the postponed transition are missed. Once the transition is over,
 * setDontAnimate(false) lets later pages fade in. swapData replaces the whole list and, because
 * getItemPosition answers POSITION_NONE, makes the pager rebuild every page.
 */
package com.alsarex.lovely.kids.album.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsarex.lovely.kids.album.models.Media;
import com.andremion.louvre.util.transition.MediaSharedElementCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the preview pager: one full image per Media, named for the transition by its file. The
 * page at the initial position becomes the shared element, and once its image is loaded (or fails)
 * the postponed enter transition starts. A tap on a page shows or hides the toolbar.
 */
public class PreviewImageAdapter extends PagerAdapter {
    private final Activity mActivity;
    private final MediaSharedElementCallback mSharedElementCallback;
    private final Toolbar mToolbar;
    private List<Media> mData = new ArrayList<>();
    /**
     * -1 matches no page, so until it is set no page becomes the shared element or starts the
     * transition.
     */
    private int mInitialPosition = -1;
    /** True until the enter transition is over, so the first image shows without a fade. */
    private boolean mDontAnimate = true;

    public PreviewImageAdapter(Activity activity, MediaSharedElementCallback callback, Toolbar toolbar) {
        mActivity = activity;
        mSharedElementCallback = callback;
        mToolbar = toolbar;
    }

    public void swapData(@Nullable List<Media> data) {
        // null becomes an empty list, so getCount and get never see null.
        mData = data != null ? data : new ArrayList<Media>();
        notifyDataSetChanged();
    }

    public void setInitialPosition(int position) {
        mInitialPosition = position;
    }

    public void setDontAnimate(boolean dontAnimate) {
        mDontAnimate = dontAnimate;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the ImageView itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as changed, so notifyDataSetChanged destroys and recreates all pages
        // instead of keeping stale images.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final ImageView imageView = new ImageView(mActivity);
        String file = mData.get(position).getFile();
        // The shared element is matched by this transition name, so the source screen's view must
        // carry the same file string.
        ViewCompat.setTransitionName(imageView, file);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToolbar.setVisibility(mToolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        if (position == mInitialPosition) {
            // Registers this page as the shared element view.
            mSharedElementCallback.setSharedElementViews(imageView);
        }
        RequestBuilder<Drawable> request = Glide.with(mActivity).load(Uri.parse(file));
        if (mDontAnimate) {
            // While the flag is set, the image appears without Glide's default crossfade.
            request = request.dontAnimate();
        }
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // A failed load also starts the transition, so the screen does not stay postponed
                // when the image is missing.
                onImageSet(position);
                // Returning false lets Glide apply the error or loaded drawable to the view
                // itself.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                onImageSet(position);
                return false;
            }
        }).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    private void onImageSet(int position) {
        if (position == mInitialPosition) {
            // Only the initial page resumes the postponed transition; loads of neighbouring pages
            // do nothing.
            ActivityCompat.startPostponedEnterTransition(mActivity);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
