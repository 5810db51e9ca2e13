/*
 * Shows one child's photo album as three tabbed pages and acts as the hub between those pages, the
 * Louvre gallery picker and the Realm database. The child id comes from the launching intent;
 * onCreate loads that child, asks for storage permission and builds the tabs only once permission
 * is granted. Pages and this activity talk through the EventBus: pages report tab titles,
 * back-button and selection state, and the activity posts move, delete, open and back events back
 * to them. Every database write runs in an async Realm transaction on a background Realm, and its
 * outcome is announced by an event or a toast. A floating card of small buttons (back, move,
 * delete and a counter) is driven by show and hide, which keep the card visible while the back or
 * delete button is.
 */
package com.alsarex.lovely.kids.album.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andremion.louvre.Louvre;
import com.andremion.louvre.StoragePermissionActivity;
import com.andremion.louvre.home.GalleryActivity;
import com.andremion.louvre.util.transition.TransitionCallback;
import com.alsarex.common.PermissionsExtensionsKt;
import com.alsarex.common.SystemHelper;
import com.alsarex.lovely.kids.album.R;
import com.alsarex.lovely.kids.album.adapters.TabPagerAdapter;
import com.alsarex.lovely.kids.album.dialogs.BottomSheetDialog;
import com.alsarex.lovely.kids.album.dialogs.DialogHelper;
import com.alsarex.lovely.kids.album.fragments.TabActivitiesFragment;
import com.alsarex.lovely.kids.album.fragments.TabByAgeFragment;
import com.alsarex.lovely.kids.album.fragments.TabUnsortedFragment;
import com.alsarex.lovely.kids.album.helpers.DateHelper;
import com.alsarex.lovely.kids.album.helpers.RealmExtensionFunctionsKt;
import com.alsarex.lovely.kids.album.listeners.AlbumCallbacks;
import com.alsarex.lovely.kids.album.listeners.SmallButtons;
import com.alsarex.lovely.kids.album.messages.BackActivitiesEvent;
import com.alsarex.lovely.kids.album.messages.BackAlbumEvent;
import com.alsarex.lovely.kids.album.messages.BackByAgeEvent;
import com.alsarex.lovely.kids.album.messages.CancelSelectModeStatusEvent;
import com.alsarex.lovely.kids.album.messages.ChangeAlbumItemEvent;
import com.alsarex.lovely.kids.album.messages.ChangeSelectModeEvent;
import com.alsarex.lovely.kids.album.messages.ChangeTitleActivitiesEvent;
import com.alsarex.lovely.kids.album.messages.ChangeTitleByAgeEvent;
import com.alsarex.lovely.kids.album.messages.DeleteAlbumEvent;
import com.alsarex.lovely.kids.album.messages.DeletePackEvent;
import com.alsarex.lovely.kids.album.messages.DeletePhotoEvent;
import com.alsarex.lovely.kids.album.messages.FinishAlbumActivityEvent;
import com.alsarex.lovely.kids.album.messages.LoadBucketsEvent;
import com.alsarex.lovely.kids.album.messages.MoveAlbumEvent;
import com.alsarex.lovely.kids.album.messages.MovePackEvent;
import com.alsarex.lovely.kids.album.messages.MovePhotoEvent;
import com.alsarex.lovely.kids.album.messages.OpenFolderEvent;
import com.alsarex.lovely.kids.album.messages.SelectModeStatusEvent;
import com.alsarex.lovely.kids.album.messages.ShowFabActionsEvent;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Media;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

/**
 * Implements AlbumCallbacks so album lists can report folder and photo clicks here; folder clicks
 * open or offer move and delete, photo clicks open the preview, long clicks toggle selection mode,
 * and onPhotoSelect does nothing.
 */
public class AlbumActivity extends StoragePermissionActivity
        implements AlbumCallbacks {

    /**
     * Passed to isStoragePermissionGranted so that onRequestPermissionsResult can recognise the
     * startup permission answer and build the tabs with init.
     */
    private static final int REQUEST_CODE_PERMISSION_STORAGE_INIT = 102;
    /**
     * Request code for the preview screen; onActivityResult does not handle it itself, so its
     * result goes to the superclass.
     */
    private static final int PREVIEW_REQUEST_CODE = 0;
    /**
     * Picker request codes are the album type plus one, because onActivityResult passes
     * requestCode - 1 to the dialog: BY_AGE 1 gives type 0, ACTIVITIES 2 gives type 1, UNSORTED 3
     * gives type 2.
     */
    private static final int BY_AGE_REQUEST_CODE = 1;
    private static final int ACTIVITIES_REQUEST_CODE = 2;
    private static final int UNSORTED_REQUEST_CODE = 3;
    /**
     * Upper limit on how many images the Louvre picker lets the user choose in one pass.
     */
    private static final int PICKERS_MAX_VALUE = 100;

    /**
     * Bundle key for the action bar title, written in onSaveInstanceState and read back in
     * onCreate on re-creation.
     */
    private static final String TITLE_STATE = "title_state";
    private static final String INTENT_CHILD_ID = "childId";
    private static final String INTENT_IS_ADD = "isAdd";
    /**
     * Bundle keys for the three entries of mIsSelectedModes, one per tab index 0, 1 and 2.
     */
    private static final String INTENT_IS_SELECT_MODE_0 = "isSelectMode0";
    private static final String INTENT_IS_SELECT_MODE_1 = "isSelectMode1";
    private static final String INTENT_IS_SELECT_MODE_2 = "isSelectMode2";

    @BindView(R.id.coordinator_layout)
    ViewGroup mContentView;
    @BindView(R.id.counter)
    TextView mCounter;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.fabAdd)
    FloatingActionButton mFabAdd;
    /**
     * Card that holds the small buttons; show always makes it visible, and hide collapses it only
     * once both the back and the delete buttons are gone.
     */
    @BindView(R.id.fabCard)
    CardView mFabCard;
    @BindView(R.id.fabBack)
    FrameLayout mFabBack;
    @BindView(R.id.fabMove)
    FrameLayout mFabMove;
    @BindView(R.id.fabDelete)
    FrameLayout mFabDelete;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Loaded at the end of onCreate; show and hide play them when a small button changes
     * visibility.
     */
    private Animation mAnimationShow;
    private Animation mAnimationHide;

    /**
     * Picked image URIs; handed to the picker as its starting selection, replaced by the picker's
     * result on confirmation, and carried across configuration changes through
     * onRetainCustomNonConfigurationInstance.
     */
    private List<Uri> mSelection;
    /**
     * Main-thread Realm opened in onCreate and closed in onDestroy; async transactions receive
     * their own background Realm and must not touch objects from this one.
     */
    private Realm mRealm;
    private Child mChild;

    /**
     * Stays -1 when the intent carries no child id; onCreate then finishes, and saveSelectedImages
     * refuses any negative id.
     */
    private int mChildId = -1;
    private String mName = "";
    /**
     * Selection-mode flag per tab index (0 by age, 1 activities, 2 unsorted); event types and the
     * type argument index it directly, so any type outside 0..2 throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean[] mIsSelectedModes = new boolean[3];
    /**
     * Restored from saved state; onCreate reads the add flag from the intent only while this is
     * false.
     */
    private boolean mIsAdd = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        setupTransition();

        // On Lollipop and later the status bar is made translucent and the toolbar is padded by
        // the status bar height so its content does not sit under the bar; onResume repeats the
        // same two steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            toolbar.setPadding(0, SystemHelper.Companion.getStatusBarHeight(this), 0, 0);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The Realm must be open before findChild uses it below.
        mRealm = Realm.getDefaultInstance();
        Intent intent = getIntent();
        if (intent.hasExtra(INTENT_CHILD_ID)) {
            mChildId = intent.getIntExtra(INTENT_CHILD_ID, -1);
        }

        // finish() only marks the activity for closing; the rest of onCreate still runs.
        if (mChildId == -1) {
            finish();
        }

        mChild = RealmExtensionFunctionsKt.findChild(mRealm, mChildId);
        if (mChild != null) {
            mName = mChild.getName();
            setTitle(mName);
        } else {
            finish();
        }

        // On a first creation the permission request is made and all selection modes start off; on
        // re-creation the title, the add flag and the three mode flags come from the bundle.
        if (savedInstanceState == null) {
            askForPermission();

            mIsSelectedModes = new boolean[3];
            for (int pos = 0; pos < 3; pos++) {
                mIsSelectedModes[pos] = false;
            }
        } else {
            // Relies on the action bar set by setSupportActionBar above being present.
            getSupportActionBar().setTitle(savedInstanceState.getString(TITLE_STATE));
            mIsAdd = savedInstanceState.getBoolean(INTENT_IS_ADD);

            mIsSelectedModes = new boolean[3];
            mIsSelectedModes[0] = savedInstanceState.getBoolean(INTENT_IS_SELECT_MODE_0, false);
            mIsSelectedModes[1] = savedInstanceState.getBoolean(INTENT_IS_SELECT_MODE_1, false);
            mIsSelectedModes[2] = savedInstanceState.getBoolean(INTENT_IS_SELECT_MODE_2, false);
        }

        // Launching with the add flag opens the picker at once with the unsorted request code, so
        // after the dialog the images are stored with initial type 2. The flag stays set and is
        // saved, so a re-created screen does not open the picker again.
        if (intent.hasExtra(INTENT_IS_ADD)) {
            if (!mIsAdd) {
                mIsAdd = intent.getBooleanExtra(INTENT_IS_ADD, false);
                if (mIsAdd) {
                    addPhotos(UNSORTED_REQUEST_CODE);
                }
            }
        }

        // Tabs are built here only when permission is already granted; otherwise init runs later
        // on a grant, by the answer to REQUEST_CODE_PERMISSION_STORAGE_INIT or to askForPermission.
        if (PermissionsExtensionsKt.isStoragePermissionGranted(this, REQUEST_CODE_PERMISSION_STORAGE_INIT)) {
            init();
        }

        initAnimations();
    }

    private void initAnimations() {
        // Loaded with the application context, so the animations do not hold on to this activity.
        mAnimationShow = AnimationUtils.loadAnimation(getApplication(), R.anim.transparent_show_fast);
        mAnimationHide = AnimationUtils.loadAnimation(getApplication(), R.anim.transparent_hide_fast);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through the tab-aware onBackPressed, so on tabs 0 and 1 it
            // steps back inside the page instead of closing the screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permission,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_STORAGE_INIT:
                // An empty result array, as for a request made while askForPermission's is open,
                // or a denial leaves the tabs to onPermissionGranted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                }
                break;
            default:
                // Other request codes are left to StoragePermissionActivity.
                super.onRequestPermissionsResult(requestCode, permission, grantResults);
        }
    }

    @OnClick(R.id.fabBack)
    public void onClickBack(View view) {
        onBackPressed();
    }

    @OnClick(R.id.fabAdd)
    public void onFabClick(View view) {
        int requestCode;
        // Chooses the picker request code from the current tab: tab 1 gives 2, tab 2 gives 3, and
        // tab 0 or any other value, including -1 when no tab is selected, gives 1.
        switch (mTabLayout.getSelectedTabPosition()) {
            case 1:
                requestCode = ACTIVITIES_REQUEST_CODE;
                break;
            case 2:
                requestCode = UNSORTED_REQUEST_CODE;
                break;
            case 0:
            default:
                requestCode = BY_AGE_REQUEST_CODE;
                break;
        }

        addPhotos(requestCode);
    }

    @OnClick(R.id.fabMove)
    public void onFabMove(View view) {
        if (mTabLayout != null) {
            // Posts the index of the selected tab so subscribers can tell which page's move button
            // was pressed; onFabDelete below does the same for deletion.
            EventBus.getDefault().post(new MovePackEvent(mTabLayout.getSelectedTabPosition()));
        }
    }

    @OnClick(R.id.fabDelete)
    public void onFabDelete(View view) {
        if (mTabLayout != null) {
            EventBus.getDefault().post(new DeletePackEvent(mTabLayout.getSelectedTabPosition()));
        }
    }

    private void init() {
        // Either permission answer may call this; the tabs are built once.
        if (mTabLayout.getTabCount() > 0) return;
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.albums_by_age)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.albums_activities)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.albums_unsorted)));
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The fragment order must match the tab order above, because tab positions, album types
        // and mIsSelectedModes indices all use 0, 1 and 2 for the same pages.
        final List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new TabByAgeFragment());
        fragments.add(new TabActivitiesFragment());
        fragments.add(new TabUnsortedFragment());

        final ViewPager viewPager = findViewById(R.id.pager);
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), mTabLayout.getTabCount(),
                fragments);
        viewPager.setAdapter(adapter);
        // Swiping the pager moves the tab indicator, while the tab listener below moves the pager
        // when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // A limit of 3 with only three pages keeps every page alive whichever one is shown.
        viewPager.setOffscreenPageLimit(3);

        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // On switching tabs the small buttons are redrawn from the new page's own state,
                // and only for pages that implement SmallButtons; other pages leave the buttons as
                // they were.
                if (fragments.get(tab.getPosition()) instanceof SmallButtons) {
                    SmallButtons fragment = (SmallButtons) fragments.get(tab.getPosition());
                    if (fragment.isVisibleSmallBack()) {
                        show(mFabBack);
                    } else {
                        hide(mFabBack);
                    }

                    showHideFabActions(fragment.isVisibleSmallActions(), fragment.getCounter());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        mTabLayout.addOnTabSelectedListener(listener);
    }

    private void addPhotos(int requestCode) {
        // A fresh empty list each time, so the picker always opens with nothing preselected.
        mSelection = new ArrayList<>();
        Louvre.init(this)
                .setRequestCode(requestCode)
                .setMaxSelection(PICKERS_MAX_VALUE)
                .setSelection(mSelection)
                .open();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the main Realm only if it is still open, so a second close is skipped.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Only a confirmed result from one of the three picker request codes opens the type
        // dialog; a cancelled pick or any other code goes to the superclass.
        if ((requestCode == BY_AGE_REQUEST_CODE || requestCode == UNSORTED_REQUEST_CODE ||
                requestCode == ACTIVITIES_REQUEST_CODE) && resultCode == RESULT_OK) {
            // Asks where to file the picked images, passing values computed from the child's birth
            // date and preselecting the type of the tab the picker came from; from the activities
            // tab, for example, requestCode 2 gives initial type 1.
            DialogHelper.showDataRequest(
                    getActivity(),
                    getString(R.string.albums_enter_type_title),
                    getString(R.string.yes),
                    getString(R.string.no),
                    0,
                    DateHelper.Companion.calcAgeYears(mChild.getDatebirth()),
                    0,
                    DateHelper.Companion.calcAgeMonths(mChild.getDatebirth()),
                    requestCode - 1, //значения 0, 1, 2
                    new DialogHelper.DataDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog, int type, int data) {
                            dialog.dismiss();
                            // The selection is read from the picker's result intent only when the
                            // dialog is confirmed; cancelling stores nothing.
                            mSelection = GalleryActivity.getSelection(intent);
                            saveSelectedImages(type, mSelection, data);
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }
            );
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the translucent status bar and toolbar padding from onCreate each time the
        // activity comes back to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            toolbar.setPadding(0, SystemHelper.Companion.getStatusBarHeight(this), 0, 0);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Recovers the picker selection kept by onRetainCustomNonConfigurationInstance; it is null
        // when nothing was retained.
        mSelection = (List<Uri>) getLastCustomNonConfigurationInstance();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns the current selection so it outlives the configuration change and can be read
        // back in onRestoreInstanceState.
        return mSelection;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupTransition() {
        // Installs the gallery exit and reenter window transitions from resources on Lollipop and
        // later; the attached callbacks have empty bodies, so they add no behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            TransitionInflater inflater = TransitionInflater.from(this);
            // Setup exit transition
            Transition exitTransition = inflater.inflateTransition(R.transition.gallery_exit);
            exitTransition.addListener(new TransitionCallback() {
                @Override
                public void onTransitionStart(Transition transition) {

                }
            });
            getWindow().setExitTransition(exitTransition);
            // Setup re-enter transition
            Transition reenterTransition = inflater.inflateTransition(R.transition.gallery_reenter);
            reenterTransition.addListener(new TransitionCallback() {
                @Override
                public void onTransitionEnd(Transition transition) {

                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }
            });
            getWindow().setReenterTransition(reenterTransition);


        }
    }


    /**
     * Stores the picked images for this child under the chosen type and data in one async
     * transaction, creating a Media record only for a URI that has no record with the same file
     * string and data among the photos found for that child, type and data. For example, if A and
     * B are picked and A is already stored under type 0 and data 3, choosing type 0 and data 3
     * creates only B.
     */
    public void saveSelectedImages(final int type, final List<Uri> images, final int data) {
        // Without an open Realm or a valid child id nothing is written and the error toast is
        // shown at once.
        if (mRealm != null && mChildId >= 0) {
            mRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm bgRealm) {

                    List<Media> pics = RealmExtensionFunctionsKt
                            .findAllPhotos(bgRealm, mChildId, type, data);

                    for (Uri pic : images) {
                        boolean isFileStored = false;
                        for (Media media : pics) {
                            // Records are matched by the URI's string form, so the same image
                            // reached through a differently written URI counts as a new file.
                            if (media.getFile().equals(pic.toString()) && media.getData() == data) {
                                isFileStored = true;
                                break;
                            }
                        }
                        if (!isFileStored) {
                            // Each new record takes its primary key from findMediaNextIndex,
                            // called inside the same transaction that creates it.
                            Media media = bgRealm.createObject(Media.class,
                                    RealmExtensionFunctionsKt.findMediaNextIndex(bgRealm));

                            media.setChildId(mChildId);
                            media.setFile(pic.toString());
                            media.setType(type);
                            media.setData(data);
                        }
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    //messages
                    EventBus.getDefault().post(new ChangeAlbumItemEvent(type));
                    Toast.makeText(getActivity(), getString(R.string.photos_add_success), Toast.LENGTH_SHORT).show();
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    Toast.makeText(getActivity(), getString(R.string.photos_add_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.photos_add_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionGranted() {
        // Called by StoragePermissionActivity once storage access is granted; the tabs are built
        // if the other request did not, and subscribers are told through LoadBucketsEvent.
        init();
        EventBus.getDefault().post(new LoadBucketsEvent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title saved here is restored in onCreate, so a title set at runtime survives
        // re-creation.
        outState.putCharSequence(TITLE_STATE, getSupportActionBar().getTitle());
        outState.putBoolean(INTENT_IS_ADD, mIsAdd);

        outState.putBoolean(INTENT_IS_SELECT_MODE_0, mIsSelectedModes[0]);
        outState.putBoolean(INTENT_IS_SELECT_MODE_1, mIsSelectedModes[1]);
        outState.putBoolean(INTENT_IS_SELECT_MODE_2, mIsSelectedModes[2]);
    }

    @Override
    public void onBackPressed() {
        // Back depends on the tab: on tabs 0 and 1 the page is told to step back, the back and
        // action buttons are hidden and that tab's selection mode is cleared; tab 2 or no tab
        // closes the screen. Tabs 0 and 1 close the activity only through
        // FinishAlbumActivityEvent.
        switch (mTabLayout.getSelectedTabPosition()) {
            case 1:
                EventBus.getDefault().post(new BackActivitiesEvent());
                hide(mFabBack);
                showHideFabActions(false, 0);
                mIsSelectedModes[1] = false;
                break;
            case 0:
                EventBus.getDefault().post(new BackByAgeEvent());
                hide(mFabBack);
                showHideFabActions(false, 0);
                mIsSelectedModes[0] = false;
                break;
            case 2:
            default:
                finish();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop only, so events posted while the activity is stopped
        // are not delivered here. EventBus subscribers default to running on the posting thread,
        // so events that change views must be posted from the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onChangeSelectModeEvent(ChangeSelectModeEvent event) {
        // The event's type indexes mIsSelectedModes directly, so it must be 0, 1 or 2.
        mIsSelectedModes[event.getType()] = event.getSelectMode();
    }

    @Subscribe
    public void onBackPressedEvent(BackAlbumEvent event) {
        onBackPressed();
    }

    @Subscribe
    public void onBackEvent(FinishAlbumActivityEvent event) {
        // Calls the superclass back handling directly, bypassing the tab-aware onBackPressed
        // above, so this event closes the screen in the usual way.
        super.onBackPressed();
    }

    @Subscribe
    public void resetTitleEvent(ChangeTitleByAgeEvent event) {
        // Updates the by-age tab title from its page and redraws the small buttons, always with a
        // counter of 0; getTabAt needs the tabs that init builds.
        mTabLayout.getTabAt(0).setText(event.title);
        if (event.isVisibleSmallBack) {
            show(mFabBack);
        } else {
            hide(mFabBack);
        }

        showHideFabActions(event.isVisibleSmallActions, 0);
    }

    @Subscribe
    public void resetTitleEvent(ChangeTitleActivitiesEvent event) {
        // Same as the handler above, for the activities tab at index 1.
        mTabLayout.getTabAt(1).setText(event.title);
        if (event.isVisibleSmallBack) {
            show(mFabBack);
        } else {
            hide(mFabBack);
        }

        showHideFabActions(event.isVisibleSmallActions, 0);
    }

    @Subscribe
    public void showHideFabActions(ShowFabActionsEvent event) {
        // The buttons change only when the event comes from the visible tab, but the mode flag is
        // always recorded. For example, type 1 with visible false while tab 0 is shown leaves the
        // buttons alone, sets mIsSelectedModes[1] to false and posts
        // CancelSelectModeStatusEvent(1).
        if (mTabLayout.getSelectedTabPosition() == event.getType()) {
            showHideFabActions(event.getVisible(), event.getCounter());
        }
        mIsSelectedModes[event.getType()] = event.getVisible();
        if (!mIsSelectedModes[event.getType()]) {
            EventBus.getDefault().post(new CancelSelectModeStatusEvent(event.getType()));
        }
    }

    private void resetActionBarTitle() {
        // TextUtils.isEmpty also treats null as empty, so a missing child name falls back to the
        // activity title.
        if (!TextUtils.isEmpty(mName)) {
            getSupportActionBar().setTitle(mName);
        } else {
            getSupportActionBar().setTitle(getTitle());
        }
    }

    @Override
    public void onFolderClick(int type, int data, int position, String label) {
        // Opening a folder shows the small back button, because back then returns from the folder;
        // the event carries the folder's type, data, position and label.
        show(mFabBack);
        EventBus.getDefault().post(new OpenFolderEvent(type, data, position, label));
    }

    @Override
    public void onPhotoSelect(@NotNull ImageView thumbnail, int type, int data, int position, @NotNull Media item) {
    }

    @Override
    public void onPhotoClick(@NotNull ImageView thumbnail,
                             @NotNull ImageView thumbnailTransition,
                             final int type, final int data, int position, @NotNull Media media) {
        // Opens the full preview for this child from the tapped photo's type, data and position,
        // with the thumbnail as the transition view.
        PreviewAlbumActivity.startActivity(getActivity(), PREVIEW_REQUEST_CODE, thumbnail, type,
                mChildId, data, position);
    }

    @Override
    public void onPhotoLongClick(ImageView thumbnail, int type, int data, int position, Media item) {
        // A long press toggles selection mode for the photo's type.
        turnOnOffSelectMode(type, data, position, item);
    }

    @Override
    public void onFolderLongClick(final int type, final int data, final int position, final String label) {
        // The last argument is the item's position, which the switch below reads: 0 moves the
        // album and 1 deletes it.
        List<com.alsarex.lovely.kids.album.dialogs.MenuItem> items = new ArrayList<>();
        items.add(new com.alsarex.lovely.kids.album.dialogs.MenuItem(R.drawable.ic_move_to_inbox_black_24dp,
                R.color.gray, getString(R.string.photos_move), R.color.gray, 0));
        items.add(new com.alsarex.lovely.kids.album.dialogs.MenuItem(R.drawable.ic_delete_black_24dp,
                R.color.normal_red, getString(R.string.albums_delete), R.color.normal_red, 1));


        BottomSheetDialog.with(getSupportFragmentManager())
                .setOnSelected(new BottomSheetDialog.OnMenuSelected() {
                    @Override
                    public void onSelected(com.alsarex.lovely.kids.album.dialogs.MenuItem item) {
                        switch (item.getPosition()) {
                            case 0:
                                moveAlbum(type, data, position, label);
                                break;
                            case 1:
                                deleteAlbum(type, data, position, label);
                                break;
                            default:
                                // Any other position only shows a toast with its number.
                                Toast.makeText(getActivity(), String.valueOf(item.getPosition()),
                                        Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                })
                .setItems(items)
                .show();

    }

    /**
     * Moves one photo to a type and data chosen in a dialog that preselects its current type. If
     * the photo is already there nothing changes; if the target already holds the same file, the
     * moved record is deleted rather than creating a second copy; otherwise its type and data are
     * rewritten.
     */
    private void movePhoto(final int type, final int data, final int position, Media media) {
        DialogHelper.showDataRequest(
                getActivity(),
                getString(R.string.album_request_info),
                getString(R.string.yes),
                getString(R.string.no),
                0,
                DateHelper.Companion.calcAgeYears(mChild.getDatebirth()),
                0,
                DateHelper.Companion.calcAgeMonths(mChild.getDatebirth()),
                type,
                new DialogHelper.DataDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, final int whereType, final int whereData) {
                        dialog.dismiss();
                        // The id is read on the main thread because a Realm object belongs to the
                        // thread that loaded it; the background transaction looks the record up
                        // again by this id.
                        final int photoId = media.getId();
                        mRealm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm bgRealm) {
                                Media movedMedia = RealmExtensionFunctionsKt.findMedia(bgRealm, photoId);
                                // For target type 2 the data value is ignored when deciding
                                // whether the photo is already in place: a photo with type 2 and
                                // data 5 moved to type 2 and data 0 counts as already there, while
                                // type 0 and data 3 moved to type 0 and data 4 does not.
                                boolean isModeNormal = whereType == 2;
                                List<Media> pics = RealmExtensionFunctionsKt
                                        .findAllPhotos(bgRealm, mChildId, whereType, whereData);

                                boolean isFileStored = false;
                                if (movedMedia.getType() != whereType
                                        || (!isModeNormal && movedMedia.getData() != whereData)) {
                                    for (Media pic : pics) {
                                        if (pic.equalsFiles(movedMedia)) {
                                            isFileStored = true;
                                            break;
                                        }
                                    }
                                } else {
                                    //movedMedia находится здесь, выйти и не закрываться
                                    return;
                                }

                                if (!isFileStored) {
                                    movedMedia.setType(whereType);
                                    movedMedia.setData(whereData);
                                } else {
                                    movedMedia.deleteFromRealm();
                                }
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                // Sent after any successful commit, including the case where the
                                // transaction returned early without changing anything.
                                EventBus.getDefault().post(new MovePhotoEvent(type, data,
                                        position, whereType, whereData));
                                Toast.makeText(AlbumActivity.this,
                                        getString(R.string.move_success), Toast.LENGTH_SHORT).show();
                            }
                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                Toast.makeText(AlbumActivity.this,
                                        getString(R.string.move_error), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }
        );
    }

    private void deletePhoto(final int type, final int data, final int position, final Media media) {
        // The id is taken on the main thread so the background transaction can find its own copy;
        // a record already gone is skipped without error.
        final int id = media.getId();
        mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                Media deletedMedia = RealmExtensionFunctionsKt.findMedia(bgRealm, id);
                if (deletedMedia != null) {
                    deletedMedia.deleteFromRealm();
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // The event carries the original main-thread media object together with its type,
                // data and position.
                EventBus.getDefault().post(new DeletePhotoEvent(type, data,
                        position, media));
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Toast.makeText(getActivity(), getString(R.string.delete_photo_error), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Перемещение альбома
     *
     * @param type     - искомый тип
     * @param data     - искомое поле данных
     * @param position - позиция перемещаемого альбома
     * @param label    - метка
     */
    private void moveAlbum(final int type, final int data, final int position, final String label) {
        // The dialog preselects the album's current type; on confirmation every photo of the album
        // is moved in a single transaction.
        DialogHelper.showDataRequest(
                getActivity(),
                getString(R.string.album_request_info),
                getString(R.string.yes),
                getString(R.string.no),
                0,
                DateHelper.Companion.calcAgeYears(mChild.getDatebirth()),
                0,
                DateHelper.Companion.calcAgeMonths(mChild.getDatebirth()),
                type,
                new DialogHelper.DataDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog,
                                           final int whereType, final int whereData) {
                        dialog.dismiss();
                        mRealm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm bgRealm) {

                                // The photos to move and the photos already at the target are both
                                // fetched before any change; for example, moving type 0 data 2 to
                                // type 0 data 5 deletes each photo whose file already exists under
                                // data 5 and retags the rest with data 5.
                                RealmResults<Media> movedMedias =
                                        RealmExtensionFunctionsKt
                                                .findAllPhotos(bgRealm, mChildId, type, data);
                                List<Media> pics =
                                        RealmExtensionFunctionsKt
                                                .findAllPhotos(bgRealm, mChildId,
                                                        whereType, whereData);

                                boolean isModeNormal = whereType == 2;

                                for (Media movedMedia : movedMedias) {

                                    // Photos already at the target are left untouched; for target
                                    // type 2 any data value counts as already there.
                                    if (movedMedia.getType() == whereType
                                            && (movedMedia.getData() == whereData || isModeNormal)) {
                                        continue;
                                    }
                                    boolean isFileStored = false;
                                    for (Media pic : pics) {
                                        if (pic.equalsFiles(movedMedia)) {
                                            isFileStored = true;
                                            break;
                                        }
                                    }
                                    if (!isFileStored) {
                                        movedMedia.setType(whereType);
                                        movedMedia.setData(whereData);
                                    } else {
                                        movedMedia.deleteFromRealm();
                                    }
                                }
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                EventBus.getDefault().post(new MoveAlbumEvent(type, data,
                                        position, whereType, whereData));
                                Toast.makeText(getActivity(), getString(R.string.move_success), Toast.LENGTH_SHORT).show();
                            }
                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                Toast.makeText(getActivity(), getString(R.string.move_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }
        );
    }

    private void deleteAlbum(final int type, final int data, final int position, String label) {
        // Asks for confirmation first; a positive answer deletes every record of this child with
        // the album's type and data in one transaction.
        DialogHelper.showQuestion(
                this,
                getString(R.string.profile_dialog_delete_title),
                getString(R.string.yes),
                getString(R.string.no),
                new DialogHelper.QuestionDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        mRealm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm bgRealm) {
                                RealmExtensionFunctionsKt
                                        .findAllPhotos(bgRealm, mChildId, type, data)
                                        .deleteAllFromRealm();
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                EventBus.getDefault().post(new DeleteAlbumEvent(type, data,
                                        position));
                            }
                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                Toast.makeText(getActivity(), getString(R.string.album_delete_error), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * With visible true the delete, move and counter views appear and the counter shows the given
     * number; otherwise they are hidden and the counter is reset to 0.
     */
    private void showHideFabActions(boolean visible, int counter) {
        if (visible) {
            show(mFabDelete);
            show(mFabMove);
            show(mCounter);

            mCounter.setText(String.valueOf(counter));
        } else {
            hide(mFabDelete);
            hide(mFabMove);
            hide(mCounter);

            mCounter.setText("0");
        }
    }

    private void show(View view) {
        // The card is made visible first because isShown is false for any view whose parent is
        // hidden; the fade-in then plays only for a view that was not already on screen.
        mFabCard.setVisibility(View.VISIBLE);
        if (!view.isShown()) {
            view.startAnimation(mAnimationShow);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hide(View view) {

        // A view whose card is already hidden reports isShown false and keeps its own visibility;
        // the card goes away only once back and delete are both GONE, and move and the counter
        // always change together with delete.
        if (view.isShown()) {
            view.startAnimation(mAnimationHide);
            view.setVisibility(View.GONE);
        }
        if (mFabBack.getVisibility() == View.GONE && mFabDelete.getVisibility() == View.GONE) {
            mFabCard.setVisibility(View.GONE);
        }
    }

    /**
     * Переключение режима выбора
     *
     * @param type - искомый тип
     * @param data - искомое поле данных
     */
    private void turnOnOffSelectMode(final int type, final int data, int position, Media item) {
        // Flips the mode for this type, tells subscribers the new state with the long-pressed
        // item, and shows the action buttons with a counter of 1 when the mode turns on.
        mIsSelectedModes[type] = !mIsSelectedModes[type];
        EventBus.getDefault().post(new SelectModeStatusEvent(type, data,
                position, item, mIsSelectedModes[type]));

        showHideFabActions(mIsSelectedModes[type], 1);
    }

    /**
     * Gives anonymous listeners a short way to reach this activity, where a bare this would mean
     * the listener itself.
     */
    private Activity getActivity() {
        return this;
    }
}
