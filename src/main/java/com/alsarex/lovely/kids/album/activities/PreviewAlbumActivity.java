/*
 * Shows a child's media records from Realm as a full-screen swipeable pager, opened from another
 * activity, optionally with a shared-element transition from the tapped thumbnail. The static
 * starters pack the child id, type, bucket value and start position into the intent. onCreate
 * reads them back, picks a Realm query by type and hands the list to swapData, which fills the
 * adapter and jumps to the stored position. The enter transition is postponed in onCreate, and
 * setDontAnimate(false) is called on the adapter once the transition ends or is cancelled. The
 * Realm instance opened in onCreate is closed in onDestroy.
 */
package com.alsarex.lovely.kids.album.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.andremion.louvre.util.transition.MediaSharedElementCallback;
import com.andremion.louvre.util.transition.TransitionCallback;
import com.alsarex.lovely.kids.album.R;
import com.alsarex.lovely.kids.album.adapters.PreviewImageAdapter;
import com.alsarex.lovely.kids.album.helpers.DirHelper;
import com.alsarex.lovely.kids.album.listeners.LoadedListener;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Media;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An {@link Activity} to show the preview of all media in a bucket.
 */
public class PreviewAlbumActivity extends AppCompatActivity implements LoadedListener {

    /**
     * The bucket and position keys are prefixed with the package name so they cannot collide with
     * other extras, while childId and type use plain keys that onCreate must read with the same
     * literal strings.
     */
    private static final String EXTRA_BUCKET_ID = PreviewAlbumActivity.class.getPackage().getName() + ".extra.BUCKET_ID";
    private static final String EXTRA_POSITION = PreviewAlbumActivity.class.getPackage().getName() + ".extra.POSITION";

    private PreviewImageAdapter mAdapter;
    private Toolbar mToolbar;
    private ViewPager mViewPager;
    /**
     * Opened in onCreate and closed in onDestroy; the media lists queried in onCreate come from
     * this instance.
     */
    private Realm mRealm;

    /**
     * Starts the preview for a result, with the given image view and any system bar views as
     * shared elements matched by transition name; the caller reads the returned position with
     * getPosition.
     */
    public static void startActivity(@NonNull Activity activity, int requestCode, @NonNull ImageView transitionImageView, int type, int childId, int data, @IntRange(from = 0) int position) {
        Intent intent = new Intent(activity, PreviewAlbumActivity.class);
        intent.putExtra("childId", childId);
        intent.putExtra("type", type);
        intent.putExtra(EXTRA_BUCKET_ID, data);
        intent.putExtra(EXTRA_POSITION, position);
        // The image view's transition name is what pairs it with the matching view in this
        // activity, so a view with no transition name has no counterpart to animate into.
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                concatToSystemSharedElements(activity, Pair.create((View) transitionImageView, ViewCompat.getTransitionName(transitionImageView))));
        ActivityCompat.startActivityForResult(activity, intent, requestCode, optionsCompat.toBundle());
    }

    /**
     * Puts the same four extras as the overload above but passes no options bundle, so no
     * shared-element animation runs and no result is delivered.
     */
    public static void startActivity(@NonNull Activity context, int type, int childId, int data, @IntRange(from = 0) int position) {
        Intent intent = new Intent(context, PreviewAlbumActivity.class);
        intent.putExtra("childId", childId);
        intent.putExtra("type", type);
        intent.putExtra(EXTRA_BUCKET_ID, data);
        intent.putExtra(EXTRA_POSITION, position);
        ActivityCompat.startActivity(context, intent, null);
    }

    /**
     * Concat to the {@code sharedElements} the elements that will be systems bars
     * (status bar and navigation bar) during the transitions.
     */
    @SafeVarargs
    private static Pair<View, String>[] concatToSystemSharedElements(@NonNull Activity activity, @NonNull Pair<View, String>... sharedElements) {

        // The varargs are copied into an ArrayList because the list from Arrays.asList is
        // fixed-size and the add calls below would throw.
        List<Pair<View, String>> pairs = new ArrayList<>();
        pairs.addAll(Arrays.asList(sharedElements));

        View decor = activity.getWindow().getDecorView();

        // Either bar view may be missing, for example on devices where the window draws no bar
        // backgrounds, so each one is added only when it is found.
        View statusBar = decor.findViewById(android.R.id.statusBarBackground);
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        // Add the system bars.
        if (statusBar != null) {
            pairs.add(Pair.create(statusBar, ViewCompat.getTransitionName(statusBar)));
        }
        if (navBar != null) {
            pairs.add(Pair.create(navBar, ViewCompat.getTransitionName(navBar)));
        }

        //noinspection unchecked
        Pair<View, String>[] sharedElementsArray = new Pair[pairs.size()];
        // toArray fills the presized raw Pair array, because a generic Pair<View, String>[] cannot
        // be created directly.
        pairs.toArray(sharedElementsArray);

        return sharedElementsArray;
    }

    /**
     * Returns -1 unless the result is RESULT_OK with an intent holding the position extra; for
     * example, a RESULT_CANCELED result gives -1 even if a position is present.
     */
    public static int getPosition(int resultCode, Intent data) {
        if (resultCode != RESULT_OK
                || data == null
                || !data.hasExtra(EXTRA_POSITION)) {
            return -1;
        }
        return data.getIntExtra(EXTRA_POSITION, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);
        mRealm = Realm.getDefaultInstance();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to have any effect,
        // and both exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The action bar is not null here because the toolbar was installed just above; the up
        // arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupTransition();
        }

        // Clears the title so the toolbar over the pager shows only the up arrow.
        setTitle(null);

        // The enter transition is held back here. The same callback object is registered on the
        // window and given to the adapter.
        supportPostponeEnterTransition();
        MediaSharedElementCallback sharedElementCallback = new MediaSharedElementCallback();
        setEnterSharedElementCallback(sharedElementCallback);
        mAdapter = new PreviewImageAdapter(this, sharedElementCallback, mToolbar);

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(mAdapter);
        // Assumes the extras bundle exists; both starters always put all four keys, and a missing
        // int key reads as 0.
        @SuppressWarnings("ConstantConditions") int childId = getIntent().getExtras().getInt("childId");
        int type = getIntent().getExtras().getInt("type");
        //noinspection ConstantConditions
        int data = getIntent().getExtras().getInt(EXTRA_BUCKET_ID);
        List<Media> images;
        // Type 2: all media of that type, 3: the child's avatar, 4: all media of the child,
        // otherwise the media of that type in the given bucket.
        if (type == 2)
            images = mRealm.where(Media.class).equalTo("childId", childId).and().equalTo("type", type).findAll();
        else if (type == 3) {
            images = new ArrayList<>();
            Child child = mRealm.where(Child.class).equalTo("id", childId).findFirst();
            // The avatar path is the pictures directory followed by the child's stored avatar
            // name; the single Media built from it has only its file set and is never written to
            // Realm.
            String path = DirHelper.getPicsDir(this) + child.getAvatar();
            Media media = new Media();
            media.setFile(Uri.fromFile(new File(path)).toString());
            images.add(media);
        } else if (type == 4)
            images = mRealm.where(Media.class).equalTo("childId", childId).findAll();
        else
            images = mRealm.where(Media.class).equalTo("childId", childId).and().equalTo("type", type).and().equalTo("data", data).findAll();
        // The list goes through the same path as the LoadedListener callbacks, so all data reaches
        // the pager through swapData.
        onAlbumLoadFinished(images);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupTransition() {
        // Clearing the adapter's don't-animate flag on both end and cancel means an interrupted
        // transition does not leave the adapter in its no-animation state.
        Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.shared_element);
        transition.addListener(new TransitionCallback() {
            @Override
            public void onTransitionEnd(Transition transition) {
                mAdapter.setDontAnimate(false);
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                mAdapter.setDontAnimate(false);
            }
        });
        getWindow().setSharedElementEnterTransition(transition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like Back, so the activity finishes and the reverse transition can
        // run.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public Intent getSupportParentActivityIntent() {
        // With FLAG_ACTIVITY_CLEAR_TOP, navigating up drops any activities above an existing
        // parent instance in the task.
        return super.getSupportParentActivityIntent()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void onYearsLoadFinished(@Nullable List<Media> data) {
        // Both listener callbacks go to swapData, so either one resets the pager to the intent's
        // start position.
        swapData(data);
    }

    @Override
    public void onAlbumLoadFinished(@Nullable List<Media> data) {
        swapData(data);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void finishAfterTransition() {
        super.finishAfterTransition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The close is skipped when Realm was never opened or is already closed.
        if (mRealm != null && !mRealm.isClosed())
            mRealm.close();
    }

    private void swapData(@Nullable List<Media> data) {
        // The position is read again from the intent on every swap, so a later swap always goes
        // back to the start position rather than the page being shown.
        int position = getIntent().getExtras().getInt(EXTRA_POSITION);
        // The data is swapped before the position is applied so the pager already holds the new
        // items when setCurrentItem runs; false jumps straight to the page without a smooth
        // scroll.
        mAdapter.swapData(data);
        mAdapter.setInitialPosition(position);
        mViewPager.setCurrentItem(position, false);
    }

}
