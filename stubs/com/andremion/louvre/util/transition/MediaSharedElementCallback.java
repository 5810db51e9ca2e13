// Stand-in for the Louvre picker library (com.andremion.louvre), written for this project.
package com.andremion.louvre.util.transition;

import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Maps the shared-element transition onto the views last given to setSharedElementViews. */
public class MediaSharedElementCallback extends SharedElementCallback {

    private final List<View> mSharedElementViews = new ArrayList<>();

    public void setSharedElementViews(View... views) {
        mSharedElementViews.clear();
        mSharedElementViews.addAll(Arrays.asList(views));
    }

    @Override
    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        if (mSharedElementViews.isEmpty()) return;
        names.clear();
        sharedElements.clear();
        for (View view : mSharedElementViews) {
            String name = ViewCompat.getTransitionName(view);
            names.add(name);
            sharedElements.put(name, view);
        }
    }
}
