/*
 * Main screen that lists the child profiles stored in Realm and offers a floating menu to add a
 * child, vocabulary, audio, photo or video. Each resume, and each UpdateChildrenMessage on the
 * event bus, reloads all children and builds a fresh adapter, whose rows open, edit, archive or
 * delete a profile. Deleting runs in steps: a background transaction removes the Child row, its
 * success posts DeleteProfileMessage, and onDelete then clears the child's media, audio (with its
 * files) and vocabulary in three more transactions. Camera capture keeps the target file Uri in
 * savedUri. When the capture returns, onActivityResult asks which child and which age period the
 * result belongs to, then saves it as Media rows.
 */
package com.alsarex.lovely.kids.album.activities;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alsarex.common.FileUtils;
import com.alsarex.common.PermissionsExtensionsKt;
import com.alsarex.common.SystemHelper;
import com.alsarex.lovely.kids.album.R;
import com.alsarex.lovely.kids.album.dialogs.BottomSheetDialog;
import com.alsarex.lovely.kids.album.dialogs.DialogHelper;
import com.alsarex.lovely.kids.album.helpers.DateHelper;
import com.alsarex.lovely.kids.album.helpers.ExtensionFuntionsKt;
import com.alsarex.lovely.kids.album.helpers.RealmExtensionFunctionsKt;
import com.alsarex.lovely.kids.album.messages.ChangeAlbumItemEvent;
import com.alsarex.lovely.kids.album.messages.DeleteProfileMessage;
import com.alsarex.lovely.kids.album.messages.UpdateChildrenMessage;
import com.alsarex.lovely.kids.album.models.Audio;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Media;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Extra keys for the activities started here; INTENT_CHILD_ID and INTENT_FIELD_CHILD_ID share
     * the key "childId", so the edit and archive screens read the same name.
     */
    private static final String INTENT_EDIT_MODE = "editMode";
    private static final String INTENT_CHILD_ID = "childId";
    private static final String INTENT_ID = "id";
    private static final String INTENT_IS_PROFILE = "isProfile";
    private static final String INTENT_FIELD_CHILD_ID = "childId";
    private static final String INTENT_FAST_CREATE = "fast";
    /**
     * Permission request codes; onRequestPermissionsResult tells a photo retry (102) from a video
     * retry (103) by these values alone.
     */
    private static final int REQUEST_CODE_PERMISSION_STORAGE = 101;
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 102;
    private static final int REQUEST_CODE_PERMISSION_CAMERA_VIDEO = 103;
    /**
     * The only request code onActivityResult handles, used for both photo and video capture.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    /**
     * Children from the last loadData; the adapter reads the same list, and the camera flow offers
     * it as the choice of child.
     */
    private List<Child> mChildren;
    /**
     * Opened in onResume, or in onUpdate if an event arrives first, and closed in onDestroy; every
     * async transaction here is started on it from the main thread.
     */
    private Realm mRealm;
    public RecyclerView mChildrenRecyclerView;
    private ChildListAdapter mAdapter;
    @BindView(R.id.toolbar) Toolbar toolbar;
    public FloatingActionButton mFloatingActionButtonAdd;
    @BindView(R.id.emptyLayout) public RelativeLayout emptyLayout;
    @BindView(R.id.fabAddChild) public FloatingActionButton mFloatingActionButtonAddChild;
    @BindView(R.id.fabAddVocabulary) public FloatingActionButton mFloatingActionButtonAddVocabulary;
    @BindView(R.id.fabAddAudio) public FloatingActionButton mFloatingActionButtonAddAudio;
    @BindView(R.id.fabAddPhoto) public FloatingActionButton mFloatingActionButtonAddPhoto;
    @BindView(R.id.fabAddVideo) public FloatingActionButton mFloatingActionButtonAddVideo;
    @BindView(R.id.fabArchive) FloatingActionButton mFabArchive;
    @BindView(R.id.fabMenuBackground) public FrameLayout mMenuBackground;
    /**
     * True while the sub-buttons and dimmed background are shown; the main button, background taps
     * and Back all check it to choose between closing the menu and their normal action.
     */
    private boolean isFabOpen = false;
    private Animation mAnimBackgroundFabMenuShow;
    private Animation mAnimBackgroundFabMenuHide;
    private Animation mAnimAdd2Close;
    private Animation mAnimClose2Add;
    /**
     * File Uri of the capture target chosen in openCameraActivity, read in onActivityResult when
     * the result intent carries no data Uri.
     */
    private Uri savedUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android refuses window
        // features once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Tapping the main button opens the sub-menu when isFabOpen is false and closes it when
        // true.
        mFloatingActionButtonAdd = findViewById(R.id.fabAddList);
        mFloatingActionButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFabOpen) {
                    hideSubFabs();
                } else {
                    showSubFabs();
                }
            }
        });
        mChildrenRecyclerView = findViewById(R.id.childrenList);
        setSupportActionBar(toolbar);

        // From Lollipop on, the status bar is made translucent so the layout runs under it, and
        // the toolbar gets a top padding equal to the bar's height to keep its content below the
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            toolbar.setPadding(0, SystemHelper.Companion.getStatusBarHeight(this), 0, 0);
        }

        // Storage permission is checked once the screen is created; initFab must run after
        // ButterKnife.bind because it sets a listener on the bound mMenuBackground.
        PermissionsExtensionsKt.isStoragePermissionGranted(this, REQUEST_CODE_PERMISSION_STORAGE);
        initFab();
        // Registered for the activity's whole life, so a profile deleted on the child page (posted
        // while this screen is stopped behind it) still gets its records cleaned up here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            toolbar.setPadding(0, SystemHelper.Companion.getStatusBarHeight(this), 0, 0);
        }

        // One Realm instance, opened on the first resume and closed in onDestroy.
        if (mRealm == null || mRealm.isClosed()) mRealm = Realm.getDefaultInstance();
        // Reloads from Realm on every resume, so children added or edited on other screens show up
        // on return.
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open sub-menu first; only a press with the menu already closed finishes
        // the activity.
        if(this.isFabOpen) {
            hideSubFabs();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate and the Realm opened in onResume; after this the
        // event bus delivers nothing more to this activity.
        EventBus.getDefault().unregister(this);
        if (mRealm != null && !mRealm.isClosed())
            mRealm.close();
    }

    @Subscribe
    public void onUpdate(UpdateChildrenMessage message) {
        // An event can arrive after onCreate registered but before the first onResume opened the
        // Realm, so the Realm is opened here when still null.
        if (this.mRealm == null) {
            this.mRealm = Realm.getDefaultInstance();
        }
        this.loadData();
    }

    /**
     * Linear search of the adapter's list by child id; gives -1 when there is no adapter or list,
     * or no match. With ids 4, 7 and 9 in that order, getPosition(7) returns 1.
     */
    private int getPosition(int id) {
        if (this.mAdapter == null || this.mAdapter.mChildrenList == null)
            return -1;
        for (int i = 0; i < this.mAdapter.mChildrenList.size(); i++) {
            if (this.mAdapter.mChildrenList.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Subscribe
    public void onDelete(final DeleteProfileMessage message) {
        // The list is refreshed first. The child's related rows are then removed in three separate
        // async transactions, so one that fails, with a toast, neither stops nor rolls back the
        // others.
        this.loadData();
        // remove all medias of child profile
        this.mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // findAllPhotos with only the child id selects that child's Media rows, which are
                // removed from Realm inside the background transaction.
                RealmResults<Media> photos = RealmExtensionFunctionsKt.findAllPhotos(realm,
                        message.getId());
                photos.deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "Medias deleted");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                // All three steps show the same delete-error toast, so the message does not say
                // which kind of record failed.
                Toast.makeText(MainActivity.this, getString(R.string.profile_delete_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
        // end remove all medias of child profile
        // remove all audio files of child profile
        this.mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<Audio> audios = RealmExtensionFunctionsKt.findAllAudios(realm,
                        message.getId());
                // A failure deleting any one file is only logged, and the loop goes on with the
                // other files. The Realm rows are still deleted below.
                for (Audio audio : audios) {
                    try {
                        audio.deleteFile(MainActivity.this);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
                }
                // The rows are deleted only after the loop, because each Audio row is needed to
                // reach its file.
                audios.deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "Audio deleted");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Toast.makeText(MainActivity.this, getString(R.string.profile_delete_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
        // end remove all audio files of child profile
        // remove all vocabulary records of child profile
        this.mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Vocabulary rows are removed directly, with no file step.
                RealmExtensionFunctionsKt.findAllVocabularies(realm,
                        message.getId()).deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "Vocabularies deleted");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Toast.makeText(MainActivity.this, getString(R.string.profile_delete_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
        // end remove all vocabulary records of child profile
    }

    public void loadData() {
        // findAllChildren gives the current children; the adapter and layout manager are then
        // replaced on every load rather than updated.
        mChildren = RealmExtensionFunctionsKt.findAllChildren(mRealm);
        setupRecyclerView();
        // The adapter's constructor has already set the empty state from the list it received;
        // this sets it again from mChildren.
        if (mChildren != null && mChildren.size() <= 0) {
            updateEmptyLayout(true);
        } else {
            updateEmptyLayout(false);
        }
    }

    private void setupRecyclerView() {
        // A new LinearLayoutManager and adapter are set on each call, so the RecyclerView always
        // draws from the list just loaded.
        mChildrenRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChildListAdapter(mChildren);
        mChildrenRecyclerView.setAdapter(mAdapter);
    }

    @OnClick(R.id.fabAddList)
    public void onClickFabAdd(View view) {
        Intent intentAdd = new Intent();
        intentAdd.setClass(getApplication(), AddActivity.class);
        startActivity(intentAdd);
    }

    @OnClick(R.id.fabAddChild)
    public void onClickFabAddChild(View view) {
        // The sub-menu is closed before leaving so it is not still open on return; the other
        // sub-button handlers do the same.
        this.hideSubFabs();
        Intent intentAdd = new Intent();
        intentAdd.setClass(getApplication(), AddActivity.class);
        startActivity(intentAdd);
    }

    @OnClick(R.id.fabArchive)
    public void onClickFabArchive(View view) {
        // Opens the general archive with no extras, unlike archiveProfile, which passes one
        // child's id.
        openArchiveActivity();
    }

    @OnClick(R.id.fabAddVocabulary)
    public void onClickFabAddVocabulary(View view) {
        this.hideSubFabs();
        openAddVocabularyActivity();
    }

    @OnClick(R.id.fabAddAudio)
    public void onClickFabAddAudio(View view) {
        this.hideSubFabs();
        openAddAudioActivity();
    }

    @OnClick(R.id.fabAddPhoto)
    public void onClickFabAddPhoto(View view) {
        this.hideSubFabs();
        // Photo and video share openCameraActivity, which checks camera permission and picks the
        // capture action from this string.
        openCameraActivity("photo");
    }

    @OnClick(R.id.fabAddVideo)
    public void onClickFabAddVideo(View view) {
        this.hideSubFabs();
        openCameraActivity("video");
    }

    private void initFab() {
        // The four animations are loaded once here and reused by every show and hide of the menu.
        mAnimAdd2Close = AnimationUtils.loadAnimation(getApplication(), R.anim.add_to_close);
        mAnimClose2Add = AnimationUtils.loadAnimation(getApplication(), R.anim.close_to_add);
        mAnimBackgroundFabMenuShow = AnimationUtils.loadAnimation(getApplication(),
                R.anim.transparency_show);
        mAnimBackgroundFabMenuHide = AnimationUtils.loadAnimation(getApplication(),
                R.anim.transparency_hide);
        // A tap on the dimmed background behind the menu closes it; while the menu is closed the
        // background is GONE and gets no taps.
        mMenuBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFabOpen){
                    hideSubFabs();
                }
            }
        });
    }

    private void showSubFabs() {
        // The flag is set first. The main button then swaps its add icon for a white close icon
        // with its animation, and the background fades in and becomes visible.
        this.isFabOpen = true;
        mFloatingActionButtonAddVideo.show();
        mFloatingActionButtonAddPhoto.show();
        mFloatingActionButtonAddAudio.show();
        mFloatingActionButtonAddVocabulary.show();
        mFloatingActionButtonAddChild.show();
        mFloatingActionButtonAdd.startAnimation(mAnimAdd2Close);
        mFloatingActionButtonAdd.setImageResource(R.drawable.ic_close);
        mFloatingActionButtonAdd.setColorFilter(getResources().getColor(R.color.white));
        mMenuBackground.startAnimation(mAnimBackgroundFabMenuShow);
        mMenuBackground.setVisibility(View.VISIBLE);
    }

    private void hideSubFabs() {
        // Mirrors showSubFabs: the flag is cleared, the five sub-buttons hidden and the add icon
        // restored, and the background is set GONE so it stops catching taps.
        this.isFabOpen = false;
        mFloatingActionButtonAddVideo.hide();
        mFloatingActionButtonAddPhoto.hide();
        mFloatingActionButtonAddAudio.hide();
        mFloatingActionButtonAddVocabulary.hide();
        mFloatingActionButtonAddChild.hide();
        mFloatingActionButtonAdd.startAnimation(mAnimClose2Add);
        mFloatingActionButtonAdd.setImageResource(R.drawable.ic_add_black_24dp);
        mFloatingActionButtonAdd.setColorFilter(getResources().getColor(R.color.white));
        mMenuBackground.startAnimation(mAnimBackgroundFabMenuHide);
        mMenuBackground.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Matched items open their screen; for every item, matched or not, the return value comes
        // from super.
        switch (id) {
            case R.id.action_archive:
                openArchiveActivity();
                break;
            case R.id.action_about:
                openAboutActivity();
                break;
            case R.id.action_settings:
                goToSettings();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void goToSettings() {
        Intent intentSettings = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(intentSettings);
    }

    private void openChildInfo(Child child) {
        Intent intentShow = new Intent(MainActivity.this, ShowActivity.class);
        // ShowActivity receives the child's id under the "id" key, not the "childId" key used by
        // the edit and archive screens.
        intentShow.putExtra(INTENT_ID, child.getId());
        startActivity(intentShow);
    }

    private void updateInfo() {
        // True when there is no list or it is empty.
        updateEmptyLayout(mChildren == null || mChildren.size() <= 0);
    }

    private void updateEmptyLayout(boolean show) {
        // The list stays visible in both states; only the empty message and the main and archive
        // buttons switch, with the buttons hidden while the message shows.
        this.mChildrenRecyclerView.setVisibility(View.VISIBLE);
        if (show) {
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.mFloatingActionButtonAdd.setVisibility(View.GONE);
            this.mFabArchive.setVisibility(View.GONE);
            this.mChildrenRecyclerView.requestLayout();
            this.emptyLayout.invalidate();
        } else {
            this.emptyLayout.setVisibility(View.GONE);
            this.mFloatingActionButtonAdd.setVisibility(View.VISIBLE);
            this.mFabArchive.setVisibility(View.VISIBLE);
            this.mChildrenRecyclerView.requestLayout();
            this.emptyLayout.invalidate();
        }
        this.mFloatingActionButtonAdd.requestLayout();
        this.emptyLayout.requestLayout();
    }

    private void openArchiveActivity() {
        Intent intentArchive = new Intent(MainActivity.this, ArchiveActivity.class);
        startActivity(intentArchive);
    }

    private void openAboutActivity() {
        Intent intentAbout = new Intent(MainActivity.this, AboutActivity.class);
        startActivity(intentAbout);
    }

    private void openAddVocabularyActivity() {
        Intent intentAdd = new Intent(MainActivity.this, AddEditVocabularyActivity.class);
        intentAdd.putExtra(INTENT_FAST_CREATE, true);
        startActivity(intentAdd);
    }

    private void openAddAudioActivity() {
        Intent intentAudio = new Intent(MainActivity.this, AddEditAudioActivity.class);
        // Both quick-add screens get the "fast" flag set to true and no child id.
        intentAudio.putExtra(INTENT_FAST_CREATE, true);
        startActivity(intentAudio);
    }

    /* Adapter class */
    public class ChildListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The list given at construction, or a new empty ArrayList when that was null; getItem
         * reads it by position and getPosition searches it by id.
         */
        private List<Child> mChildrenList;
        /**
         * The only view type: getItemViewType returns it for every position, so onCreateViewHolder
         * ignores viewType.
         */
        private static final int TYPE_ITEM = 0;

        ChildListAdapter(List<Child> children) {
            if (children != null)
                this.mChildrenList = children;
            else
                this.mChildrenList = new ArrayList<>();
            // As an inner class, the adapter calls the activity's updateEmptyLayout directly, so
            // the empty state is set as soon as the adapter is built.
            updateEmptyLayout((mChildrenList.size() <= 0));
        }

        @Override
        public int getItemCount() {
            return mChildrenList.size();
        }

        private Child getItem(int position) {
            return mChildrenList.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_child, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final Child child = getItem(position);
            // FileUtils turns the avatar value into a path, and the file is decoded on each bind;
            // decodeFile gives null for a file it cannot read, which leaves the image empty.
            File file = new File(FileUtils.Companion.getMediaPath(getApplicationContext(), child.getAvatar()));
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            itemViewHolder.childPhotoView.setImageBitmap(bitmap);
            itemViewHolder.childPhotoView.setBorderWidth(9);
            // getGender true draws a light blue border and false a light pink one; the border
            // width is 9 pixels.
            itemViewHolder.childPhotoView.setBorderColor((child.getGender()) ? getResources().getColor(R.color.light_blue) : getResources().getColor(R.color.light_pink));
            // A tap opens this child's page; the listener captures this child, so a recycled
            // holder gets a new listener on each bind.
            itemViewHolder.childPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChildInfo(child);
                }
            });
            itemViewHolder.childPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Positions 0, 1 and 2 stand for edit, delete and archive; the switch below
                    // maps the chosen item's position back to its action, and any other value
                    // shows a menu-error toast.
                    List<com.alsarex.lovely.kids.album.dialogs.MenuItem> items = new ArrayList<>();
                    items.add(new com.alsarex.lovely.kids.album.dialogs.MenuItem(R.drawable.ic_edit_black_24dp, R.color.gray, getString(R.string.profile_edit), R.color.gray, 0));
                    items.add(new com.alsarex.lovely.kids.album.dialogs.MenuItem(R.drawable.ic_delete_black_24dp, R.color.normal_red, getString(R.string.profile_delete), R.color.normal_red, 1));
                    items.add(new com.alsarex.lovely.kids.album.dialogs.MenuItem(R.drawable.ic_archive_black_24dp, R.color.gray, getString(R.string.action_archive), R.color.gray, 2));
                    BottomSheetDialog.with(getSupportFragmentManager())
                            .setOnSelected(new BottomSheetDialog.OnMenuSelected() {
                                @Override
                                public void onSelected(com.alsarex.lovely.kids.album.dialogs.MenuItem menuItem) {
                                    switch (menuItem.getPosition()) {
                                        case 0:
                                            editProfile(child);
                                            break;
                                        case 1:
                                            // Passes the position this row had when it was bound.
                                            removeProfile(position, child);
                                            break;
                                        case 2:
                                            archiveProfile(child);
                                            break;
                                        default:
                                            Toast.makeText(MainActivity.this, getString(R.string.menu_error), Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            })
                            .setItems(items)
                            .show();
                    // Returning true consumes the long press, so it does not also count as a
                    // click.
                    return true;
                }
            });
            // calcAge works from the birth date, and getAge turns that result into display text
            // using this activity's resources.
            String ageStr = ExtensionFuntionsKt.getAge(DateHelper.Companion.calcAge(child.getDatebirth()), MainActivity.this);
            itemViewHolder.childTextView.setText(child.getName());
            itemViewHolder.childYearsOldTextView.setText(ageStr);
        }

        /**
         * Only notifies the RecyclerView, on the UI thread; mChildrenList must already have lost
         * the item, or the count and the notice disagree.
         */
        public void removeItem(int position) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(position);
                }
            });
        }

        /**
         * Only notifies the RecyclerView, on the UI thread; mChildrenList must already hold the
         * item at this position.
         */
        public void restoreItem(int position) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemInserted(position);
                }
            });
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        /* Holder class */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Filled in the constructor by ButterKnife.bind, which uses the matching _ViewBinding
             * class to look up each view in the row by id.
             */
            @BindView(R.id.childName) TextView childTextView;
            @BindView(R.id.childYearsOld) TextView childYearsOldTextView;
            @BindView(R.id.childPhoto) CircleImageView childPhotoView;
            ItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
    /* End Adapter class */

    private void editProfile(Child child) {
        // AddActivity opens in edit mode for this child; opened without these extras, the same
        // screen adds a new child.
        Intent intentAdd = new Intent();
        intentAdd.setClass(getApplication(), AddActivity.class);
        intentAdd.putExtra(INTENT_EDIT_MODE, true);
        intentAdd.putExtra(INTENT_CHILD_ID, child.getId());
        startActivity(intentAdd);
    }

    private void removeProfile(int position, final Child child) {
        // Nothing is deleted until the user confirms; No only dismisses the dialog.
        DialogHelper.showQuestion(this, getString(R.string.profile_dialog_delete_title),
                getString(R.string.yes), getString(R.string.no), new DialogHelper.QuestionDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        // delete child from realm
                        final int id = child.getId();
                        // The id is copied to an int first because the managed Child belongs to
                        // the UI thread's Realm and cannot be read on the transaction's background
                        // thread; the row is looked up again there and skipped if already gone.
                        mRealm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                Child reChild = RealmExtensionFunctionsKt.findChild(realm, id);
                                if (reChild != null) {
                                    reChild.deleteFromRealm();
                                }
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                // The message is posted only after the Child row is gone; onDelete
                                // in this activity then reloads the list and removes the child's
                                // media, audio and vocabulary.
                                EventBus.getDefault().post(new DeleteProfileMessage(id));
                            }
                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                Toast.makeText(MainActivity.this, getString(R.string.profile_delete_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void archiveProfile(Child child) {
        // The archive screen gets this child's id and isProfile set to true, unlike the menu's
        // archive action, which sends neither.
        Intent intentArchive = new Intent();
        intentArchive.setClass(MainActivity.this, ArchiveActivity.class);
        intentArchive.putExtra(INTENT_FIELD_CHILD_ID, child.getId());
        intentArchive.putExtra(INTENT_IS_PROFILE, true);
        startActivity(intentArchive);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        // REQUEST_CODE_CAMERA is 1, so the requestCode - 1 passed below is always 0.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAMERA) { // camera result
            // A successful capture first asks which child it belongs to, offering the children
            // last loaded into mChildren.
            DialogHelper.showChildRequest(this, getString(R.string.dialog_child_request_title),
                    getString(R.string.yes), getString(R.string.no), mChildren, new DialogHelper.ChildDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog, final Child child) {
                            dialog.dismiss();
                            // The period dialog then gets 0 and the child's age in years, then 0
                            // and the age in months, all from the birth date, plus requestCode -
                            // 1; its positive callback returns the chosen type and data.
                            DialogHelper.showDataRequest(MainActivity.this, getString(R.string.albums_enter_type_title),
                                    getString(R.string.yes), getString(R.string.no), 0, DateHelper.Companion.calcAgeYears(child.getDatebirth()),
                                    0, DateHelper.Companion.calcAgeMonths(child.getDatebirth()), (requestCode - 1), new DialogHelper.DataDialogListener() {
                                        @Override
                                        public void onPositive(DialogInterface dialog, final int type, final int data) {
                                            dialog.dismiss();
                                            final List<Uri> selectedImages = new ArrayList<>();
                                            // A data Uri means the capturing app returned the
                                            // location itself; without one, the file Uri kept in
                                            // savedUri, whose content Uri was passed as
                                            // EXTRA_OUTPUT, is used.
                                            if (intent != null && intent.getData() != null) {
                                                if (intent.getData().getPath().startsWith("file:///")) {
                                                    selectedImages.add(Uri.fromFile(new File(intent.getData().getPath())));
                                                } else {
                                                    String videoPath = getSelectedVideo(intent.getData());
                                                    // A clip whose file path can't be found is not added.
                                                    if (videoPath == null) {
                                                        Toast.makeText(MainActivity.this, getString(R.string.photos_add_error),
                                                                Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    selectedImages.add(Uri.fromFile(new File(videoPath)));
                                                }
                                            } else { // It's camera
                                                selectedImages.add(savedUri);
                                            }
                                            // Each branch that reaches here has added one Uri,
                                            // which is stored for the chosen child with the type
                                            // and data from the period dialog.
                                            saveSelectedImages(type, selectedImages, data, child.getId());
                                        }

                                        @Override
                                        public void onNegative(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        } else
            super.onActivityResult(requestCode, resultCode, intent);
    }

    public void saveSelectedImages(final int type, final List<Uri> selectedImages,
                                   final int data, final int childId) {
        // A missing Realm or a negative child id saves nothing and shows the error toast.
        if (this.mRealm != null && childId >= 0) {
            this.mRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Loads this child's existing Media with the same type and data; each new Uri
                    // is compared by its string form against their file values.
                    List<Media> allPhotos = RealmExtensionFunctionsKt.findAllPhotos(realm, childId, type, data);
                    for (Uri uri :
                            selectedImages) {
                        boolean isFind = false;
                        for (Media photo :
                                allPhotos) {
                            if (photo.getFile().equals(uri.toString()) && photo.getData() == data) {
                                isFind = true;
                                break;
                            }
                        }
                        if (!isFind) {
                            // The primary key comes from findMediaNextIndex, read inside this same
                            // transaction.
                            Media media = realm.createObject(Media.class,
                                    RealmExtensionFunctionsKt.findMediaNextIndex(realm));
                            media.setChildId(childId);
                            media.setFile(uri.toString());
                            media.setType(type);
                            media.setData(data);
                        }
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // Posted on success to tell subscribers which media type changed; the toast
                    // reports the save.
                    EventBus.getDefault().post(new ChangeAlbumItemEvent(type));
                    Toast.makeText(MainActivity.this, getString(R.string.photos_add_success),
                            Toast.LENGTH_SHORT).show();
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    Toast.makeText(MainActivity.this, getString(R.string.photos_add_error),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.photos_add_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row, or gives null when the query finds no
     * row.
     */
    private String getFilePathFromContentUri(Uri selectedVideoUri, ContentResolver contentResolver) {
        String filePath = null;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
        // Only the DATA column is requested; when the resolver returns no cursor, the method
        // returns null at once.
        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
        if (cursor == null) return null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    private String getSelectedVideo(Uri selectedVideoUri) {
        String selectedVideoPath;
        ContentResolver contentResolver = getContentResolver();
        String scheme = selectedVideoUri.getScheme();
        // file Uris, and content Uris from the org.openintents.filemanager authority, carry the
        // path directly; other content Uris are looked up in MediaStore, and any other scheme
        // gives null, which the caller reports as an error.
        if (scheme.equals("file")
                || (scheme.equals("content")
                && selectedVideoUri.getEncodedAuthority().equals("org.openintents.filemanager"))) {
            selectedVideoPath = selectedVideoUri.getPath();
            // Strips the mimetype prefix and one type segment: "/mimetype/video/storage/a.mp4"
            // becomes "video/storage/a.mp4", then from its first slash "/storage/a.mp4".
            if (selectedVideoPath.startsWith("/mimetype/")) {
                selectedVideoPath = selectedVideoPath.substring("/mimetype/".length());
                selectedVideoPath = selectedVideoPath.substring(selectedVideoPath.indexOf("/"));
            }
        } else if (scheme.equals("content")) {
                selectedVideoPath = getFilePathFromContentUri(selectedVideoUri, contentResolver);
        } else {
            selectedVideoPath = null;
        }
        return selectedVideoPath;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the two camera codes are handled; a grant retries the capture for the same kind,
        // and a denial or empty result does nothing.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraActivity("photo");
                }
                break;
            case REQUEST_CODE_PERMISSION_CAMERA_VIDEO:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraActivity("video");
                }
                break;
        }
    }

    private void openCameraActivity(String type) {
        // The request code carries the kind, so a later grant retries with the same type; when
        // permission is missing, nothing starts here.
        boolean permission = PermissionsExtensionsKt.isCameraPermissionGranted(this,
                (type.equals("video"))
                        ? REQUEST_CODE_PERMISSION_CAMERA_VIDEO : REQUEST_CODE_PERMISSION_CAMERA);
        if (permission) {
            Intent cameraIntent;
            String ext;
            String prefix;
            if (type.equals("video")) {
                cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                prefix = "LovelyKidsAlbumVideo_";
                ext = ".mp4";
            } else {
                cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                prefix = "LovelyKidsAlbumPhoto_";
                ext = ".jpg";
            }
            // Determine Uri of camera image to save.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(new Date());
            // The file name is the prefix, the local time as yyyyMMdd_HHmmss and the extension,
            // placed in the public DCIM directory.
            String imageFileName = prefix + timeStamp + ext;
            String storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath() + "/" + imageFileName;
            File newImage = new File(storePath);
            // The plain file Uri is kept for onActivityResult, while the camera app gets a
            // FileProvider content Uri for the same file under this package's file_provider
            // authority.
            savedUri = Uri.fromFile(newImage);
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),
                    getPackageName() + ".file_provider", newImage);
            List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager()
                    .queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Read and write access to the content Uri is granted to every activity that can
            // handle the capture intent, since which camera app the user picks is not known in
            // advance.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getApplicationContext().grantUriPermission(packageName, contentUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Set it as an EXTRA with Intent.
            if (!cameraIntent.getAction().equals(MediaStore.ACTION_VIDEO_CAPTURE)) {
                // Only photo capture gets EXTRA_OUTPUT; a video result comes back as a data Uri,
                // which onActivityResult resolves through getSelectedVideo.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            }
            startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
        }
    }
}
