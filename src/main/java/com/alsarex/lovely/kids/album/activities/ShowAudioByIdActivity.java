/*
 * Shows one child's audio recordings in a list under a collapsing toolbar, and lets the user play,
 * add, edit and delete them. The toolbar is tinted from the child's avatar when that image
 * decodes. onCreate reads the child id from the intent, loads a detached copy of the child, and
 * builds the list in showAudioById. It then registers with EventBus, so create and edit messages
 * requery Realm and hand the new results to the adapter. Playback state lives in mMediaPlayer and
 * mNowPlayingAudio: the adapter draws a stop icon on the row whose Audio equals mNowPlayingAudio,
 * and updateView redraws a row whenever that field changes. Deletion, by left swipe or the
 * long-press menu, runs through a confirmation dialog, an async Realm transaction, file removal
 * and an adapter notification.
 */
package com.alsarex.lovely.kids.album.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alsarex.lovely.kids.album.DynamicImageView;
import com.alsarex.lovely.kids.album.R;
import com.alsarex.lovely.kids.album.dialogs.BottomSheetDialog;
import com.alsarex.lovely.kids.album.dialogs.DialogHelper;
import com.alsarex.lovely.kids.album.helpers.DateHelper;
import com.alsarex.lovely.kids.album.helpers.DirHelper;
import com.alsarex.lovely.kids.album.helpers.ExtensionFuntionsKt;
import com.alsarex.lovely.kids.album.helpers.LeftDeleteViewHolder;
import com.alsarex.lovely.kids.album.helpers.RealmExtensionFunctionsKt;
import com.alsarex.lovely.kids.album.helpers.RecyclerVocabularyItemHelper;
import com.alsarex.lovely.kids.album.messages.AudioCreateMessage;
import com.alsarex.lovely.kids.album.messages.AudioEditMessage;
import com.alsarex.lovely.kids.album.models.Audio;
import com.alsarex.lovely.kids.album.models.Child;

import io.realm.Realm;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShowAudioByIdActivity extends AppCompatActivity {
    private final static String TAG = "ShowAudioByIdActivity";
    /**
     * One request code is shared by the add and edit launches, so onActivityResult treats both
     * results the same way.
     */
    private final static int REQUEST_AUDIO_ADD_EDIT = 101;
    /**
     * The extra is read as a String and parsed with Integer.valueOf, so a missing or non-numeric
     * value throws NumberFormatException in onCreate.
     */
    private static final String INTENT_USER_ID = "user_id";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.audioRecyclerView)
    RecyclerView mAudioRecyclerView;
    @BindView(R.id.addAudio)
    FloatingActionButton mFabAddAudio;
    @BindView(R.id.emptyView)
    TextView mEmptyView;

    /**
     * The adapter is handed this same list object by every assignment in this class, and
     * updateView searches this field rather than the adapter's own copy of the reference.
     */
    private List<Audio> mAudios;
    /**
     * A detached copy made by copyFromRealm, or null when no child has mChildId.
     */
    private Child mChild;
    private Realm mRealm;
    private int mChildId;
    private AudiosListAdapter mAudiosAdapter;
    private RecyclerView.ItemDecoration mItemAudiosDecorator;
    /**
     * A detached copy of the recording now playing, or null; rows compare against it with equals
     * to choose the stop or play icon.
     */
    private Audio mNowPlayingAudio;
    /**
     * Null whenever nothing has been started, or after a stop has released the player.
     */
    private MediaPlayer mMediaPlayer;
    @BindView(R.id.mainLayout)
    CoordinatorLayout mMainLayout;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_audio_by_id);
        ButterKnife.bind(this);
        // This one Realm instance serves every query and transaction callback in the activity and
        // is closed in onDestroy.
        mRealm = Realm.getDefaultInstance();

        // setStatusBarColor exists only from Lollipop on, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mChildId = Integer.valueOf(getIntent().getStringExtra(INTENT_USER_ID));
        mChild = null;
        if (mRealm != null) {
            mChild = RealmExtensionFunctionsKt.findChild(mRealm, mChildId);
            if (mChild != null) {
                // The copy is unmanaged, so its name and avatar can be read without going through
                // the managed row.
                mChild = mRealm.copyFromRealm(mChild);
            }
        }

        if (mChild != null) {
            this.setTitle(mChild.getName());
            collapsingToolbarLayout.setContentScrim(ContextCompat.getDrawable(this, R.drawable.toolbar));
            String avatarName = mChild.getAvatar();
            DynamicImageView pic = findViewById(R.id.avatarpic);
            // The pictures directory string and the avatar name are joined directly, with no
            // separator added here; decodeFile returns null when the file is missing or
            // undecodable.
            Bitmap myBitmap = BitmapFactory.decodeFile(new File(DirHelper.getPicsDir(this)
                    + avatarName)
                    .getAbsolutePath());
            // Palette.from needs a non-null bitmap, so an avatar file that fails to decode keeps
            // the default colours.
            Palette p = myBitmap != null ? Palette.from(myBitmap).generate() : null;
            pic.setImageBitmap(myBitmap);
            if (p != null) {
                // The muted swatch tints the collapsed toolbar and the dark muted swatch tints the
                // status bar; R.color.mild is used when the palette lacks that swatch.
                collapsingToolbarLayout.setContentScrimColor(p.getMutedColor(getResources()
                                                                                     .getColor(R.color.mild)));
                collapsingToolbarLayout.setStatusBarScrimColor(p.getDarkMutedColor(getResources()
                                                                                           .getColor(R.color.mild)));
            }
        }

        // showAudioById must run before registering, because both event handlers call
        // mAudiosAdapter, which it creates.
        showAudioById();
        // Registered for the activity's whole life, so create or edit messages sent while it is
        // stopped still reach this screen.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onAudioEditEvent(AudioEditMessage message) {
        // Requeries through the helper using mChild, replaces the shared list reference, and
        // toggles between the empty view and the list by the new size.
        mAudios = RealmExtensionFunctionsKt.findAllAudiosSorted(mRealm, mChild);
        if (mAudios.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mAudioRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mAudioRecyclerView.setVisibility(View.GONE);
        }

        mAudiosAdapter.setItems(mAudios);
        // setItems only swaps the reference, so a full redraw is needed for the new results to
        // appear.
        mAudiosAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onAudioCreateEvent(AudioCreateMessage message) {
        String[] sorts = {"id"};
        Sort[] sortTypes = {Sort.ASCENDING};
        // Same query as showAudioById: this child's recordings, in ascending id order.
        mAudios = mRealm.where(Audio.class)
                                             .equalTo("childId", mChildId)
                                             .findAllSorted(sorts, sortTypes);

        if (mAudios != null && mAudios.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mAudioRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mAudioRecyclerView.setVisibility(View.GONE);
        }

        mAudiosAdapter.setItems(mAudios);
        mAudiosAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so events no longer arrive after destruction.
        EventBus.getDefault().unregister(this);
        // Skips closing if the instance is already closed.
        if (mRealm != null && !mRealm.isClosed()) mRealm.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, which finishes the activity; the superclass
        // result is still returned.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful add or edit does not requery here; it only redraws rows from the adapter's
        // current list. Any other request code or result goes to the superclass.
        if (requestCode == REQUEST_AUDIO_ADD_EDIT && resultCode == Activity.RESULT_OK) {
            if (mAudiosAdapter != null) {
                mAudiosAdapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick(R.id.addAudio)
    public void onClickAddAudio(View v){
        Intent intent = new Intent(ShowAudioByIdActivity.this, AddEditAudioActivity.class);
        // record_id 0 with editMode false opens the editor for a new recording of this child.
        intent.putExtra("record_id", 0);
        intent.putExtra("user_id", mChildId);
        intent.putExtra("editMode", false);
        startActivityForResult(intent, REQUEST_AUDIO_ADD_EDIT);
    }

    private void showAudioById() {
        String[] sorts = {"id"};
        Sort[] sortTypes = {Sort.ASCENDING};

        LinearLayout layout = findViewById(R.id.contentLayout);
        RelativeLayout actionPad = findViewById(R.id.vocabularyActionPad);
        ImageButton add = findViewById(R.id.vocabularyAdd);

        // Realm query for this child's recordings, sorted by id ascending; the result decides
        // whether the empty view or the list is shown.
        mAudios = mRealm.where(Audio.class)
                                           .equalTo("childId", mChildId)
                                           .findAllSorted(sorts, sortTypes);

        if (mAudios != null && mAudios.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mAudioRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mAudioRecyclerView.setVisibility(View.GONE);
        }

        Context context = mAudioRecyclerView.getContext();
        mAudioRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter constructor sets the empty view and list visibility again from the same
        // list.
        mAudiosAdapter = new AudiosListAdapter(ShowAudioByIdActivity.this, mAudios);
        mAudioRecyclerView.setAdapter(mAudiosAdapter);

        // Zero drag directions and only a LEFT swipe; a completed swipe asks to delete the row at
        // the swiped position.
        RecyclerVocabularyItemHelper itemTouchHelperCallback = new RecyclerVocabularyItemHelper(0,
                                                                                                ItemTouchHelper.LEFT,
                                                                                                new RecyclerVocabularyItemHelper.RecyclerItemTouchHelperListener() {
                                                                                            @Override
                                                                                            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
                                                                                                if (viewHolder instanceof RecyclerView.ViewHolder) {
                                                                                                    removeAudio(position);
                                                                                                }
                                                                                            }
                                                                                        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(mAudioRecyclerView);
    }



    private void removeAudio(int position) {
        // Resolves the Audio from the adapter's list before the dialog opens, while the position
        // still matches it.
        Audio audioToDelete = mAudiosAdapter.getItem(position);
        removeAudio(audioToDelete, position);
    }

    /**
     * Asks for confirmation before deleting. Yes deletes the row in a background transaction, then
     * stops playback if needed, deletes the file and notifies the adapter. No redraws the row, so
     * a row swiped away is drawn back in place.
     */
    private void removeAudio(Audio audioToDelete, int position) {
        DialogHelper.showQuestion(ShowAudioByIdActivity.this,
                                  getString(R.string.audio_recording_sure_quit),
                                  getString(R.string.yes),
                                  getString(R.string.no),
                                  new DialogHelper.QuestionDialogListener() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {
                                        dialog.dismiss();

                                        // Only the primitive id crosses into the background
                                        // transaction, because a managed Realm object cannot be
                                        // used on another thread.
                                        final int id = audioToDelete.getId();
                                        // A detached copy keeps the file name readable after the row is deleted.
                                        final Audio deletedAudio = mRealm.copyFromRealm(audioToDelete);

                                        mRealm.executeTransactionAsync(new Realm.Transaction() {
                                                                           @Override
                                                                           public void execute(Realm realm) {
                                                                               // The transaction looks the row up again in its own
                                                                               // Realm; if the row is already gone, nothing is
                                                                               // deleted and the transaction still succeeds.
                                                                               Audio itemToRemove = realm.where(Audio.class)
                                                                                                         .equalTo("id", id)
                                                                                                         .findFirst();
                                                                               if (itemToRemove != null) {
                                                                                   itemToRemove.deleteFromRealm();
                                                                               }
                                                                           }
                                                                       },
                                                                       new Realm.Transaction.OnSuccess() {
                                                                           @Override
                                                                           public void onSuccess() {
                                                                               // Transaction was a success.
                                                                               if (mNowPlayingAudio != null && mNowPlayingAudio.equals(deletedAudio)) {
                                                                                   stopPlayRecord();
                                                                                   mNowPlayingAudio = null;
                                                                               }
                                                                               deletedAudio.deleteFile(getApplicationContext());
                                                                               // removeItem only posts notifyItemRemoved; it does
                                                                               // not touch the list, whose size it reads afterwards
                                                                               // to decide on the empty view.
                                                                               mAudiosAdapter.removeItem(position);
                                                                           }
                                                                       },
                                                                       new Realm.Transaction.OnError() {
                                                                           // On failure the row and its file are both kept, and
                                                                           // only a short toast is shown.
                                                                           @Override
                                                                           public void onError(Throwable error) {
                                                                               // Transaction failed and was automatically canceled.
                                                                               Toast.makeText(ShowAudioByIdActivity.this,
                                                                                              getString(R.string.add_vocabulary_error),
                                                                                              Toast.LENGTH_SHORT).show();
                                                                           }
                                                                       });
                                    }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
                // Rebinds the row so its foreground returns from the swiped-away position.
                mAudiosAdapter.notifyItemChanged(position);
            }
        });
    }


    private void onLongClickItem(Audio audio, int position) {
        // The last constructor argument is the position that the selection switch reads: 0 edits
        // and 1 deletes.
        List<com.alsarex.lovely.kids.album.dialogs.MenuItem> items = new ArrayList<>();

        items.add(new com.alsarex.lovely.kids.album.dialogs.MenuItem(R.drawable.ic_edit_black_24dp, R.color.gray, getString(R.string.audio_edit), R.color.gray, 0 ));
        items.add(new com.alsarex.lovely.kids.album.dialogs.MenuItem(R.drawable.ic_delete_black_24dp, R.color.normal_red, getString(R.string.audio_delete), R.color.normal_red, 1));

        BottomSheetDialog.with(getSupportFragmentManager())
                         .setOnSelected(new BottomSheetDialog.OnMenuSelected() {
                            @Override
                            public void onSelected(com.alsarex.lovely.kids.album.dialogs.MenuItem item) {
                                switch (item.getPosition()) {
                                    case 0:
                                        editAudio(audio, position);
                                        break;
                                    case 1:
                                        removeAudio(audio, position);
                                        break;
                                    default:
                                        Toast.makeText(ShowAudioByIdActivity.this,
                                                       String.valueOf(item.getPosition()),
                                                       Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        })
                        .setItems(items)
                        .show();
    }

    public void editAudio(Audio audio, int position) {
        Intent intent = new Intent(ShowAudioByIdActivity.this, AddEditAudioActivity.class);
        // The recording's id with editMode true opens the editor on that existing recording.
        intent.putExtra("record_id", audio.getId());
        intent.putExtra("user_id", mChildId);
        intent.putExtra("editMode", true);
        startActivityForResult(intent, REQUEST_AUDIO_ADD_EDIT);
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped whenever the activity leaves the foreground, and the playing row's
        // icon is reset.
        stopPlayRecord();
    }

    private void stopPlayRecord() {
        // The player is only stopped and released while it is playing; otherwise mMediaPlayer is
        // left as it is.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mNowPlayingAudio != null) {
            // notifyItemChanged rebinds the row later, after mNowPlayingAudio has been set to null
            // on the next line, so the row then draws the play icon.
            mAudiosAdapter.updateView(mNowPlayingAudio);
            mNowPlayingAudio = null;
        }
    }

    private void startPlayRecord(Audio nowAudio) {
        if ((mMediaPlayer != null && !mMediaPlayer.isPlaying()) || mMediaPlayer == null) {
            playRecord(nowAudio);
        } else if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            stopPlayRecord();
            playRecord(nowAudio);
        }
    }

    /**
     * Toggles playback. Tapping the row that is playing stops it. Tapping another row switches the
     * highlighted row, releases any playing player and starts a new player on that recording's
     * file. For example, with A playing and B tapped: the temporary copy holds A, mNowPlayingAudio
     * becomes a copy of B, B redraws with the stop icon, A redraws with play, A's player is
     * released and B's starts.
     */
    private void playRecord(Audio nowAudio) {
        Audio tempPlayingAudio = null;
        if (mNowPlayingAudio != null) {
            tempPlayingAudio = mNowPlayingAudio;

            if (mNowPlayingAudio.equals(nowAudio)) {
                // the same record was clicked again, just stop it
                stopPlayRecord();
                return;
            }
        }

        // A detached copy is stored, so later equals checks in onBindViewHolder and updateView
        // compare against a plain object.
        mNowPlayingAudio = mRealm.copyFromRealm(nowAudio);
        mAudiosAdapter.updateView(mNowPlayingAudio);

        if (tempPlayingAudio != null) {
            // The previous row must be redrawn as well, because it no longer equals
            // mNowPlayingAudio and should show the play icon again.
            mAudiosAdapter.updateView(tempPlayingAudio);
        }

        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            // A recording with no file name gets a toast and no player.
            if (nowAudio.getFile() == null) {
                Toast.makeText(ShowAudioByIdActivity.this, R.string.audio_file_is_null, Toast.LENGTH_SHORT).show();
                return;
            }

            mMediaPlayer = new MediaPlayer();
            // The audio directory string and the file name are joined directly, with no separator
            // added here.
            mMediaPlayer.setDataSource(DirHelper.getAudioDir(getApplicationContext()) + nowAudio.getFile());

            // When a recording reaches its end, performPlayerStop releases the player and resets
            // the row.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    performPlayerStop(mp);
                }
            });

            // prepare is synchronous. Any failure in setting the source, preparing or starting is
            // only logged, and mMediaPlayer keeps the new instance.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e));
        }
    }

    /**
     * Called on natural completion: it stops and releases the given player, clears mMediaPlayer,
     * then redraws and clears the playing row. A null player skips the release but still resets
     * the row.
     */
    public void performPlayerStop(MediaPlayer mp) {
        if (mp != null) {
            mp.stop();
            mp.release();
            mMediaPlayer = null;
        }

        mAudiosAdapter.updateView(mNowPlayingAudio);
        mNowPlayingAudio = null;
    }

    /**
     * Marks a row as playing: a stop icon with an amber tint.
     */
    public void setIconStop(ImageView ivPlay) {
        ivPlay.setImageResource(R.drawable.ic_stop_black_24dp);
        ivPlay.setColorFilter(getResources().getColor(R.color.normal_amber));
    }

    /**
     * Marks a row as idle: a play icon with the same amber tint.
     */
    public void setIconPlay(ImageView ivPlay) {
        ivPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        ivPlay.setColorFilter(getResources().getColor(R.color.normal_amber));
    }

    /**
     * Adapter for the recording rows, with a single view type. It holds the same list object as
     * the activity's mAudios, and it reads and changes the activity's views and playback state
     * directly.
     */
    public class AudiosListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final static int TYPE_ITEM = 0;
        private Context context;
        private List<Audio> mAudiosList;

        /**
         * Only swaps the reference; the caller must send the notification.
         */
        public void setItems(List<Audio> list) {
            mAudiosList = list;
        }

        /**
         * A null list is replaced by an empty one, so getItemCount never sees null; the
         * constructor also shows either the empty view or the list.
         */
        public AudiosListAdapter(Context context, List<Audio> audios) {
            this.context = context;
            if (audios != null) {
                mAudiosList = audios;
            } else {
                mAudiosList = new ArrayList<>();
            }
            if(mAudiosList.size() > 0) {
                mEmptyView.setVisibility(View.GONE);
                mAudioRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mAudioRecyclerView.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return mAudiosList.size();
        }

        /**
         * List.get throws IndexOutOfBoundsException for a position outside the list.
         */
        private Audio getItem(int position) {
            return mAudiosList.get(position);
        }



        /**
         * Every view type inflates the same full audio row.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            switch (viewType) {
                case TYPE_ITEM:
                default:
                    v = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.item_audio_full,
                                               parent,
                                               false);
                    return new ItemViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final Audio audio = getItem(position);
            // Only the row equal to mNowPlayingAudio shows the stop icon; every other bound row is
            // reset to play.
            if (mNowPlayingAudio != null && mNowPlayingAudio.equals(audio)) {
                setIconStop(itemHolder.playButton);
            } else {
                setIconPlay(itemHolder.playButton);
            }

            itemHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap goes straight to playRecord, so tapping the playing row again stops
                    // it.
                    playRecord(audio);
                }
            });

                // getDimension returns pixels. Dividing by density gives back the dp value, which
                // is then applied as sp. For example, a 14dp dimension at density 2.0 gives 28px,
                // and 28 / 2.0 = 14, set as 14sp.
                itemHolder.noteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.audio_note) / getResources()
                                                                                                                                      .getDisplayMetrics().density);
                itemHolder.noteTextView.setTypeface(null, Typeface.ITALIC);
                itemHolder.noteTextView.setText(audio.getNote());

                itemHolder.dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.audio_date) / getResources()
                                                                                                                                       .getDisplayMetrics().density);
                itemHolder.dateTextView.setTypeface(null, Typeface.ITALIC);
                // The date view shows the recording's duration as formatted by DateHelper.
                itemHolder.dateTextView.setText(DateHelper.Companion.formatTime(audio.getDuration()));


                itemHolder.yearsTextView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                itemHolder.yearsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.vocabulary_date) / getResources()
                                                                                                                                       .getDisplayMetrics().density);
                String years = ExtensionFuntionsKt.getAge(audio.getAge(), ShowAudioByIdActivity.this);
                itemHolder.yearsTextView.setText(years);

                // viewForeground comes from the superclass. A tap opens the editor and a long
                // press opens the menu; both read getAdapterPosition at event time, so they see
                // the row's current place rather than the bound position.
                itemHolder.viewForeground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editAudio(audio, itemHolder.getAdapterPosition());
                    }
                });
                itemHolder.viewForeground.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onLongClickItem(audio, itemHolder.getAdapterPosition());
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }

        /**
         * Posts the notification to the UI thread, since it is called from the Realm success
         * callback. The list itself is not changed here, and the empty view appears once the
         * list's size reads zero.
         */
        public void removeItem(final int position) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(position);
                    if (mAudiosList.size() <= 0) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mAudioRecyclerView.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * Searches the activity's mAudios with equals; when no entry matches, position stays -1
         * and that is what gets notified.
         */
        public void updateView(Audio currentPlayAudio) {
            int position = -1;
            for (int i = 0; i < mAudios.size(); i++) {
                if (mAudios.get(i).equals(currentPlayAudio)) {
                    position = i;
                    break;
                }
            }
            notifyItemChanged(position);
        }

        /**
         * Ignores an empty list and positions outside 0 to size - 1, replaces the entry, then
         * posts the row change to the UI thread.
         */
        public void updateItem(final int position, final Audio audio) {
            if (mAudiosList == null || mAudiosList.size() <= 0) return;
            if (position < 0 || position >= mAudiosList.size()) return;

            mAudiosList.set(position, audio);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }

        public void insertItem(final int position, Audio item) {
            // List.add throws IndexOutOfBoundsException for a position greater than the size;
            // there is no bounds check before it.
            mAudiosList.add(position, item);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemInserted(position);
                }
            });
        }

        /**
         * Rejects a null list or audio and negative positions, then inserts and notifies on the
         * calling thread. Once an item exists, the list replaces the empty view.
         */
        public void restoreItem(final Audio audio, int position) {
            if (mAudiosList == null || audio == null) return;
            if (position < 0) return;

            mAudiosList.add(position, audio);
            notifyItemInserted(position);

            if(mAudiosList.size() > 0) {
                mEmptyView.setVisibility(View.GONE);
                mAudioRecyclerView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemViewType(int position) {
            if (isPositionHeader(position))
                return TYPE_ITEM;

            return TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        /**
         * The row holder, with its views filled by the generated binding; the swipe foreground
         * comes from the superclass.
         */
        public class ItemViewHolder extends LeftDeleteViewHolder {
            @BindView(R.id.note)
            TextView noteTextView;
            @BindView(R.id.date)
            TextView dateTextView;
            @BindView(R.id.playButton)
            ImageView playButton;
            @BindView(R.id.years) public TextView yearsTextView;

            public ItemViewHolder(View view) {
                super(view);
                // The superclass constructor runs first, then ButterKnife fills the note, date,
                // play button and years fields from the row view.
                ButterKnife.bind(this, view);
            }
        }
    }
}
