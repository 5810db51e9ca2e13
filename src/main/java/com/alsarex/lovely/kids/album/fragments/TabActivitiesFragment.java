/*
 * Shows one child's media of type 1 in a RecyclerView grid, first as one entry per distinct data
 * value and then, after an OpenFolderEvent, as the photos of that one data value.
 * mShouldHandleBackPressed records which of the two levels is on screen: loadPhotos clears it and
 * onOpenFolderEvent sets it. EventBus events drive reloads, back navigation, select mode and bulk
 * move or delete, and they are received only between onStart and onStop. Moves and deletes run as
 * asynchronous Realm transactions and refresh the list in their success callbacks. Selected items
 * are kept as detached copies in mSelectedItems and pushed into the adapter, while item clicks are
 * forwarded to the hosting activity.
 */
package com.alsarex.lovely.kids.album.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.SharedElementCallback;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsarex.lovely.kids.album.helpers.ItemOffsetDecoration;
import com.andremion.louvre.util.transition.MediaSharedElementCallback;
import com.andremion.louvre.util.transition.TransitionCallback;
import com.alsarex.lovely.kids.album.R;
import com.alsarex.lovely.kids.album.activities.PreviewAlbumActivity;
import com.alsarex.lovely.kids.album.adapters.AlbumAdapter;
import com.alsarex.lovely.kids.album.dialogs.DialogHelper;
import com.alsarex.lovely.kids.album.helpers.DateHelper;
import com.alsarex.lovely.kids.album.helpers.RealmExtensionFunctionsKt;
import com.alsarex.lovely.kids.album.helpers.SelectableModeItems;
import com.alsarex.lovely.kids.album.listeners.AlbumCallbacks;
import com.alsarex.lovely.kids.album.listeners.SmallButtons;
import com.alsarex.lovely.kids.album.messages.BackActivitiesEvent;
import com.alsarex.lovely.kids.album.messages.CancelSelectModeStatusEvent;
import com.alsarex.lovely.kids.album.messages.ChangeAlbumItemEvent;
import com.alsarex.lovely.kids.album.messages.ChangeSelectModeEvent;
import com.alsarex.lovely.kids.album.messages.ChangeTitleActivitiesEvent;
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
import com.alsarex.lovely.kids.album.messages.UpdateInfoEvent;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Media;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

/**
 * A {@link Fragment} subclass that displays a list of media items.
 */
public class TabActivitiesFragment extends Fragment implements AlbumCallbacks, SmallButtons, SelectableModeItems {

    /**
     * Key for the child id, used both as the activity intent extra read in onCreate and as the
     * saved-state key written in onSaveInstanceState.
     */
    private static final String INTENT_CHILD_ID = "childId";
    /**
     * Saved-state key for mData, the data value of the open folder.
     */
    private static final String INTENT_DATA = "data";

    /**
     * Saved-state key recording whether a single folder was open.
     */
    private static final String INTENT_SHOULD_HANDLE_BACK = "mShouldHandleBackPressed";
    private static final int PREVIEW_REQUEST_CODE = 0;

    /**
     * Bound by ButterKnife in onCreateView, so both views are null before the first view is
     * created.
     */
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.empty) View mEmptyView;

    /**
     * Stays -1 when no child id is found; onCreateView then finishes the hosting activity.
     */
    private int mChildId = -1;
    /**
     * Data value of the open folder, passed to findAllPhotos when a folder view is restored after
     * recreation; -1 until a folder is opened.
     */
    private int mData = -1;
    /**
     * Copied into the adapter by synchronizeSelectModeAdapter; each reset path sets it to false
     * together with a new empty selection.
     */
    private boolean mIsSelectMode = false;
    /**
     * Created together with the fragment and kept across view recreation because the instance is
     * retained, so the same adapter is reattached to each new RecyclerView.
     */
    private final AlbumAdapter mAdapter = new AlbumAdapter(1);
    /**
     * Starts with one column; mOnPreDrawListener sets the real span count from the measured width.
     */
    private GridLayoutManager mLayoutManager;
    ItemOffsetDecoration mItemOffsetDecoration;
    /**
     * Kept in a field so loadFolders and onAlbumLoadFinished can remove and re-add the same
     * listener, recomputing the span count after each data swap without registering it twice.
     */
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;
    /**
     * Hosting activity, set in onAttach and cleared in onDetach; every click callback is forwarded
     * to it.
     */
    private AlbumCallbacks mCallbacks;
    /**
     * Opened in onCreate and closed in onDestroy; the background transactions receive their own
     * Realm instance as a parameter.
     */
    private Realm mRealm;
    /**
     * Looked up in onCreateView; its birth date seeds the age fields of the move dialog.
     */
    private Child mChild;
    /**
     * True while one folder's photos are shown and false at the folder level; it also decides
     * whether the small back button shows and whether onBackPressed consumes the press.
     */
    private boolean mShouldHandleBackPressed;

    // выбранные элементы
    private List<Media> mSelectedItems;

    /**
     * Retaining the instance keeps mChildId, mData and mAdapter across configuration changes while
     * only the view is rebuilt.
     */
    public TabActivitiesFragment() {
        mAdapter.setCallbacks(this);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One Realm instance for the fragment's whole life, released in onDestroy.
        mRealm = Realm.getDefaultInstance();
        Intent intent = getActivity().getIntent();
        // Without the extra, mChildId stays -1 and onCreateView falls back to the saved state.
        if (intent.hasExtra(INTENT_CHILD_ID)) {
            mChildId = intent.getIntExtra(INTENT_CHILD_ID, -1);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_album, container, false);
        ButterKnife.bind(this, view);

        // Saved state is read only when the intent gave no id; a retained instance that already
        // has an id keeps its current values.
        if (mChildId < 0 && savedInstanceState != null) {
            mChildId = savedInstanceState.getInt(INTENT_CHILD_ID);
            mData = savedInstanceState.getInt(INTENT_DATA);
            mShouldHandleBackPressed = savedInstanceState.getBoolean(INTENT_SHOULD_HANDLE_BACK);
        }

        // With no child there is nothing to show, so the activity is finished; the rest of the
        // method still runs and builds the list.
        if (mChildId == -1 && getActivity() != null) {
            getActivity().finish();
        }

        // One column until the list is measured.
        mLayoutManager = new GridLayoutManager(getContext(), 1);
        mAdapter.setLayoutManager(mLayoutManager);
        final int itemOffset = getResources().getDimensionPixelSize(R.dimen.gallery_item_offset);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setClipToPadding(false); // Show items in the padding when scrolling

        mItemOffsetDecoration = new ItemOffsetDecoration(itemOffset);
        mRecyclerView.addItemDecoration(mItemOffsetDecoration);
        mRecyclerView.setHasFixedSize(true); // Improve performance if the items have the same size

        // Recalculate the span count once the list has been measured
        mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so it fires once per registration; loadFolders and
                // onAlbumLoadFinished add it back.
                mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                final int itemSize = getResources().getDimensionPixelSize(R.dimen.gallery_item_size);
                // Each column needs one item plus three offsets. With a 100px item, 4px offset and
                // 1080px width, sizeToCheck = 112 and spanCount = 1080 / 112 = 9. A list narrower
                // than one column still gets one.
                final int sizeToCheck = itemSize + 3 * getResources().getDimensionPixelSize(R.dimen.gallery_item_offset);
                final int spanCount = Math.max(1, mRecyclerView.getMeasuredWidth() / sizeToCheck);
                mLayoutManager.setSpanCount(spanCount);
                // Returning false cancels the current drawing pass, so the next one lays out with
                // the new span count.
                return false;
            }
        };
        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);

        // After recreation the retained adapter may already hold data, so the list and empty views
        // are set to match it before any reload.
        if (savedInstanceState != null) {
            updateEmptyState();
        }

        // A folder open before recreation is reloaded from Realm with the saved mData; otherwise
        // the folder level is rebuilt.
        if (mChildId >= 0) {
            mChild = RealmExtensionFunctionsKt.findChild(mRealm, mChildId);

            if (mShouldHandleBackPressed) {
                onAlbumLoadFinished(RealmExtensionFunctionsKt.findAllPhotos(mRealm, mChildId, 1, mData));
            } else {
                loadFolders(null);
            }
        }
        return view;
    }

    /**
     * The small back button is shown only while a single folder is open.
     */
    @Override
    public boolean isVisibleSmallBack() {
        return mShouldHandleBackPressed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written so onCreateView can restore the child, folder and level when the intent carries
        // no child id.
        super.onSaveInstanceState(outState);
        outState.putInt(INTENT_CHILD_ID, mChildId);
        outState.putInt(INTENT_DATA, mData);
        outState.putBoolean(INTENT_SHOULD_HANDLE_BACK, mShouldHandleBackPressed);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate only if it is still open.
        if (mRealm != null && !mRealm.isClosed()) mRealm.close();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AlbumCallbacks, because the click methods forward to it, and
        // must be a FragmentActivity; either failure throws at attach time.
        if(context instanceof AlbumCallbacks){
            mCallbacks = (AlbumCallbacks) context;
        }else{
            throw new IllegalArgumentException(context.getClass().getSimpleName() + " must implement " + AlbumCallbacks.class.getName());
        }
        if(!(context instanceof FragmentActivity)){
            throw new IllegalArgumentException(context.getClass().getSimpleName() + " must inherit from " + FragmentActivity.class.getName());
        }
    }

    /**
     * Rebuilds the folder level on request, whichever level is on screen.
     */
    @Subscribe
    public void onMessageLoadBucketsReceive(LoadBucketsEvent event) {
        loadFolders(null);
    }

    /**
     * Inside a folder, back clears the selection, returns to the folder level and resets the
     * title; at the folder level it asks the activity to finish instead.
     */
    @Subscribe
    public void onBackEvent(BackActivitiesEvent event) {
        if (mShouldHandleBackPressed) {
            mIsSelectMode = false;
            mSelectedItems = new ArrayList<>();
            synchronizeSelectModeAdapter();
            // The title event is posted from the listener because loadFolders completes
            // asynchronously.
            loadFolders(new OnLoadListener() {
                @Override
                public void onLoad() {
                    EventBus.getDefault()
                            .post(new ChangeTitleActivitiesEvent(getString(R.string.albums_activities),
                                    false, false));
                }
            });
        } else {
            EventBus.getDefault().post(new FinishAlbumActivityEvent());
        }
    }

    /**
     * Only changes to type-1 items refresh this list.
     */
    @Subscribe
    public void onChangeItem(ChangeAlbumItemEvent event) {
        if (event.type == 1) {
            updateInfo();
        }
    }

    /**
     * Refreshes when photos leave type 1 or arrive in it, so this list updates as either source or
     * target.
     */
    @Subscribe
    public void onMovePhotoEvent(MovePhotoEvent event) {
        if (mAdapter != null &&
                (event.getType() == 1 ||
                        event.getWhereType() == 1)) {
            updateInfo();
        }
    }

    /**
     * Same source-or-target rule as for moved photos.
     */
    @Subscribe
    public void onMoveAlbumEvent(MoveAlbumEvent event) {
        if (mAdapter != null &&
                (event.getType() == 1 ||
                        event.getWhereType() == 1)) {
            updateInfo();
        }
    }

    /**
     * Removes only one adapter row instead of reloading; the position must refer to the adapter's
     * current data.
     */
    @Subscribe
    public void onDeletePhotoEvent(DeletePhotoEvent event) {
        if (mAdapter != null && event.getType() == 1) {
            mAdapter.removeItem(event.getPosition());
        }
    }

    /**
     * Only type-1 album deletions refresh this list.
     */
    @Subscribe
    public void onDeleteAlbumEvent(final DeleteAlbumEvent event) {
        if (event.getType() == 1) {
            updateInfo();
        }
    }

    /**
     * Remembers the data value for saved state, shows that folder's photos, and puts the folder
     * label on a second title line. The level flag is set after the list has been swapped.
     */
    @Subscribe
    public void onOpenFolderEvent(final OpenFolderEvent event) {
        if (event.getType() == 1) {
            mData = event.getData();
            onAlbumLoadFinished(RealmExtensionFunctionsKt.findAllPhotos(mRealm, mChildId, 1, event.getData()));
            EventBus.getDefault().post(new ChangeTitleActivitiesEvent(getString(R.string.albums_activities)
                    + "\n" + event.getLabel(), true, false));

            mShouldHandleBackPressed = true;
        }
    }

    @Subscribe
    public void onSelectModeEvent(SelectModeStatusEvent event) {
        if (event.getType() == 1) {
            mIsSelectMode = event.getStatus();

            // The FAB event is posted after the selection is rebuilt, so its count is the size of
            // the new selection.
            if (mShouldHandleBackPressed) {
                // Entering select mode starts a new selection holding a detached copy of the
                // pressed media; leaving it yields an empty selection. Example: a long press on
                // one photo gives a selection of size 1, so the FAB event carries count 1.
                mSelectedItems = new ArrayList<>();

                if (mIsSelectMode) {
                    mSelectedItems.add(mRealm.copyFromRealm(event.getMedia()));
                }
                EventBus.getDefault()
                        .post(new ShowFabActionsEvent(1, mIsSelectMode, countSelectItems()));

                synchronizeSelectModeAdapter();
                // Rebinds every row with the payload "selection", so the rows can redraw their
                // marks.
                mAdapter.notifyItemRangeChanged(0, mAdapter.getData().size(), "selection");
            } else {
                // At the folder level no selection is built; the folders are reloaded and the
                // actions hidden with a count of 0 once loading ends.
                loadFolders(new OnLoadListener() {
                    @Override
                    public void onLoad() {
                        EventBus.getDefault()
                                .post(new ShowFabActionsEvent(1, false, 0));
                    }
                });
            }
        }
    }

    /**
     * Clears the selection at either level; only the folder level needs a reload before the
     * actions are hidden.
     */
    @Subscribe
    public void onCancelSelectModeEvent(CancelSelectModeStatusEvent event) {
        if (event.getType() == 1) {
            mSelectedItems = new ArrayList<>();
            mIsSelectMode = false;
            synchronizeSelectModeAdapter();

            if (mShouldHandleBackPressed) {
                mAdapter.notifyItemRangeChanged(0, mAdapter.getData().size(), "selection");
            } else {
                loadFolders(new OnLoadListener() {
                    @Override
                    public void onLoad() {
                        EventBus.getDefault()
                                .post(new ShowFabActionsEvent(1, false, 0));
                    }
                });
            }
        }
    }

    /**
     * Same reset as zeroingSelected but posts no ShowFabActionsEvent.
     */
    private void zeroingSelectedWithoutFabUpdate() {
        mSelectedItems = new ArrayList<>();
        mIsSelectMode = false;
        synchronizeSelectModeAdapter();
    }

    /**
     * Full reset: empty selection, select mode off, adapter synced and the actions hidden with a
     * count of 0.
     */
    private void zeroingSelected() {
        mSelectedItems = new ArrayList<>();
        mIsSelectMode = false;
        synchronizeSelectModeAdapter();
        EventBus.getDefault()
                .post(new ShowFabActionsEvent(1, false, 0));
    }

    /**
     * Posted after a move carrying the target type; when the target is type 1 this list drops its
     * selection without a FAB update and refreshes.
     */
    @Subscribe
    public void onUpdateInfoEvent(UpdateInfoEvent event) {
        if (event.getWhereType() == 1) {
            zeroingSelectedWithoutFabUpdate();
            updateInfo();
        }
    }

    /**
     * Asks for a target type and data in a dialog seeded with the child's age in years and months,
     * then moves every selected item there in one background transaction.
     */
    @Subscribe
    public void onMovePackEvent(MovePackEvent event) {
        if (event.getType() == 1) {
            DialogHelper.showDataRequest(getActivity(),
                    getString(R.string.album_request_info),
                    getString(R.string.yes), getString(R.string.no),
                    0,
                    DateHelper.Companion.calcAgeYears(mChild.getDatebirth()),
                    0,
                    DateHelper.Companion.calcAgeMonths(mChild.getDatebirth()),
                    1,
                    new DialogHelper.DataDialogListener() {
                        @Override
                        public void onPositive(DialogInterface di, final int whereType, final int whereData) {
                            di.dismiss();

                            // The reference is taken now, so reassigning mSelectedItems later does
                            // not change which items this transaction moves.
                            final List<Media> photosToMove = mSelectedItems;

                            mRealm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // Current contents of the target, used to detect items whose
                                    // file is already there.
                                    List<Media> photos = RealmExtensionFunctionsKt.findAllPhotos(realm, mChildId, whereType, whereData);
                                    boolean isContains;
                                    for (Media item : photosToMove) {
                                        // Each item is re-read by id in the background Realm
                                        // because the selection holds detached copies.
                                        Media itemToMove = RealmExtensionFunctionsKt.findMedia(realm, item.getId());

                                        // Items already gone or already at the target are skipped.
                                        // For target type 2 any item of that type is skipped
                                        // whatever its data, so moving within type 2 never changes
                                        // anything.
                                        if (itemToMove == null || itemToMove.getType() == whereType && itemToMove.getData() == whereData ||
                                                itemToMove.getType() == whereType && whereType == 2) {
                                            continue;
                                        }

                                        // An item whose file already exists at the target is
                                        // deleted instead of moved, so the target never ends up
                                        // with two records for one file.
                                        isContains = false;

                                        for (Media photo : photos) {
                                            if (photo.equalsFiles(itemToMove)) {
                                                isContains = true;
                                                break;
                                            }
                                        }

                                        if (!isContains) {
                                            itemToMove.setType(whereType);
                                            itemToMove.setData(whereData);
                                        } else {
                                            itemToMove.deleteFromRealm();
                                        }
                                    }
                                }
                            }, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                    // Tells the other lists, including the target's, to refresh,
                                    // then resets the selection here, reloads this list and leaves
                                    // select mode.
                                    EventBus.getDefault().post(new UpdateInfoEvent(event.getType(), whereType));
                                    zeroingSelected();
                                    updateInfo();
                                    EventBus.getDefault().post(new ChangeSelectModeEvent(1, false));
                                    Toast.makeText(getActivity(), getString(R.string.move_success), Toast.LENGTH_SHORT).show();
                                }
                            }, new Realm.Transaction.OnError() {
                                @Override
                                public void onError(Throwable error) {
                                    // The selection is left unchanged, so the move can be retried.
                                    Toast.makeText(getActivity(), getString(R.string.move_pack_error), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onNegative(DialogInterface di) {
                            di.dismiss();
                        }
                    });
        }
    }

    /**
     * After confirmation, deletes each selected item by id in one background transaction; items
     * already removed are skipped.
     */
    @Subscribe
    public void onDeletePackEvent(DeletePackEvent event) {
        if (event.getType() == 1) {
            DialogHelper.showQuestion(getActivity(), getString(R.string.photos_dialog_delete),
                    getString(R.string.yes), getString(R.string.no),
                    new DialogHelper.QuestionDialogListener() {
                        @Override
                        public void onPositive(DialogInterface di) {
                            di.dismiss();

                            // Copied now, so the background transaction never reads a selection
                            // that this thread replaces or changes meanwhile.
                            final List<Media> photosToDelete = new ArrayList<>(mSelectedItems);
                            mRealm.executeTransactionAsync(new Realm.Transaction() {
                                                               @Override
                                                               public void execute(Realm realm) {
                                                                   Media itemToDelete;
                                                                   for (int i = 0; i < photosToDelete.size(); i++) {
                                                                       itemToDelete = RealmExtensionFunctionsKt.findMedia(realm, photosToDelete.get(i).getId());
                                                                       if (itemToDelete != null) {
                                                                           itemToDelete.deleteFromRealm();
                                                                       }
                                                                   }
                                                               }
                                                           },
                                    new Realm.Transaction.OnSuccess() {
                                        @Override
                                        public void onSuccess() {
                                            // Same reset and reload as after a move, without an
                                            // UpdateInfoEvent because nothing lands in another
                                            // list.
                                            zeroingSelected();
                                            updateInfo();
                                            EventBus.getDefault().post(new ChangeSelectModeEvent(1, false));
                                            Toast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                        }
                                    }, new Realm.Transaction.OnError() {
                                        @Override
                                        public void onError(Throwable error) {
                                            Toast.makeText(getActivity(), getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }

                        @Override
                        public void onNegative(DialogInterface di) {
                            di.dismiss();
                        }
                    });
        }
    }

    /**
     * Called when folders load finished.
     */
    public void onFoldersLoadFinished(@Nullable List<Media> data) {
        // Shows one representative per data value, using the bucket view type.
        mAdapter.swapData(AlbumAdapter.VIEW_TYPE_BUCKET_ACTIVITIES, data);
        updateEmptyState();
    }

    /**
     * Called when album load finished.
     */
    public void onAlbumLoadFinished(@Nullable List<Media> data) {
        // Re-registers the span-count listener so the grid is resized for the photo view; removing
        // it first prevents a second copy.
        mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
        mAdapter.swapData(AlbumAdapter.VIEW_TYPE_MEDIA, data);
        updateEmptyState();
    }

    private void updateEmptyState() {
        // Exactly one of the list and the empty view is visible; zero items shows the empty view.
        mRecyclerView.setVisibility(mAdapter.getItemCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        mEmptyView.setVisibility(mAdapter.getItemCount() <= 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Event subscriptions last only from onStart to onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pushes both selection fields into the adapter; each reset calls it after replacing them.
     */
    private void synchronizeSelectModeAdapter() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setSelectedItems(mSelectedItems);
        mAdapter.setSelectMode(mIsSelectMode);
    }

    private void updateInfoEdit() {
        if (mShouldHandleBackPressed) {
            mAdapter.notifyItemRangeChanged(0, mAdapter.getData().size(), "selection");
            updateEmptyState();
        } else {
            loadFolders(null);
        }
    }

    /**
     * Inside a folder the current rows are redrawn in place; at the folder level the groups are
     * rebuilt from Realm.
     */
    private void updateInfo() {
        if (mShouldHandleBackPressed) {
            mAdapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            loadFolders(null);
        }
    }

    /**
     * On return from the preview, scrolls to the returned position, then postpones the enter
     * transition until that row is laid out so its image can serve as the shared element.
     */
    public void onActivityReenter(int resultCode, Intent data) {
        int position = PreviewAlbumActivity.getPosition(resultCode, data);
        if (position != RecyclerView.NO_POSITION) {      // Jump to the image when returning
            mRecyclerView.scrollToPosition(position);
        }

        // Replace system animation
        final MediaSharedElementCallback sharedElementCallback = new MediaSharedElementCallback();
        // The exit callback is removed again when the exit transition ends or is cancelled; that
        // listener is attached only on API 21 and above.
        getActivity().setExitSharedElementCallback(sharedElementCallback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getSharedElementExitTransition().addListener(new TransitionCallback() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    removeCallback();
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    removeCallback();
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                private void removeCallback() {
                    if (getActivity() != null) {
                        getActivity().getWindow().getSharedElementExitTransition().removeListener(this);
                        getActivity().setExitSharedElementCallback((SharedElementCallback) null);
                    }
                }
            });
        }

        getActivity().supportPostponeEnterTransition();
        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                // The row may not be bound yet; if it is not a MediaViewHolder no shared view is
                // set, but the postponed transition still starts.
                RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
                if (holder instanceof AlbumAdapter.MediaViewHolder) {
                    AlbumAdapter.MediaViewHolder mediaHolder = (AlbumAdapter.MediaViewHolder) holder;
                    sharedElementCallback.setSharedElementViews(mediaHolder.mImageView);
                }
                getActivity().supportStartPostponedEnterTransition();
                return true;
            }
        });
    }

    /**
     * Folder and photo clicks are passed unchanged to the host activity.
     */
    @Override
    public void onFolderLongClick(int type, int data, int position, String label) {
        mCallbacks.onFolderLongClick(type, data, position, label);
    }

    /** Return if should handle the back press event. */
    public boolean onBackPressed() {
        // Inside a folder, returns to the folder level and consumes the press; at the folder level
        // the caller handles it.
        if (mShouldHandleBackPressed) {
            loadFolders(null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes, in the background, type-1 records whose files no longer exist, then rebuilds the
     * folder level. The success and error paths both call loadPhotos and the listener, so callers
     * get their callback either way.
     */
    public void loadFolders(final OnLoadListener handler) {
        // Re-registered so the span count is recomputed for the folder grid.
        mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
        mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                List<Media> activities = RealmExtensionFunctionsKt.findAllMedia(realm, mChildId, 1);

                for (Media activity : activities) {
                    if (!activity.fileExists()) {
                        // файла больше нет - удаляем запись
                        activity.deleteFromRealm();
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Realm delivers this callback on the thread that started the transaction, where
                // mRealm may be read.
                loadPhotos();

                if (handler != null) {
                    handler.onLoad();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                loadPhotos();

                if (handler != null) {
                    handler.onLoad();
                }
            }
        });
    }

    /**
     * Keeps the first media found for each distinct data value as that folder's entry. Example:
     * data values 3, 1, 3, -1 keep the items for 3, 1 and -1, and the sort orders them 1, 3, -1.
     */
    private void loadPhotos() {
        boolean itemIsExists;
        List<Media> items = new ArrayList<>();
        List<Media> activities = RealmExtensionFunctionsKt.findAllMedia(mRealm, mChildId, 1);
        for (Media activity : activities) {
            itemIsExists = false;
            // Linear search of the kept items, so the grouping costs time proportional to the
            // square of the item count.
            for (int i = 0; i < items.size(); i++) {
                if (activity.getData() == items.get(i).getData()) {
                    itemIsExists = true;
                    break;
                }
            }
            if (!itemIsExists)
            items.add(activity);
        }

        // Sort items by data, negative values last (two negative values count as equal)
        Collections.sort(items, new Comparator<Media>() {
            @Override
            public int compare(Media left, Media right) {
                if (left.getData() < 0) return right.getData() < 0 ? 0 : 1;
                if (right.getData() < 0) return -1;
                return Integer.valueOf(left.getData()).compareTo(right.getData());
            }
        });

        onFoldersLoadFinished(items);
        // Cleared here so each completed reload leaves the fragment at the folder level.
        mShouldHandleBackPressed = false;
    }

    private int isContains(List<List<Media>> items, int key) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).size() > 0 && items.get(i).get(0).getData() == key) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    @Override
    public void onFolderClick(int type, int data, int position, @NotNull String label) {
        mCallbacks.onFolderClick(type, data, position, label);
    }

    @Override
    public void onPhotoClick(@NotNull ImageView view, @NotNull ImageView sharedView, int type, int data, int position, @NotNull Media media) {
        mCallbacks.onPhotoClick(view, sharedView, type, data, position, media);
    }

    @Override
    public void onPhotoLongClick(ImageView view, int type, int data, int position, Media media) {
        mCallbacks.onPhotoLongClick(view, type, data, position, media);
    }

    /**
     * Compares with equals against the stored copies and returns the index, or -1 if absent.
     */
    private int isAlreadySelectedPhoto(Media media) {
        for (int i = 0; i < mSelectedItems.size(); i++) {
            if (mSelectedItems.get(i).equals(media)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPhotoSelect(@NotNull ImageView view, int type, int data, int position, @NotNull Media media) {
        // Toggles the media: a new one is added as a detached copy and one already present is
        // removed. Example: selecting two photos and then tapping the first again leaves a count
        // of 1, so the actions stay visible.
        if (mSelectedItems == null) {
            mSelectedItems = new ArrayList<>();
            mSelectedItems.add(mRealm.copyFromRealm(media));
        } else {
            int index = isAlreadySelectedPhoto(media);

            if (index == -1) {
                mSelectedItems.add(mRealm.copyFromRealm(media));
            } else {
                mSelectedItems.remove(index);
            }
        }

        // Both the adapter and the FAB are given the new state.
        mAdapter.setSelectedItems(mSelectedItems);

        EventBus.getDefault()
                .post(new ShowFabActionsEvent(1,
                        isVisibleSmallActions(), countSelectItems()));
    }

    @Override
    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    @Override
    public int countSelectItems() {
        // A selection that was never created counts as 0.
        return mSelectedItems == null ? 0 : mSelectedItems.size();
    }

    @Override
    public boolean isVisibleSmallActions() {
        // Actions show whenever at least one item is selected, whatever mIsSelectMode holds.
        return countSelectItems() > 0;
    }

    @Override
    public int getCounter() {
        // Reports the same number as countSelectItems.
        return countSelectItems();
    }

    /**
     * An event listener. Called after loading.
     */
    public interface OnLoadListener {
        /**
         * Called on the main thread after loadFolders rebuilds the list, whether the cleanup
         * transaction succeeded or failed.
         */
        void onLoad();
    }
}
