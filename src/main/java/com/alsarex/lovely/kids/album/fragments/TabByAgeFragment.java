/*
 * Shows one child's media for the by-age tab as two levels: a one-column list of groups keyed by
 * each item's data value, and a grid of the photos in one opened group. The
 * mShouldHandleBackPressed flag records which level is showing, and loadPhotos and
 * onOpenFolderEvent are what switch it. EventBus messages drive reloads, selection and bulk move
 * or delete, and each handler acts only on events whose type is 0; the fragment listens only
 * between onStart and onStop. Selection state lives here and is pushed into the adapter. Clicks
 * from the adapter are passed on to the host activity.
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
import com.alsarex.lovely.kids.album.messages.BackByAgeEvent;
import com.alsarex.lovely.kids.album.messages.CancelSelectModeStatusEvent;
import com.alsarex.lovely.kids.album.messages.ChangeAlbumItemEvent;
import com.alsarex.lovely.kids.album.messages.ChangeSelectModeEvent;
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
 * Implements AlbumCallbacks itself so the adapter's clicks arrive here first and are then passed
 * on to the host, which onAttach requires to implement the same interface.
 */
public class TabByAgeFragment extends Fragment
        implements AlbumCallbacks, SmallButtons, SelectableModeItems {

    private static final String INTENT_DATA = "data";
    /**
     * Read as an intent extra in onCreate and as a saved-state key in onCreateView; a missing
     * value stays -1, which makes onCreateView finish the host.
     */
    private static final String INTENT_CHILD_ID = "childId";
    private static final String INTENT_SHOULD_BACK_PRESSED = "mShouldHandleBackPressed";

    /**
     * Bound by ButterKnife in onCreateView, so these views are null before the first view is
     * created.
     */
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.empty) View mEmptyView;

    private AlbumCallbacks mCallbacks;
    /**
     * A value of -1 means no child is known; onCreateView then finishes the activity and skips
     * every query.
     */
    private int mChildId = -1;
    private Child mChild;
    /**
     * Data value of the opened group, kept so the same photos can be queried again when the view
     * is rebuilt; -1 until a group is opened.
     */
    private int mData = -1;

    /**
     * Pushed into the adapter together with mSelectedItems by synchronizeSelectModeAdapter, so the
     * two are always set as a pair.
     */
    private boolean mIsSelectMode = false;

    /**
     * Holds unmanaged copies made with copyFromRealm; it can be null until the first selection or
     * reset, and countSelectItems counts null as zero.
     */
    private List<Media> mSelectedItems;

    private GridLayoutManager mLayoutManager;
    /**
     * Opened on the main thread in onCreate and closed in onDestroy; the async transactions below
     * work on the Realm passed to execute, not this one.
     */
    private Realm mRealm;

    /**
     * Built once together with the fragment, and the retained instance keeps it, with its data,
     * across configuration changes.
     */
    private final AlbumAdapter mAdapter = new AlbumAdapter(0);
    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;
    /**
     * True while one group's photos are shown and false on the group list; onOpenFolderEvent sets
     * it and loadPhotos clears it.
     */
    private boolean mShouldHandleBackPressed;

    /**
     * Retaining the instance keeps the adapter, selection and Realm across configuration changes,
     * so onCreate and onDestroy run once while onCreateView runs for each rebuilt view.
     */
    public TabByAgeFragment() {
        mAdapter.setCallbacks(this);
        setRetainInstance(true);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRealm = Realm.getDefaultInstance();

        Intent intent = getActivity().getIntent();
        // The id is taken only when the extra exists; otherwise mChildId keeps -1 or whatever the
        // saved state supplies later.
        if (intent.hasExtra(INTENT_CHILD_ID)) {
            mChildId = intent.getIntExtra(INTENT_CHILD_ID, -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        ButterKnife.bind(this, view);

        // Saved values are used only when the intent gave no id; with an id, mData and the back
        // flag come from the retained fields instead.
        if (mChildId < 0 && savedInstanceState != null) {
            mChildId = savedInstanceState.getInt(INTENT_CHILD_ID);
            mData = savedInstanceState.getInt(INTENT_DATA);
            mShouldHandleBackPressed = savedInstanceState.getBoolean(INTENT_SHOULD_BACK_PRESSED);
        }

        // The rest of this method still runs with -1, but the query block further down is skipped
        // by its mChildId check.
        if (mChildId == -1 && getActivity() != null) {
            getActivity().finish();
        }

        // Starts with one column, which is what the group list uses; onAlbumLoadFinished
        // recalculates the count for the photo grid.
        mLayoutManager = new GridLayoutManager(getContext(), 1);
        mAdapter.setLayoutManager(mLayoutManager);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setHasFixedSize(true);

        // Set span count
        mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes this run once; returning false cancels this frame so
                // the next one is laid out with the new span count.
                mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                mLayoutManager.setSpanCount(1);

                return false;
            }
        };

        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
        // On a rebuilt view the retained adapter may already hold data, so the visibility of the
        // list and of the empty view is set from it at once.
        if (savedInstanceState != null) {
            updateEmptyState();
        }

        if (mChildId >= 0) {
            mChild = RealmExtensionFunctionsKt.findChild(mRealm, mChildId);
            // Inside a group, the same group is queried again by mData; on the list level the
            // groups are rebuilt, which also purges records whose files are gone.
            if (mShouldHandleBackPressed) {
                List<Media> photos = RealmExtensionFunctionsKt.findAllPhotos(mRealm, mChildId, 0, mData);
                onAlbumLoadFinished(photos);
            } else {
                loadFolders(null);
            }
        }

        return view;
    }

    @Override
    public boolean isVisibleSmallBack() {
        return mShouldHandleBackPressed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three values are what onCreateView reads back when the intent carries no child id.
        outState.putInt(INTENT_CHILD_ID, mChildId);
        outState.putInt(INTENT_DATA, mData);
        outState.putBoolean(INTENT_SHOULD_BACK_PRESSED, mShouldHandleBackPressed);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isClosed check stops a second close when the Realm was already closed.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching fails with IllegalArgumentException unless the host both implements
        // AlbumCallbacks and is a FragmentActivity.
        if (context instanceof AlbumCallbacks) {
            mCallbacks = (AlbumCallbacks) context;
        } else {
            throw new IllegalArgumentException(context.getClass().getSimpleName() + " must implement " + AlbumCallbacks.class.getName());
        }

        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException(context.getClass().getSimpleName() + " must inherit from " + FragmentActivity.class.getName());
        }
    }

    public void onFoldersLoadFinished(@Nullable List<List<Media>> folders) {
        // The group list goes in as bucket view types; a null list is passed on to the adapter as
        // it is.
        mAdapter.swapListData(AlbumAdapter.VIEW_TYPE_BUCKET_BYAGE, folders);
        updateEmptyState();
    }

    public void onAlbumLoadFinished(@Nullable List<Media> photos) {
        // The span count is worked out once, just before the next draw, when the width is
        // measured. For example, a 1080 px wide list with 360 px items gives 3 columns. A view
        // narrower than one item still gets one column.
        mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                int photoSize = getResources().getDimensionPixelSize(R.dimen.gallery_item_size);
                int spanCount = Math.max(1, mRecyclerView.getMeasuredWidth() / photoSize);
                mLayoutManager.setSpanCount(spanCount);

                return false;
            }
        };

        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
        // Items are shown as media view types; updateEmptyState then switches between the grid and
        // the empty view.
        mAdapter.swapData(AlbumAdapter.VIEW_TYPE_MEDIA, photos);
        updateEmptyState();
    }

    private void updateEmptyState() {
        // The two views always take opposite states, and INVISIBLE keeps each view's space in the
        // layout.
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
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets the selected list before the mode, so the adapter already has the list when select mode
     * changes.
     */
    private void synchronizeSelectModeAdapter() {
        if (mAdapter == null) {
            return;
        }

        mAdapter.setSelectedItems(mSelectedItems);
        mAdapter.setSelectMode(mIsSelectMode);
    }

    /**
     * Inside a group, rebinding every row with the "selection" payload refreshes only selection
     * marks; on the list level the groups are rebuilt instead.
     */
    private void updateInfoEdit() {
        if (mShouldHandleBackPressed) {
            mAdapter.notifyItemRangeChanged(0, mAdapter.getData().size(), "selection");
            updateEmptyState();
        } else {
            loadFolders(null);
        }
    }

    /**
     * Inside a group the items already held by the adapter are rebound without querying Realm
     * again; on the list level loadFolders runs, which also returns the flag to false.
     */
    private void updateInfo() {
        if (mShouldHandleBackPressed) {
            mAdapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            loadFolders(null);
        }
    }

    @Subscribe
    public void onMessageLoadBucketsReceive(LoadBucketsEvent event) {
        loadFolders(null);
    }

    @Subscribe
    public void onBackByAgeEvent(BackByAgeEvent event) {
        // Inside a group, back clears the selection, returns to the group list and resets the
        // title once loading ends; on the list level it asks the host to finish.
        if (mShouldHandleBackPressed) {
            mIsSelectMode = false;
            mSelectedItems = new ArrayList<>();
            synchronizeSelectModeAdapter();
            loadFolders(new OnLoadListener() {
                @Override
                public void onLoad() {
                    EventBus.getDefault().post(new ChangeTitleByAgeEvent(TabByAgeFragment.this.getString(R.string.albums_by_age), false, false));
                }
            });
        } else {
            EventBus.getDefault().post(new FinishAlbumActivityEvent());
        }
    }

    @Subscribe
    public void onSelectModeEvent(SelectModeStatusEvent event) {
        // Events carry a tab type, and this tab reacts only to type 0. Entering select mode from a
        // long press starts the selection with that one item. The FAB event is posted after the
        // list is rebuilt, so the count it carries is the new one.
        if (event.getType() == 0) {
            mIsSelectMode = event.getStatus();
            // Only photos inside a group can be selected, so only there is the selection rebuilt;
            // on the group list the groups are reloaded and the FAB actions are hidden.
            if (mShouldHandleBackPressed) {
                mSelectedItems = new ArrayList<>();
                if (mIsSelectMode) {
                    // An unmanaged copy, so the stored entry does not change along with later
                    // writes to the database.
                    mSelectedItems.add(mRealm.copyFromRealm(event.getMedia()));
                }
                EventBus.getDefault().post(new ShowFabActionsEvent(0, mIsSelectMode, countSelectItems()));
                synchronizeSelectModeAdapter();
                // The "selection" payload lets the adapter redraw only the selection state of each
                // visible row.
                mAdapter.notifyItemRangeChanged(0, mAdapter.getData().size(), "selection");
            } else {
                loadFolders(new OnLoadListener() {
                    @Override
                    public void onLoad() {
                        EventBus.getDefault().post(new ShowFabActionsEvent(0, false, 0));
                    }
                });
            }
        }
    }

    @Subscribe
    public void onCancelSelectModeEvent(CancelSelectModeStatusEvent event) {
        // Clears selection on both levels, but only on the group list does a reload follow and the
        // FAB actions get hidden.
        if (event.getType() == 0) {
            mSelectedItems = new ArrayList<>();
            mIsSelectMode = false;
            synchronizeSelectModeAdapter();
            if (mShouldHandleBackPressed) {
                mAdapter.notifyItemRangeChanged(0, mAdapter.getData().size(), "selection");
            } else {
                loadFolders(new OnLoadListener() {
                    @Override
                    public void onLoad() {
                        EventBus.getDefault().post(new ShowFabActionsEvent(0, false, 0));
                    }
                });
            }
        }
    }

    @Subscribe
    public void onUpdateInfoEvent(UpdateInfoEvent event) {
        // Reacts when this tab is the target of a change; the selection is cleared without posting
        // a FAB event before refreshing.
        if (event.getWhereType() == 0) {
            zeroingSelectedWithoutFab();
            updateInfo();
        }
    }

    @Subscribe
    public void onChangeItem(ChangeAlbumItemEvent event) {
        if (event.type == 0) {
            updateInfo();
        }
    }

    @Subscribe
    public void onMovePhotoEvent(MovePhotoEvent event) {
        // Refreshes when this tab is either the source (type) or the target (whereType) of the
        // move.
        if (mAdapter != null && (event.getType() == 0 || event.getWhereType() == 0)) {
            updateInfo();
        }
    }

    @Subscribe
    public void onMoveAlbumEvent(MoveAlbumEvent event) {
        if (mAdapter != null && (event.getType() == 0 || event.getWhereType() == 0)) {
            updateInfo();
        }
    }

    @Subscribe
    public void onDeletePhotoEvent(DeletePhotoEvent event) {
        if (mAdapter != null && event.getType() == 0) {
            // Removes just the row at the reported adapter position, without querying Realm or
            // updating the empty state.
            mAdapter.removeItem(event.getPosition());
        }
    }

    @Subscribe
    public void onDeleteAlbumEvent(DeleteAlbumEvent event) {
        if (event.getType() == 0) {
            updateInfo();
        }
    }

    private void zeroingSelectedWithoutFab() {
        mSelectedItems = new ArrayList<>();
        mIsSelectMode = false;
        synchronizeSelectModeAdapter();
    }

    /**
     * Same reset as zeroingSelectedWithoutFab, plus a FAB event with no actions and a count of
     * zero.
     */
    private void zeroingSelected() {
        mSelectedItems = new ArrayList<>();
        mIsSelectMode = false;
        synchronizeSelectModeAdapter();
        EventBus.getDefault().post(new ShowFabActionsEvent(0, false, 0));
    }

    @Subscribe
    public void onMovePackEvent(MovePackEvent event) {
        if (event.getType() == 0) {
            // The dialog gets the child's age in years and in months, both worked out from
            // mChild's birth date, so mChild must have been loaded in onCreateView; the picked
            // target comes back as whereType and whereData.
            DialogHelper.showDataRequest(getActivity(), getString(R.string.album_request_info), getString(R.string.yes), getString(R.string.no), 0, DateHelper.Companion.calcAgeYears(mChild.getDatebirth()), 0, DateHelper.Companion.calcAgeMonths(mChild.getDatebirth()), 0, new DialogHelper.DataDialogListener() {
                @Override
                public void onPositive(DialogInterface dialog, final int whereType, final int whereData) {
                    dialog.dismiss();
                    final List<Media> photosToMove = mSelectedItems;
                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Photos already in the target are read once, before any item in this
                            // loop is changed.
                            List<Media> photosInTarget = RealmExtensionFunctionsKt.findAllPhotos(realm, mChildId, whereType, whereData);

                            Media media;
                            for (Media item : photosToMove) {
                                // Selected entries are unmanaged copies, so each is looked up
                                // again by id in the transaction's own Realm before it is changed.
                                media = RealmExtensionFunctionsKt.findMedia(realm, item.getId());
                                // An item needs no change when it is already gone, when it already
                                // has the target type and data, or when the target type is 2 and it
                                // already has that type, whatever its data.
                                if (media == null || media.getType() == whereType && media.getData() == whereData || media.getType() == whereType && whereType == 2) {
                                    // already in the target album, leave as is
                                } else {
                                    // When the target already holds a record with the same file,
                                    // this record is deleted instead of moved; for example, moving
                                    // a photo into a group that already has that file leaves one
                                    // record there, not two.
                                    boolean isAdded = false;
                                    for (Media mediaItem : photosInTarget) {
                                        if (mediaItem.equalsFiles(media)) {
                                            isAdded = true;
                                            break;
                                        }
                                    }
                                    if (!isAdded) {
                                        media.setType(whereType);
                                        media.setData(whereData);
                                    } else {
                                        media.deleteFromRealm();
                                    }
                                }
                            }
                        }
                    }, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            // Tells the target tab, identified by whereType, to refresh;
                            // event.getType() is 0 here.
                            EventBus.getDefault().post(new UpdateInfoEvent(event.getType(), whereType));
                            // The selection is cleared before the refresh so the rebound rows show
                            // no marks, and the host is then told that select mode has ended.
                            zeroingSelected();
                            updateInfo();
                            EventBus.getDefault().post(new ChangeSelectModeEvent(0, false));
                            Toast.makeText(getActivity(), getString(R.string.move_success), Toast.LENGTH_SHORT).show();
                        }
                    }, new Realm.Transaction.OnError() {
                        @Override
                        public void onError(Throwable error) {
                            // On failure the selection and select mode are left as they were, so
                            // the user can try again.
                            Toast.makeText(getActivity(), getString(R.string.move_pack_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Subscribe
    public void onDeletePackEvent(DeletePackEvent event) {
        if (event.getType() == 0) {
            DialogHelper.showQuestion(getActivity(), getString(R.string.photos_dialog_delete), getString(R.string.yes), getString(R.string.no), new DialogHelper.QuestionDialogListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    dialog.dismiss();
                    // Copied now, so the background transaction never reads a selection that this
                    // thread replaces or changes meanwhile.
                    final List<Media> photosToDelete = new ArrayList<>(mSelectedItems);
                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            Media media;
                            for (int i = 0; i < photosToDelete.size(); i++) {
                                // Records already deleted by the time this runs give null and are
                                // skipped.
                                media = RealmExtensionFunctionsKt.findMedia(realm, photosToDelete.get(i).getId());
                                if (media != null) {
                                    media.deleteFromRealm();
                                }
                            }
                        }
                    }, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            // Same order as after a move: clear the selection, refresh, end select
                            // mode in the host, then confirm.
                            zeroingSelected();
                            updateInfo();
                            EventBus.getDefault().post(new ChangeSelectModeEvent(0, false));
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
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Subscribe
    public void onOpenFolderEvent(OpenFolderEvent event) {
        if (event.getType() == 0) {
            // Stored so a rebuilt view can query the same group again.
            mData = event.getData();
            List<Media> photos = RealmExtensionFunctionsKt.findAllPhotos(mRealm, mChildId, 0, event.getData());
            onAlbumLoadFinished(photos);
            // The group label goes on a second line under the tab title; the flags differ from the
            // ones posted when going back.
            EventBus.getDefault().post(new ChangeTitleByAgeEvent(getString(R.string.albums_by_age) + "\n" + event.getLabel(), true, false));
            // Set only after the photos are shown, so the next back press returns to the group
            // list.
            mShouldHandleBackPressed = true;
        }
    }


    /**
     * Called by the host on return from the preview; the position read from the result decides
     * where the list scrolls and which view the shared element is mapped to.
     */
    public void onActivityReenter(int resultCode, Intent data) {
        final int position = PreviewAlbumActivity.getPosition(resultCode, data);
        if (position != RecyclerView.NO_POSITION) {
            mRecyclerView.scrollToPosition(position);
        }

        final MediaSharedElementCallback sharedElementCallback = new MediaSharedElementCallback();
        getActivity().setExitSharedElementCallback(sharedElementCallback);
        // Shared-element transitions exist only from API 21; the listener removes itself and
        // clears the callback when the transition ends or is cancelled, so later exits do not
        // reuse this mapping.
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

        // The enter transition waits until the list has laid out the returning item; the pre-draw
        // listener below starts it again.
        getActivity().supportPostponeEnterTransition();
        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                // find the view holder of the returning item
                RecyclerView.ViewHolder selectedViewHolder
                        = mRecyclerView.findViewHolderForAdapterPosition(position);
                // When no media holder is found at that position, for example on the group list,
                // no view is mapped, but the postponed transition still starts.
                if (selectedViewHolder instanceof AlbumAdapter.MediaViewHolder) {
                    AlbumAdapter.MediaViewHolder viewHolder = (AlbumAdapter.MediaViewHolder) selectedViewHolder;
                    // map the returning shared element to its new view
                    sharedElementCallback.setSharedElementViews(viewHolder.mImageView);
                }

                getActivity().supportStartPostponedEnterTransition();
                // Returning true lets this frame draw, unlike the span-count listeners that cancel
                // it.
                return true;
            }
        });
    }

    public boolean onBackPressed() {
        // Returns true when the press was used to leave a group, and false when the caller should
        // handle back itself.
        if (mShouldHandleBackPressed) {
            loadFolders(null);
            return true;
        } else {
            return false;
        }
    }

    public void loadFolders(@Nullable final OnLoadListener l) {
        // The group list always uses one column, set before the next draw.
        mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                mLayoutManager.setSpanCount(1);

                return false;
            }
        };

        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
        // Records whose files no longer exist are deleted first, and the groups are rebuilt
        // afterwards.
        mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Media item : RealmExtensionFunctionsKt.findAllMedia(realm, mChildId, 0)) {
                    if (!item.fileExists()) {
                        item.deleteFromRealm();
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Realm delivers these callbacks on the thread that started the transaction, so
                // loadPhotos can read mRealm here; the listener runs only after the adapter has
                // the new groups.
                loadPhotos();
                if (l != null) l.onLoad();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                // A failed purge still rebuilds the groups from whatever is stored, and the
                // listener is still called.
                loadPhotos();
                if (l != null) l.onLoad();
            }
        });
    }

    /**
     * Groups media by data value, keyed by each group's first item, and keeps at most five items
     * per group; for example, data values 12, 12, 3 give two groups, [3] then [12, 12], after
     * sorting.
     */
    private void loadPhotos() {
        List<List<Media>> folders = new ArrayList<>();

        for (Media media : RealmExtensionFunctionsKt.findAllMedia(mRealm, mChildId, 0)) {
            // A linear search through the groups built so far, so each item costs one pass over
            // them.
            int idx = isContains(folders, media.getData());
            List<Media> currentList;
            if (idx == -1) {
                currentList = new ArrayList<>();
                currentList.add(media);
                folders.add(currentList);
            } else if (folders.get(idx).size() < 5) {
                currentList = folders.get(idx);
                currentList.add(media);
                folders.set(idx, currentList);
            }
        }

        Collections.sort(folders, new Comparator<List<Media>>() {
            @Override
            public int compare(List<Media> list1, List<Media> list2) {
                // Null or empty groups sort after non-empty ones.
                if (list1 == null || (list1 != null && list1.size() <= 0)) {
                    return 1;
                }
                if (list2 == null || (list2 != null && list2.size() <= 0)) {
                    return -1;
                }
                // A negative data value sorts after every non-negative one. Two negative groups
                // count as equal.
                if (list1.get(0).getData() < 0) {
                    return list2.get(0).getData() < 0 ? 0 : 1;
                }
                if (list2.get(0).getData() < 0) {
                    return -1;
                }
                // Non-negative keys sort ascending; for example, keys 6, -1, 2 end up ordered as
                // 2, 6, -1.
                return Integer.valueOf(list1.get(0).getData()).compareTo(list2.get(0).getData());
            }
        });

        onFoldersLoadFinished(folders);
        // Clearing the flag here marks the group list as showing on every path that rebuilds it.
        mShouldHandleBackPressed = false;
    }

    /**
     * Returns the index of the first group whose first item has this data value, or -1 when no
     * group matches or the list is null or empty.
     */
    private int isContains(List<List<Media>> list, int id) {
        int idx = -1;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).size() > 0 && list.get(i).get(0).getData() == id) {
                    idx = i;
                    break;
                }
            }
        }

        return idx;
    }

    @Override
    public void onFolderClick(int folderType, int data, int position, String dataPartDesc) {
        // Each of these forwards to the host; mCallbacks is null after onDetach.
        mCallbacks.onFolderClick(folderType, data, position, dataPartDesc);
    }

    @Override
    public void onPhotoClick(ImageView mediaImage,
                             ImageView mediaThumb,
                             int itemType,
                             int data,
                             int position,
                             Media media) {
        mCallbacks.onPhotoClick(mediaImage, mediaThumb, itemType, data, position, media);
    }

    @Override
    public void onFolderLongClick(int folderType, int data, int position, String dataPartDesc) {
        mCallbacks.onFolderLongClick(folderType, data, position, dataPartDesc);
    }

    @Override
    public void onPhotoLongClick(ImageView view, int type, int data, int position, Media media) {
        mCallbacks.onPhotoLongClick(view, type, data, position, media);
    }

    /**
     * Matching depends on Media.equals; returns the first matching index, or -1.
     */
    private int isAlreadySelectedPhoto(Media photo) {
        int index = -1;

        for (int i = 0; i < mSelectedItems.size(); i++) {
            if (mSelectedItems.get(i).equals(photo)) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public void onPhotoSelect(@NotNull ImageView view, int type, int data, int position, @NotNull Media media) {
        // The first selection creates the list; after that a tap toggles an item in or out.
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

        // Only the list goes to the adapter, and select mode is unchanged; the FAB event carries
        // the new count and shows actions when it is above zero.
        mAdapter.setSelectedItems(mSelectedItems);
        EventBus.getDefault().post(new ShowFabActionsEvent(0, isVisibleSmallActions(), countSelectItems()));
    }

    @Override
    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    @Override
    public int countSelectItems() {
        return mSelectedItems == null ? 0 : mSelectedItems.size();
    }

    @Override
    public boolean isVisibleSmallActions() {
        return countSelectItems() > 0;
    }

    @Override
    public int getCounter() {
        // Reports the same number as countSelectItems.
        return countSelectItems();
    }

    /**
     * Called once a group rebuild has finished, whether the purge before it succeeded or failed.
     */
    public interface OnLoadListener {
        void onLoad();
    }
}
