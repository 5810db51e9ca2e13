// Stand-in for the Louvre picker library (com.andremion.louvre), written for this project.
package com.andremion.louvre;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.andremion.louvre.home.GalleryActivity;

import java.util.ArrayList;
import java.util.List;

/** Builder that opens the picker screen for a result. */
public class Louvre {

    private final Activity mActivity;
    private int mRequestCode;
    private int mMaxSelection;
    private List<Uri> mSelection = new ArrayList<>();

    private Louvre(Activity activity) {
        mActivity = activity;
    }

    public static Louvre init(Activity activity) {
        return new Louvre(activity);
    }

    public Louvre setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public Louvre setMaxSelection(int maxSelection) {
        mMaxSelection = maxSelection;
        return this;
    }

    public Louvre setSelection(List<Uri> selection) {
        mSelection = selection;
        return this;
    }

    public void open() {
        Intent intent = new Intent(mActivity, GalleryActivity.class)
                .putExtra(GalleryActivity.EXTRA_MAX_SELECTION, mMaxSelection)
                .putParcelableArrayListExtra(GalleryActivity.EXTRA_SELECTION, new ArrayList<>(mSelection));
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
