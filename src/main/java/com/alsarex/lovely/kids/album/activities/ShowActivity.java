/*
 * Shows one child's profile screen: a header with the child's name and avatar, whose colours tint
 * the collapsing toolbar, above three short lists of photos, vocabulary words and audio recordings
 * read from Realm. onCreate and onResume look up the child from the "id" intent extra. Once
 * storage permission is held, init makes sure the media folders exist and builds the three lists.
 * Other screens ask for refreshes through EventBus messages, which this screen receives only
 * between onStart and onStop. Word edits and deletions run in asynchronous Realm transactions
 * whose callbacks refresh the adapters, and a deleted word can be restored from an undo snackbar.
 * One MediaPlayer and the mNowPlayingAudio field are shared by the audio rows, so only one
 * recording plays at a time and only its row shows the stop icon.
 */
package com.alsarex.lovely.kids.album.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.alsarex.common.FileUtils;
import com.alsarex.common.PermissionsExtensionsKt;
import com.alsarex.lovely.kids.album.DynamicImageView;
import com.alsarex.lovely.kids.album.R;
import com.alsarex.lovely.kids.album.dialogs.BottomSheetDialog;
import com.alsarex.lovely.kids.album.dialogs.DialogHelper;
import com.alsarex.lovely.kids.album.dialogs.MenuItem;
import com.alsarex.lovely.kids.album.helpers.DateHelper;
import com.alsarex.lovely.kids.album.helpers.DirHelper;
import com.alsarex.lovely.kids.album.helpers.ExtensionFuntionsKt;
import com.alsarex.lovely.kids.album.helpers.RealmExtensionFunctionsKt;
import com.alsarex.lovely.kids.album.messages.ChangeAlbumItemEvent;
import com.alsarex.lovely.kids.album.messages.DeleteProfileMessage;
import com.alsarex.lovely.kids.album.messages.UpdateChildrenMessage;
import com.alsarex.lovely.kids.album.models.Audio;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Media;
import com.alsarex.lovely.kids.album.models.Vocabulary;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

public class ShowActivity extends AppCompatActivity {

    @BindView(R.id.pictureShowFull)
    ImageButton buttonShowPhotos;
    @BindView(R.id.pictureAdd)
    ImageButton buttonAddPhoto;
    @BindView(R.id.vocabularyAdd)
    ImageButton buttonAddVocabulary;
    @BindView(R.id.vocabularyShowVocabulary)
    ImageButton buttonShowVocabulary;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.avatarpic)
    DynamicImageView picLayout;

    @BindView(R.id.mainLayoutShow)
    CoordinatorLayout mCoordinatorLayout;


    /**
     * The child's Realm id, taken from the "id" extra, or -1 when that extra is missing. It keys
     * every query and is passed to the album, preview, archive, vocabulary and audio screens.
     */
    private int childId;
    /**
     * Realm instance used on the UI thread for queries and to start the asynchronous transactions.
     * Each transaction body works on its own bgRealm instead.
     */
    private Realm mRealm;
    /**
     * The child found by childId. init skips the header when this is null.
     */
    private Child mChild;
    private PicturesAdapter mPicsAdapter;
    private RecyclerView.LayoutManager mPicsLayoutManager;

    /**
     * Extra keys put on the intents sent to the album and archive screens.
     */
    private static final String INTENT_IS_ADD = "isAdd";
    private static final String INTENT_CHILD_ID = "childId";
    private static final String INTENT_IS_PROFILE = "isProfile";

    /**
     * Request code passed with the storage permission check. onRequestPermissionsResult matches it
     * and then calls init. It differs from REQUEST_CODE_ADD_AUDIO (101), so the two kinds of
     * result stay apart.
     */
    private static final int REQUEST_CODE_PERMISSION_STORAGE_INIT = 102;

    @BindView(R.id.picsRecyclerView)
    RecyclerView mPicturesRecyclerView;
    /**
     * Photo records of the child, read by loadPhotos. PicturesAdapter and updatePhotosInfo both
     * read this field, so it must be assigned before the adapter is built.
     */
    private List<Media> mMedia;

    /**
     * Undo state for the last deleted word: the deleted record's id, its row position and a
     * detached copy of its fields. The delete transaction sets them, and a successful restore
     * resets them to -1, -1 and null.
     */
    private int mDeletedId;
    private int mDeletedPosition;
    private Vocabulary mDeletedVocabulary;
    /**
     * The child's words in sorted order. updateVocabularyInfo reads the full size, even though the
     * adapter shows at most three rows.
     */
    private List<Vocabulary> mVocabularies;
    @BindView(R.id.vocabularyRecyclerView)
    RecyclerView mVocabularyRecyclerView;
    private ShowActivity.VocabularyListAdapter mVocabulariesAdapter;
    @BindView(R.id.emptyVocabularyTextView)
    TextView mEmptyVocabulary;
    @BindView(R.id.emptyPicturesTextView)
    TextView mEmptyPictures;


    /**
     * Extra keys for the audio editor and for the show-all vocabulary and audio screens.
     */
    private static final String INTENT_ID = "id";
    private static final String INTENT_RECORD_ID = "record_id";
    private static final String INTENT_USER_ID = "user_id";
    private static final String INTENT_EDIT_MODE = "editMode";
    /**
     * Request code used by editAudio. onActivityResult compares incoming results against it.
     */
    private static final int REQUEST_CODE_ADD_AUDIO = 101;

    @BindView(R.id.emptyAudioTextView)
    TextView mEmptyAudio;
    @BindView(R.id.audioAdd)
    ImageButton buttonAddAudio;
    @BindView(R.id.audioShowFullAudio)
    ImageButton buttonShowAudio;
    @BindView(R.id.audioRecyclerView)
    RecyclerView mAudioRecyclerView;


    /**
     * The child's recordings in sorted order. updateView searches this list to find a row's
     * position.
     */
    private List<Audio> mAudios;
    private AudiosListAdapter mAudiosAdapter;
    /**
     * The single player. It is null when nothing is playing or after a release.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * The audio whose row shows the stop icon. onBindViewHolder and playRecord compare rows
     * against it with equals.
     */
    private Audio mNowPlayingAudio;
    /**
     * A detached copy of the audio being deleted. It is kept so its file can still be removed
     * after the record is gone.
     */
    private Audio mDeletedAudio;

    private static final String TAG = "ShowActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, because Android refuses them
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show);
        // Binding fills every @BindView field, so it has to follow setContentView, which inflates
        // those views.
        ButterKnife.bind(this);

        // The status-bar colour calls exist only from Lollipop (API 21) onward. Older devices keep
        // the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.BLACK);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setupTransition();

        mRealm = Realm.getDefaultInstance();

        // A missing extra gives -1, and that value is what every later query of this screen uses.
        childId = getIntent().getIntExtra(INTENT_ID, -1);

        mChild = null;
        if (mRealm != null) {
            mChild = RealmExtensionFunctionsKt.findChild(mRealm, childId);
        }


        // If permission is already held, the screen is filled now. Otherwise filling waits until
        // onRequestPermissionsResult receives a grant for this same request code.
        if (PermissionsExtensionsKt.isStoragePermissionGranted(this, REQUEST_CODE_PERMISSION_STORAGE_INIT)) {
            init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the one instance that onCreate opened; onDestroy closes it.
        if (mRealm == null || mRealm.isClosed()) mRealm = Realm.getDefaultInstance();

        // The id and the child are read again on every resume, so a name changed in another screen
        // shows up in both titles.
        childId = getIntent().getIntExtra(INTENT_ID, -1);

        mChild = null;
        if (mRealm != null) {
            mChild = RealmExtensionFunctionsKt.findChild(mRealm, childId);
        }

        // The collapsing toolbar and the action bar each get the title. requestLayout makes the
        // collapsing title measure itself again.
        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setTitle(mChild.getName());
            collapsingToolbarLayout.requestLayout();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mChild.getName());
            collapsingToolbarLayout.requestLayout();
        }

        // When permission is held, init runs on each resume, so the lists are rebuilt from fresh
        // queries after returning from the album, editor and archive screens. On a first launch
        // this run follows the one from onCreate.
        if (PermissionsExtensionsKt.checkStoragePermission(this, REQUEST_CODE_PERMISSION_STORAGE_INIT)) {
            init();
        }
    }

    /**
     * Delivered only while this screen is registered, between onStart and onStop. It reads the
     * child again by the stored childId and repaints the title, the avatar and the scrim colours,
     * in the same way as the header part of init.
     */
    @Subscribe
    public void onUpdateChildren(UpdateChildrenMessage updateChildrenMessage) {

        // Opens a Realm instance if none is held yet, so the lookup below has one.
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }

        if (mRealm != null) {
            mChild = RealmExtensionFunctionsKt.findChild(mRealm, childId);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mChild.getName());
        }


        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setTitle(mChild.getName());
            collapsingToolbarLayout.requestLayout();
        }


        collapsingToolbarLayout.setTitle(mChild.getName());
        collapsingToolbarLayout.setContentScrim(ContextCompat.getDrawable(this, R.drawable.toolbar));


        String avatar = mChild.getAvatar();
        File imgFile = new File(DirHelper.getPicsDir(ShowActivity.this) + avatar);
        String image = imgFile.getAbsolutePath();
        // decodeFile returns null when the avatar file is missing or undecodable, and Palette.from
        // does not accept a null bitmap: then the scrim colours stay as they were.
        Bitmap bitmap = BitmapFactory.decodeFile(image);
        Palette palette = bitmap == null ? null : Palette.from(bitmap).generate();
        picLayout.setImageBitmap(bitmap);
        // The avatar value doubles as the transition name, which pairs the header image with the
        // matching shared-element transition.
        ViewCompat.setTransitionName(picLayout, avatar);

        if (palette != null) {
            // The muted swatch tints the toolbar scrim and the dark muted swatch tints the status
            // bar. R.color.mild is used whenever the avatar has no such swatch.
            collapsingToolbarLayout.setContentScrimColor(palette.getMutedColor(getResources().getColor(R.color.mild)));
            collapsingToolbarLayout.setStatusBarScrimColor(palette.getDarkMutedColor(getResources().getColor(R.color.mild)));
        }
    }


    @OnClick(R.id.avatarpic)
    public void onClickAvatar(View view) {
        // Opens the preview screen with fixed arguments plus this child's id.
        PreviewAlbumActivity.startActivity(this, 3, childId, -1, 0);
    }

    @OnLongClick(R.id.avatarpic)
    public boolean onLongClickAvatar(View view) {

        // The last MenuItem argument (0, 1 or 2) is the value the switch below matches. A new item
        // needs a matching case, or it only shows the error toast.
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(R.drawable.ic_edit_black_24dp, R.color.gray, getString(R.string.profile_edit), R.color.gray, 0));
        items.add(new MenuItem(R.drawable.ic_delete_black_24dp, R.color.normal_red, getString(R.string.profile_delete), R.color.normal_red, 1));
        items.add(new MenuItem(R.drawable.ic_archive_black_24dp, R.color.gray, getString(R.string.action_archive), R.color.gray, 2));

        BottomSheetDialog
                .with(getSupportFragmentManager())
                .setOnSelected(new BottomSheetDialog.OnMenuSelected() {
                    @Override
                    public void onSelected(MenuItem item) {
                        switch (item.getPosition()) {
                            case 0:
                                editProfile();
                                break;
                            case 1:
                                removeProfile(mChild);
                                break;
                            case 2:
                                archiveProfile(mChild);
                                break;
                            default:
                                Toast.makeText(ShowActivity.this, getString(R.string.menu_error), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                })
                .setItems(items)
                .show();

        // Returning true consumes the long press, so the avatar's click handler, which opens the
        // preview, does not also fire.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly. The toolbar's home button also ends up here through
        // onOptionsItemSelected.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the subscription balanced.
        // EventBus rejects registering the same object twice, and messages posted while the screen
        // is stopped are not delivered here.
        EventBus.getDefault().register(ShowActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(ShowActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful audio edit is absorbed here. Every other result goes on to the superclass.
        if (requestCode == REQUEST_CODE_ADD_AUDIO && resultCode == RESULT_OK) {

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe
    public void onChangeAlbumItem(ChangeAlbumItemEvent changeAlbumItemEvent) {

        // 0 - photo, 1 - vocabulary, 2 - audio
        switch (changeAlbumItemEvent.type) {
            case 0:
                // Types 0 and 2 rebind from the lists the existing adapters already hold. Type 1
                // queries the words again and builds a new adapter. Any other type is ignored.
                mPicsAdapter.notifyDataSetChanged();
                break;
            case 1:
                showVocabulary();
                break;
            case 2:
                mAudiosAdapter.notifyDataSetChanged();
                break;
        }

    }

    private void init() {

        // The header is filled only when a child was found. The folders and the three lists below
        // are set up in either case.
        if (mChild != null) {


            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(mChild.getName());
            }

            collapsingToolbarLayout.setContentScrim(ContextCompat.getDrawable(this, R.drawable.toolbar));

            // The avatar value is appended to the pictures folder path to locate the image, and
            // the same value becomes the header's transition name.
            String avatar = mChild.getAvatar();
            File imgFile = new File(DirHelper.getPicsDir(this) + avatar);
            String image = imgFile.getAbsolutePath();
            Bitmap bitmap = BitmapFactory.decodeFile(image);
            Palette palette = bitmap == null ? null : Palette.from(bitmap).generate();
            picLayout.setImageBitmap(bitmap);
            ViewCompat.setTransitionName(picLayout, avatar);

            if (palette != null) {
                collapsingToolbarLayout.setContentScrimColor(palette.getMutedColor(getResources().getColor(R.color.mild)));
                collapsingToolbarLayout.setStatusBarScrimColor(palette.getDarkMutedColor(getResources().getColor(R.color.mild)));
            }

        }

        // The Pics and Audio folders are ensured before the sections that work with files are
        // built.
        DirHelper.checkCreateDir(getApplicationContext(), "Pics");
        DirHelper.checkCreateDir(getApplicationContext(), "Audio");

        // The sections are built in a fixed order: photos, then vocabulary, then audio. Each
        // section replaces its adapter and its button listeners.
        showPhotos();
        showVocabulary();
        showAudio();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_STORAGE_INIT:
                // Only grantResults[0] is read. An empty array, which Android returns when the
                // request is interrupted, leaves the screen unfilled.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    private void setupTransition() {
        // Sets the exit and reenter transitions used when moving to and back from the gallery.
        // Window transitions exist only from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionInflater inflater = TransitionInflater.from(this);
            Transition exitTransition = inflater.inflateTransition(R.transition.gallery_exit);
            getWindow().setExitTransition(exitTransition);

            Transition reenterTransition = inflater.inflateTransition(R.transition.gallery_reenter);
            getWindow().setReenterTransition(reenterTransition);
        }
    }

    /*
       SHOW PHOTOS
    */

    private void showPhotos() {
        // The cleanup transaction runs asynchronously, so the photo strip appears only once
        // loadPhotos runs in its callback. The two buttons work before that.
        setupRecyclerViewPhotos();

        buttonAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAddPhotos();
            }
        });

        buttonShowPhotos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToPhotosMore();
            }
        });
    }

    /**
     * Opens AlbumActivity for this child. goToAddPhotos opens the same screen and also sets isAdd
     * to true.
     */
    private void goToPhotosMore() {
        Intent intent = new Intent(ShowActivity.this, AlbumActivity.class);
        intent.putExtra(INTENT_CHILD_ID, childId);
        startActivity(intent);
    }

    private void goToAddPhotos() {
        Intent intent = new Intent(ShowActivity.this, AlbumActivity.class);
        intent.putExtra(INTENT_CHILD_ID, childId);
        intent.putExtra(INTENT_IS_ADD, true);
        startActivity(intent);
    }

    private void setupRecyclerViewPhotos() {

        // On a background thread, deletes photo records whose file no longer exists, so the strip
        // never points at missing images. Realm delivers OnSuccess and OnError on the thread that
        // started the transaction, here the UI thread.
        mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                List<Media> mediaList = RealmExtensionFunctionsKt.findAllPhotos(bgRealm, childId);
                for (Media media : mediaList) {
                    if (!media.fileExists()) {
                        media.deleteFromRealm();
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                loadPhotos();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                // A failed cleanup still loads the list, so the strip shows whatever records
                // remain.
                loadPhotos();
            }
        });
    }

    /**
     * Reads the photos on the UI Realm after the cleanup and builds a new horizontal adapter. The
     * adapter constructor takes mMedia and toggles the empty label, so mMedia has to be assigned
     * first.
     */
    private void loadPhotos() {
        mMedia = RealmExtensionFunctionsKt.findAllPhotos(mRealm, childId);

        mPicsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mPicsAdapter = new PicturesAdapter();

        // setHasFixedSize tells RecyclerView that changes to the adapter's contents do not change
        // the view's own size.
        mPicturesRecyclerView.setHasFixedSize(true);
        mPicturesRecyclerView.setLayoutManager(mPicsLayoutManager);
        mPicturesRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPicturesRecyclerView.setAdapter(mPicsAdapter);
        mPicturesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mPicturesRecyclerView.invalidate();
    }

    /**
     * Shows every photo in mPhotosList. The vocabulary and audio lists, by contrast, stop at three
     * rows.
     */
    public class PicturesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_MORE = 1;
        private List<Media> mPhotosList;

        /**
         * Takes whatever list mMedia holds at construction. With no list it falls back to an empty
         * one, so getItemCount returns 0.
         */
        PicturesAdapter() {

            if (mMedia != null) {
                mPhotosList = mMedia;
            } else {
                mPhotosList = new ArrayList<>();
            }

            updatePhotosInfo();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_small_photo, parent, false);
            return new ShowActivity.PicturesAdapter.ItemViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            // Marks the last row as TYPE_MORE once there are five or more photos: with 5 photos,
            // position 4 gets TYPE_MORE; with 4 photos, every row is TYPE_ITEM. onCreateViewHolder
            // inflates the same layout for both types.
            if (mPhotosList != null && getItemCount() >= 5 && getItemCount() - 1 == position) {
                return TYPE_MORE;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (position >= 0 && position < getItemCount()) {
                final Media media = mPhotosList.get(position);
                final ShowActivity.PicturesAdapter.ItemViewHolder itemHolder = (ShowActivity.PicturesAdapter.ItemViewHolder) holder;

                // Glide loads the stored file string as a Uri and crops the thumbnail to a circle.
                Glide.with(itemHolder.mImageView.getContext())
                        .load(Uri.parse(media.getFile()))
                        .apply(RequestOptions.circleCropTransform())
                        .into(itemHolder.mImageView);
                // Each thumbnail gets its own file path as its transition name, so no two rows
                // share one.
                ViewCompat.setTransitionName(itemHolder.mImageView, media.getFile());

                itemHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped position is passed as the last argument, together with fixed
                        // values and the child's id.
                        PreviewAlbumActivity.startActivity(ShowActivity.this, 4, childId, -1, position);
                    }
                });

                // Video files get the play overlay. The else branch hides it again, because a
                // holder is reused for other photos.
                if (FileUtils.Companion.isVideo(media.getFile())) {
                    itemHolder.mImageViewIconPlay.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.mImageViewIconPlay.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public int getItemCount() {
            // No cap is applied here: every photo in the list becomes a row.
            return mPhotosList.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView mImageView;
            ImageView mImageViewIconPlay;

            public ItemViewHolder(View itemView) {
                super(itemView);
                mImageView = itemView.findViewById(R.id.image);
                mImageViewIconPlay = itemView.findViewById(R.id.videoIcon);
            }
        }
    }

    /*
       MENU
    */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the profile menu with the edit, delete and archive actions handled below.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();

        // All four handled items still fall through to the superclass, whose result is returned.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_edit:
                editProfile();
                break;
            case R.id.action_delete:
                removeProfile(mChild);
                break;
            case R.id.action_archive:
                archiveProfile(mChild);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void editProfile() {
        // Opens AddActivity in edit mode for the current child. mChild must be non-null here,
        // because its id is read directly.
        Intent intent = new Intent();
        intent.setClass(getApplication(), AddActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra(INTENT_CHILD_ID, mChild.getId());
        startActivity(intent);
    }

    /**
     * Asks for confirmation, deletes the child in a background transaction and on success posts
     * DeleteProfileMessage (home removes the child's other records) and closes the screen. A
     * missing child still counts as success.
     */
    private void removeProfile(final Child child) {
        DialogHelper.showQuestion(ShowActivity.this,
                getString(R.string.profile_dialog_delete_title),
                getString(R.string.yes),
                getString(R.string.no),
                new DialogHelper.QuestionDialogListener() {
                    @Override
                    public void onPositive(@NotNull DialogInterface dialog) {

                        dialog.dismiss();

                        // The id is read on the UI thread because a Realm object cannot be passed
                        // to another thread. The transaction looks the child up again in bgRealm.
                        final int id = child.getId();
                        mRealm.executeTransactionAsync(
                                new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm bgRealm) {
                                        Child rChild = RealmExtensionFunctionsKt.findChild(bgRealm, id);
                                        if (rChild != null) {
                                            rChild.deleteFromRealm();
                                        }
                                    }
                                },
                                new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        EventBus.getDefault().post(new DeleteProfileMessage(id));
                                        finish();
                                    }
                                },
                                new Realm.Transaction.OnError() {
                                    @Override
                                    public void onError(Throwable error) {
                                        // On failure the screen stays open and nothing is posted.
                                        Toast.makeText(ShowActivity.this, getString(R.string.profile_delete_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                    @Override
                    public void onNegative(@NotNull DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void archiveProfile(Child child) {
        // Opens ArchiveActivity for this child, with isProfile set to true.
        Intent intent = new Intent();
        intent.setClass(ShowActivity.this, ArchiveActivity.class);
        intent.putExtra(INTENT_CHILD_ID, child.getId());
        intent.putExtra(INTENT_IS_PROFILE, true);
        startActivity(intent);
    }

    /*
       SHOW VOCABULARY
    */

    private void addEditVocabulary(final int recordId, final boolean editMode, final int position) {

        // Opens the word dialog, either for a new word (recordId 0, editMode false) or for editing
        // the word with recordId at the given row. In edit mode the stored record is passed so the
        // dialog can show its values.
        Vocabulary vocabulary = null;
        if (editMode && mRealm != null) {
            vocabulary = RealmExtensionFunctionsKt.findVocabulary(mRealm, recordId);
        }

        // The child's current age, computed from the birth date, is passed twice as a pair of
        // years and months.
        DialogHelper.showAddEditVocabulary(this,
                recordId,
                DateHelper.Companion.calcAgeYears(mChild.getDatebirth()),
                DateHelper.Companion.calcAgeMonths(mChild.getDatebirth()),
                DateHelper.Companion.calcAgeYears(mChild.getDatebirth()),
                DateHelper.Companion.calcAgeMonths(mChild.getDatebirth()),
                editMode,
                vocabulary,
                new DialogHelper.VocabularyDialogListener() {
                    // Replaced by the new record id when a vocabulary is created
                    int id = recordId;

                    @Override
                    public void onPositive(@NotNull final DialogInterface dialog, @NotNull final Vocabulary vocabulary) {

                        // A word that is blank after trimming, such as "  ", opens an error and
                        // returns before dismiss. The word dialog therefore stays open for
                        // correction.
                        if (TextUtils.isEmpty(vocabulary.getWord().trim())) {
                            DialogHelper.showError(ShowActivity.this, getString(R.string.add_vocabulary_error_empty_word), getString(R.string.ok), new DialogHelper.QuestionDialogListener() {
                                @Override
                                public void onPositive(@NotNull DialogInterface dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegative(@NotNull DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });

                            return;
                        }

                        dialog.dismiss();

                        // The word is stored without surrounding spaces.
                        vocabulary.setWord(vocabulary.getWord().trim());

                        if (mRealm == null) {
                            Toast.makeText(ShowActivity.this, getString(R.string.add_vocabulary_error), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The values are copied into final locals, so the background transaction
                        // reads plain strings and an int rather than the dialog's object.
                        final String word = vocabulary.getWord();
                        final String explanation = vocabulary.getExplanation();
                        final int ageInMonths = vocabulary.getAge();
                        mRealm.executeTransactionAsync(
                                new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm bgRealm) {
                                        Vocabulary rV = RealmExtensionFunctionsKt.findVocabulary(bgRealm, id);
                                        // A new record is created when not editing, or when the
                                        // edited record no longer exists.
                                        if (rV == null || !editMode) {
                                            // New ids are one past the current maximum, or 1 for
                                            // an empty table. For example, with ids 3 and 7
                                            // stored, the new word gets 8.
                                            Number currentId = bgRealm.where(Vocabulary.class).max("id");
                                            int nextId = 1;
                                            if (currentId != null) {
                                                nextId = currentId.intValue() + 1;
                                            }
                                            // Writing the new id back into the listener field lets
                                            // onSuccess find the record just created.
                                            id = nextId;
                                            rV = bgRealm.createObject(Vocabulary.class, id);
                                        }

                                        rV.setWord(word);
                                        rV.setExplanation(explanation);
                                        rV.setChildId(childId);
                                        rV.setAge(ageInMonths);
                                    }
                                },
                                new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        // Reads the saved record on the UI Realm. copyFromRealm
                                        // hands the adapter a detached copy.
                                        Vocabulary rV = RealmExtensionFunctionsKt.findVocabulary(mRealm, id);
                                        // The adapter's list is a live, age-sorted Realm
                                        // result, so both calls refresh the whole list.
                                        if (editMode) {
                                            mVocabulariesAdapter.updateItem(position, mRealm.copyFromRealm(rV));
                                        } else {
                                            // After an insert, the count already includes the new
                                            // word, so with 4 words for this child lastPos is 3.
                                            int lastPos = (int) mRealm.where(Vocabulary.class).equalTo("childId", childId).count() - 1;
                                            mVocabulariesAdapter.insertItem(lastPos, mRealm.copyFromRealm(rV));
                                        }
                                        // The toast confirms both adds and edits.
                                        Toast.makeText(ShowActivity.this, getString(R.string.add_vocabulary_success), Toast.LENGTH_SHORT).show();
                                    }
                                },
                                new Realm.Transaction.OnError() {
                                    @Override
                                    public void onError(Throwable error) {
                                        // A failed write leaves the list unchanged.
                                        Toast.makeText(ShowActivity.this, getString(R.string.add_vocabulary_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                    @Override
                    public void onNegative(@NotNull DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void showVocabulary() {
        // Queries the child's words again and builds a fresh adapter on every call. This is how a
        // type 1 message refreshes the section. The button listeners are replaced each time.
        mVocabularies = RealmExtensionFunctionsKt.findAllVocabulariesSorted(mRealm, mChild);

        setupRecyclerVocabularies();

        buttonAddVocabulary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recordId 0, editMode false and position -1 together mean a new word with no row
                // yet.
                addEditVocabulary(0, false, -1);
            }
        });

        buttonShowVocabulary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowActivity.this, ShowVocabularyByIdActivity.class);
                // Here childId goes as a String under user_id. The audio editor receives it as an
                // int under the same key.
                intent.putExtra(INTENT_USER_ID, String.valueOf(childId));
                startActivity(intent);
            }
        });
    }

    /**
     * Shows at most the first three words of the sorted list. The full list opens in
     * ShowVocabularyByIdActivity.
     */
    public class VocabularyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 0;
        private List<Vocabulary> mVocabulariesList;
        private Context context;

        /**
         * A null list becomes an empty one, so getItemCount returns 0. updateVocabularyInfo reads
         * the activity's mVocabularies, which showVocabulary sets before building the adapter.
         */
        VocabularyListAdapter(Context context, List<Vocabulary> vocList) {
            this.context = context;

            if (vocList != null) {
                mVocabulariesList = vocList;
            } else {
                mVocabulariesList = new ArrayList<>();
            }

            updateVocabularyInfo();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vocabulary, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Every row is an ItemViewHolder, since getItemViewType returns only TYPE_ITEM.
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final Vocabulary vocabulary = getItem(position);

            // Word
            itemHolder.wordTextView.setTypeface(null, Typeface.ITALIC);
            itemHolder.wordTextView.setText(vocabulary.getWord());
            // Explanation
            if (TextUtils.isEmpty(vocabulary.getExplanation())) {
                itemHolder.explanationTextView.setVisibility(View.GONE);
            } else {
                itemHolder.explanationTextView.setVisibility(View.VISIBLE);
                itemHolder.explanationTextView.setText(vocabulary.getExplanation());
            }

            itemHolder.yearsTextView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
            // getAge turns the stored age value into display text.
            itemHolder.yearsTextView.setText(ExtensionFuntionsKt.getAge(vocabulary.getAge(), ShowActivity.this));

            itemHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap edits the word by its id and row. A long press opens the edit/delete
                    // menu.
                    addEditVocabulary(vocabulary.getId(), true, position);
                }
            });
            itemHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onLongClickVocabulary(vocabulary, position);
                    return true;
                }
            });

        }

        private Vocabulary getItem(int position) {
            return mVocabulariesList.get(position);
        }

        /**
         * notifyDataSetChanged rebinds every visible row. updateVocabularyInfo then updates the
         * empty label and the show-all button.
         */
        void removeItem(int position) {
            notifyDataSetChanged();
            updateVocabularyInfo();
        }

        void updateItem(final int position, Vocabulary vocabulary) {
            // updateItem and insertItem post to the UI thread through runOnUiThread, which runs
            // the work at once when the caller is already on that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    updateVocabularyInfo();
                }
            });
        }

        void insertItem(final int position, Vocabulary vocabulary) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    updateVocabularyInfo();
                }
            });
        }

        /**
         * Rebinds every row after an undo and updates the empty label and the show-all button.
         */
        void restoreItem(Vocabulary item, int position) {
            notifyDataSetChanged();
            updateVocabularyInfo();
        }

        @Override
        public int getItemCount() {
            // Caps the list at three rows: 5 words give 3 rows, and 2 words give 2.
            if (mVocabulariesList.size() > 3) {
                return 3;
            } else {
                return mVocabulariesList.size();
            }
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.vocabularyItemLayout)
            RelativeLayout layout;

            @BindView(R.id.word)
            TextView wordTextView;
            @BindView(R.id.explanation)
            TextView explanationTextView;
            @BindView(R.id.years)
            TextView yearsTextView;

            ItemViewHolder(View itemView) {
                super(itemView);
                // ButterKnife.bind fills the four @BindView fields through the binding class that
                // matches this holder.
                ButterKnife.bind(this, itemView);
            }
        }
    }

    public void setupRecyclerVocabularies() {
        // Builds a new adapter from mVocabularies on every call. The adapter constructor calls
        // updateVocabularyInfo, which reads mVocabularies, so the list must be assigned first.
        Context context = mVocabularyRecyclerView.getContext();
        mVocabularyRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mVocabulariesAdapter = new ShowActivity.VocabularyListAdapter(ShowActivity.this, mVocabularies);
        mVocabularyRecyclerView.setAdapter(mVocabulariesAdapter);
    }

    private void onLongClickVocabulary(final Vocabulary vocabulary, final int position) {
        List<MenuItem> items = new ArrayList<>();
        // The positions 0 and 1 given to the MenuItems are the values the switch matches. Any
        // other position only appears in a toast.
        items.add(new MenuItem(R.drawable.ic_edit_black_24dp, R.color.gray, getString(R.string.vocabularies_edit), R.color.gray, 0));
        items.add(new MenuItem(R.drawable.ic_delete_black_24dp, R.color.normal_red, getString(R.string.vocabularies_delete), R.color.normal_red, 1));

        BottomSheetDialog
                .with(getSupportFragmentManager())
                .setOnSelected(new BottomSheetDialog.OnMenuSelected() {
                    @Override
                    public void onSelected(MenuItem item) {
                        switch (item.getPosition()) {
                            case 0:
                                addEditVocabulary(vocabulary.getId(), true, position);
                                break;
                            case 1:
                                removeVocabulary(vocabulary, position);
                                break;
                            default:
                                Toast.makeText(ShowActivity.this, String.valueOf(item.getPosition()), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                })
                .setItems(items)
                .show();
    }

    private void removeVocabulary(int position) {
        removeVocabulary(mVocabulariesAdapter.getItem(position), position);
    }

    private void removeVocabulary(Vocabulary vocabulary, final int position) {
        // The id is taken on the UI thread. The transaction then looks the word up again in
        // bgRealm before deleting it.
        final int id = vocabulary.getId();
        DialogHelper.showQuestion(ShowActivity.this, getString(R.string.dialog_delete_vocabulary),
                getString(R.string.yes), getString(R.string.no), new DialogHelper.QuestionDialogListener() {
                    @Override
                    public void onPositive(@NotNull DialogInterface dialog) {
                        dialog.dismiss();
                        mRealm.executeTransactionAsync(
                                new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm bgRealm) {
                                        Vocabulary vocabulary = RealmExtensionFunctionsKt.findVocabulary(bgRealm, id);
                                        if (vocabulary != null) {
                                            // copyFromRealm makes a detached copy whose fields
                                            // stay readable after deleteFromRealm, which the undo
                                            // depends on.
                                            mDeletedVocabulary = bgRealm.copyFromRealm(vocabulary);
                                            vocabulary.deleteFromRealm();
                                        }
                                        mDeletedId = id;
                                        mDeletedPosition = position;
                                    }
                                },
                                new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        // The list is refreshed first, then the undo snackbar is
                                        // shown for the long duration.
                                        mVocabulariesAdapter.removeItem(position);
                                        // showing snack bar with Undo option
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Snackbar snackbar = Snackbar.make(mCoordinatorLayout, R.string.vocabularies_removed, Snackbar.LENGTH_LONG);
                                                snackbar.setAction(R.string.cancel, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        // undo is selected, restore the deleted item
                                                        if (mDeletedVocabulary != null) {
                                                            // The undo acts only when a copy was taken. It
                                                            // recreates the word under its old id, with the
                                                            // copy's word, explanation and age, attached to this
                                                            // child.
                                                            mRealm.executeTransactionAsync(
                                                                    new Realm.Transaction() {
                                                                        @Override
                                                                        public void execute(Realm bgRealm) {
                                                                            Vocabulary rV = bgRealm.createObject(Vocabulary.class, mDeletedId);
                                                                            rV.setWord(mDeletedVocabulary.getWord());
                                                                            rV.setExplanation(mDeletedVocabulary.getExplanation());
                                                                            rV.setChildId(childId);
                                                                            rV.setAge(mDeletedVocabulary.getAge());
                                                                        }
                                                                    },
                                                                    new Realm.Transaction.OnSuccess() {
                                                                        @Override
                                                                        public void onSuccess() {
                                                                            // After the restore, the undo state is reset, so
                                                                            // later taps find mDeletedVocabulary null and do
                                                                            // nothing.
                                                                            mVocabulariesAdapter.restoreItem(mDeletedVocabulary, mDeletedPosition);
                                                                            mDeletedVocabulary = null;
                                                                            mDeletedId = -1;
                                                                            mDeletedPosition = -1;
                                                                        }
                                                                    },
                                                                    new Realm.Transaction.OnError() {
                                                                        @Override
                                                                        public void onError(Throwable error) {
                                                                            Toast.makeText(ShowActivity.this, getString(R.string.add_vocabulary_error), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                                                        }
                                                    }
                                                });
                                                snackbar.setActionTextColor(getResources().getColor(R.color.light_gray));
                                                View sbView = snackbar.getView();
                                                // snackbar_text is the message TextView inside a
                                                // Snackbar's view. Its colour is set directly.
                                                TextView textView = sbView.findViewById(R.id.snackbar_text);
                                                textView.setTextColor(getResources().getColor(R.color.normal_pink));
                                                // A tap on the snackbar body dismisses it early.
                                                sbView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        snackbar.dismiss();
                                                    }
                                                });
                                                snackbar.show();
                                            }
                                        });
                                    }

                                },
                                new Realm.Transaction.OnError() {
                                    @Override
                                    public void onError(Throwable error) {
                                        Toast.makeText(ShowActivity.this, getString(R.string.add_vocabulary_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                    @Override
                    public void onNegative(@NotNull DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }


    /*
       SHOW AUDIO
    */


    private void showAudio() {
        // Queries the recordings again and rebuilds the audio section, just as showVocabulary does
        // for words.
        mAudios = RealmExtensionFunctionsKt.findAllAudiosSorted(mRealm, mChild);

        setupRecyclerAudios();

        buttonAddAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowActivity.this, AddEditAudioActivity.class);
                // Record id 0 with edit mode off opens the editor for a new recording of this
                // child.
                intent.putExtra(INTENT_RECORD_ID, 0);
                intent.putExtra(INTENT_USER_ID, childId);
                intent.putExtra(INTENT_EDIT_MODE, false);
                startActivity(intent);
            }
        });

        buttonShowAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowActivity.this, ShowAudioByIdActivity.class);
                // childId goes as a String here, while the editor above receives it as an int.
                intent.putExtra(INTENT_USER_ID, String.valueOf(childId));
                startActivity(intent);
            }
        });
    }


    /**
     * Shows up to three recordings, each with its note, duration, age and a play/stop button.
     * Which icon a row shows depends on mNowPlayingAudio.
     */
    public class AudiosListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 0;
        private List<Audio> mAudiosList;
        private Context context;

        /**
         * A null list becomes an empty one. updateAudioInfo reads mAudios, so showAudio sets that
         * field before the adapter is built.
         */
        AudiosListAdapter(Context context, List<Audio> audioList) {
            this.context = context;

            if (audioList != null) {
                mAudiosList = audioList;
            } else {
                mAudiosList = new ArrayList<>();
            }

            updateAudioInfo();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false);
            return new AudiosListAdapter.ItemViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final AudiosListAdapter.ItemViewHolder itemHolder = (AudiosListAdapter.ItemViewHolder) holder;
            final Audio audio = getItem(position);


            itemHolder.noteTextView.setTypeface(null, Typeface.ITALIC);
            itemHolder.noteTextView.setText(audio.getNote());

            itemHolder.dateTextView.setTypeface(null, Typeface.ITALIC);
            // The date field shows the recording's duration, formatted by formatTime.
            itemHolder.dateTextView.setText(DateHelper.Companion.formatTime(audio.getDuration()));

            // A tap opens the editor without asking for a result, while the menu's edit uses
            // startActivityForResult.
            itemHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ShowActivity.this, AddEditAudioActivity.class);
                    intent.putExtra(INTENT_RECORD_ID, audio.getId());
                    intent.putExtra(INTENT_USER_ID, childId);
                    intent.putExtra(INTENT_EDIT_MODE, true);
                    startActivity(intent);
                }
            });

            itemHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onLongClickAudio(audio, position);
                    return true;
                }
            });

            itemHolder.yearsTextView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
            // getDimension returns pixels; dividing by density turns them back into dp, and that
            // number is applied as sp. For example, a 14dp dimension on a density-2 screen is 28
            // px, which gives 14 sp.
            itemHolder.yearsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.vocabulary_date) / getResources().getDisplayMetrics().density);
            itemHolder.yearsTextView.setText(ExtensionFuntionsKt.getAge(audio.getAge(), ShowActivity.this));

            // Rebinding chooses stop or play from mNowPlayingAudio, so updateView only has to
            // request a rebind to change a row's icon.
            if (mNowPlayingAudio != null && mNowPlayingAudio.equals(audio)) {
                setIconStop(itemHolder.playButton);
            } else {
                setIconPlay(itemHolder.playButton);
            }

            itemHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playRecord(audio);
                }
            });
        }

        private Audio getItem(int position) {
            return mAudiosList.get(position);
        }

        void updateView(final Audio audio) {

            // Finds the audio in mAudios by equals and requests a rebind of that row. Only the
            // first match is used, and pos stays -1 when the audio is not in the list.
            int pos = -1;
            for (int i = 0; i < mAudios.size(); i++) {
                if (mAudios.get(i).equals(audio)) {
                    pos = i;
                    break;
                }
            }
            notifyItemChanged(pos);
            updateAudioInfo();
        }

        void removeItem(final int position) {

            // notifyItemRemoved animates the removal at that position. runOnUiThread keeps the
            // call on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(position);
                    updateAudioInfo();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The same three-row cap as the vocabulary list.
            if (mAudiosList.size() > 3) {
                return 3;
            } else {
                return mAudiosList.size();
            }
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.audioItemLayout)
            RelativeLayout layout;

            @BindView(R.id.years)
            TextView yearsTextView;
            @BindView(R.id.playButton)
            ImageButton playButton;
            @BindView(R.id.note)
            TextView noteTextView;
            @BindView(R.id.date)
            TextView dateTextView;


            public ItemViewHolder(View itemView) {
                super(itemView);
                // ButterKnife fills the five @BindView fields through the binding class that
                // matches this holder.
                ButterKnife.bind(this, itemView);
            }
        }
    }

    public void setupRecyclerAudios() {
        // Builds a new adapter from mAudios on every call. The constructor's updateAudioInfo reads
        // mAudios, so it must be set first.
        Context context = mAudioRecyclerView.getContext();
        mAudioRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAudiosAdapter = new AudiosListAdapter(ShowActivity.this, mAudios);
        mAudioRecyclerView.setAdapter(mAudiosAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here ends playback when the screen leaves the foreground, and the playing row
        // returns to the play icon.
        stopPlayRecord();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Closes the UI Realm. onResume opens a new instance if it finds this one closed.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }


    /**
     * Stops, releases and drops a playing player. Then it resets the playing row's icon.
     */
    private void stopPlayRecord() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // updateView only schedules a rebind. By the time the row rebinds, mNowPlayingAudio is
        // already null, so the row shows the play icon.
        if (mNowPlayingAudio != null) {
            mAudiosAdapter.updateView(mNowPlayingAudio);
            mNowPlayingAudio = null;
        }
    }

    private void playRecord(Audio model) {

        // Toggles playback. Tapping the row that is playing stops it. Tapping another row moves
        // the stop icon there, releases a running player and plays the new file.
        Audio outdatedAudio = null;

        // Если уже идёт проигрывание, то обновляем плэйер
        if (mNowPlayingAudio != null) {
            outdatedAudio = mNowPlayingAudio;
            if (mNowPlayingAudio.equals(model)) {
                stopPlayRecord();
                return;
            }
        }
        // Both the new row and the previous row are rebound, so only the new one shows the stop
        // icon.
        mNowPlayingAudio = model;
        mAudiosAdapter.updateView(mNowPlayingAudio);

        if (outdatedAudio != null) {
            mAudiosAdapter.updateView(outdatedAudio);
        }

        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            // A recording without a file shows a toast and plays nothing.
            if (model.getFile() == null) {
                Toast.makeText(this, R.string.audio_file_is_null, Toast.LENGTH_SHORT).show();
                return;
            }

            mMediaPlayer = new MediaPlayer();
            // The stored file value is appended to the app's audio folder path.
            mMediaPlayer.setDataSource(
                    DirHelper.getAudioDir(getApplicationContext()) + model.getFile());
            // When playback completes, performPlayerStop releases the player and restores the play
            // icon.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    performPlayerStop(mp);
                }
            });
            // prepare blocks until the local file is ready. Any failure from here or from
            // setDataSource lands in the catch block.
            mMediaPlayer.prepare();
            mMediaPlayer.start();

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e));
            // A player that could not start is released, and the row shows play again.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            stopPlayRecord();
        }
    }

    /**
     * Called when playback completes. It stops and releases the player, clears the playing state and
     * resets the row icon.
     */
    public void performPlayerStop(MediaPlayer mp) {
        if (mp != null) {
            mp.stop();
            mp.release();
            mMediaPlayer = null;
        }

        // The row is rebound before mNowPlayingAudio is cleared. The actual rebind happens later,
        // so it sees null and draws the play icon.
        mAudiosAdapter.updateView(mNowPlayingAudio);
        mNowPlayingAudio = null;
    }

    /**
     * Shows the stop drawable with the same amber tint that setIconPlay uses.
     */
    public void setIconStop(ImageButton button) {
        button.setImageResource(R.drawable.ic_stop_black_24dp);
        button.setColorFilter(getResources().getColor(R.color.normal_amber));
    }


    /**
     * Shows the play drawable. Both icons share the amber tint, and only the drawable differs.
     */
    public void setIconPlay(ImageButton button) {
        button.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        button.setColorFilter(getResources().getColor(R.color.normal_amber));
    }


    private void onLongClickAudio(final Audio audio, final int position) {
        List<MenuItem> items = new ArrayList<>();
        // As in the vocabulary menu, 0 means edit and 1 means delete. Other positions only appear
        // in a toast.
        items.add(new MenuItem(R.drawable.ic_edit_black_24dp, R.color.gray, getString(R.string.audio_edit), R.color.gray, 0));
        items.add(new MenuItem(R.drawable.ic_delete_black_24dp, R.color.normal_red, getString(R.string.audio_delete), R.color.normal_red, 1));

        BottomSheetDialog
                .with(getSupportFragmentManager())
                .setOnSelected(new BottomSheetDialog.OnMenuSelected() {
                    @Override
                    public void onSelected(MenuItem item) {
                        switch (item.getPosition()) {
                            case 0:
                                editAudio(audio, position);
                                break;
                            case 1:
                                removeAudio(audio, position);
                                break;
                            default:
                                Toast.makeText(ShowActivity.this, String.valueOf(item.getPosition()), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                })
                .setItems(items)
                .show();
    }

    public void editAudio(Audio audio, int position) {
        // REQUEST_CODE_ADD_AUDIO lets onActivityResult recognise the editor when it returns.
        Intent intent = new Intent(this, AddEditAudioActivity.class);
        intent.putExtra(INTENT_RECORD_ID, audio.getId());
        intent.putExtra(INTENT_USER_ID, childId);
        intent.putExtra(INTENT_EDIT_MODE, true);
        startActivityForResult(intent, REQUEST_CODE_ADD_AUDIO);
    }

    private void removeAudio(int position) {
        removeAudio(mAudiosAdapter.getItem(position), position);
    }

    private void removeAudio(final Audio model, final int position) {
        // Asks for confirmation, deletes the record in a background transaction, then removes the
        // row and deletes the file using the copy taken before the deletion.
        DialogHelper.showQuestion(this, getString(R.string.audio_recording_sure_quit),
                getString(R.string.yes), getString(R.string.no), new DialogHelper.QuestionDialogListener() {
                    @Override
                    public void onPositive(@NotNull DialogInterface dialog) {
                        dialog.dismiss();
                        final int id = model.getId();
                        mRealm.executeTransactionAsync(
                                new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm bgRealm) {
                                        Audio audio = RealmExtensionFunctionsKt.findAudio(bgRealm, id);
                                        if (audio != null) {
                                            // The copy survives deleteFromRealm, so deleteFile can
                                            // still reach the recording's file afterwards.
                                            mDeletedAudio = bgRealm.copyFromRealm(audio);
                                            audio.deleteFromRealm();
                                        }
                                    }
                                },
                                new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        mAudiosAdapter.removeItem(position);

                                        if (mDeletedAudio != null) {
                                            // The success toast appears only when deleting the
                                            // file reports true. The record is gone either way.
                                            if (mDeletedAudio.deleteFile(getApplicationContext())) {
                                                Toast.makeText(ShowActivity.this, getString(R.string.audio_delete_success), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        mDeletedAudio = null;
                                    }
                                },
                                new Realm.Transaction.OnError() {
                                    @Override
                                    public void onError(Throwable error) {
                                        Toast.makeText(ShowActivity.this, getString(R.string.audio_delete_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                    @Override
                    public void onNegative(@NotNull DialogInterface dialog) {
                        dialog.dismiss();
                        // Declining rebinds the row so it shows its normal state again.
                        mAudiosAdapter.notifyItemChanged(position);
                    }
                });
    }

    private void updatePhotosInfo() {
        // With no photos, the empty label replaces the strip and the show-all button is hidden. A
        // single photo is enough to show both the strip and the button.
        if (mMedia != null && mMedia.size() > 0) {
            mEmptyPictures.setVisibility(View.GONE);
            mPicturesRecyclerView.setVisibility(View.VISIBLE);
            buttonShowPhotos.setVisibility(View.VISIBLE);
        } else {
            mEmptyPictures.setVisibility(View.VISIBLE);
            mPicturesRecyclerView.setVisibility(View.GONE);
            buttonShowPhotos.setVisibility(View.GONE);
        }
    }

    private void updateVocabularyInfo() {
        // The empty label shows only for zero words. The show-all button appears only above three
        // words, which is exactly when the adapter leaves rows out: 4 words give 3 rows plus the
        // button.
        if (mVocabularies.size() > 0) {
            mEmptyVocabulary.setVisibility(View.GONE);
        } else {
            mEmptyVocabulary.setVisibility(View.VISIBLE);
        }


        if (mVocabularies != null && mVocabularies.size() > 3) {
            buttonShowVocabulary.setVisibility(View.VISIBLE);
        } else {
            buttonShowVocabulary.setVisibility(View.GONE);
        }
    }

    private void updateAudioInfo() {
        // With no recordings, both the list and the show-all button are hidden. The button appears
        // from four recordings on, matching the three-row cap.
        if (mAudios.size() > 0) {
            mEmptyAudio.setVisibility(View.GONE);
            mAudioRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mEmptyAudio.setVisibility(View.VISIBLE);
            mAudioRecyclerView.setVisibility(View.GONE);
        }

        if (mAudios != null && mAudios.size() > 3) {
            buttonShowAudio.setVisibility(View.VISIBLE);
        } else {
            buttonShowAudio.setVisibility(View.GONE);
        }
    }

}
