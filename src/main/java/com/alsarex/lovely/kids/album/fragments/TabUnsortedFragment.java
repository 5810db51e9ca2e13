/*
 * Shows the media that findAllMedia returns for one child and the value 2 in a grid, with an
 * empty-state view when the adapter holds no items. The child id comes from the hosting activity's
 * intent or from saved state. One Realm instance, opened in onCreate and closed in onDestroy,
 * serves every query and asynchronous transaction. Item clicks are forwarded to the host through
 * AlbumCallbacks, while selection mode, moves, deletes and refreshes are driven by EventBus events
 * received between onStart and onStop. Selected items are kept as detached copies and looked up
 * again by id inside each background transaction.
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
import com.alsarex.lovely.kids.album.listeners.LoadedListener;
import com.alsarex.lovely.kids.album.listeners.SmallButtons;
import com.alsarex.lovely.kids.album.messages.CancelSelectModeStatusEvent;
import com.alsarex.lovely.kids.album.messages.ChangeAlbumItemEvent;
import com.alsarex.lovely.kids.album.messages.ChangeSelectModeEvent;
import com.alsarex.lovely.kids.album.messages.DeletePackEvent;
import com.alsarex.lovely.kids.album.messages.DeletePhotoEvent;
import com.alsarex.lovely.kids.album.messages.MoveAlbumEvent;
import com.alsarex.lovely.kids.album.messages.MovePackEvent;
import com.alsarex.lovely.kids.album.messages.MovePhotoEvent;
import com.alsarex.lovely.kids.album.messages.SelectModeStatusEvent;
import com.alsarex.lovely.kids.album.messages.ShowFabActionsEvent;
import com.alsarex.lovely.kids.album.messages.UpdateInfoEvent;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Media;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

public class TabUnsortedFragment extends Fragment implements AlbumCallbacks, LoadedListener,
    SmallButtons, SelectableModeItems {

    /**
     * Package-private so the binding class in this package can assign it during ButterKnife.bind
     * in onCreateView and null it on unbind.
     */
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty)
    View mEmptyView;

    private Realm mRealm;
    private static final String TAG = "TabUnsortedFragment";

    private static final String INTENT_CHILD_ID = "childId";

    /**
     * -1 means no child is known; media and mChild are loaded in onCreateView only for values of 0
     * or more.
     */
    private int mChildId = -1;
    private Child mChild;

    private boolean mIsSelectMode = false;
    /**
     * Null until the first selection or select-mode event; it holds unmanaged copies from
     * copyFromRealm, which stay readable apart from the Realm they came from.
     */
    private List<Media> mSelectedItems;

    private GridLayoutManager mLayoutManager;
    private final AlbumAdapter mAdapter;
    private AlbumCallbacks mCallbacks;

    {
        // Runs once per instance, before any lifecycle call. Because setRetainInstance(true) keeps
        // this instance across configuration changes, the adapter and its data survive, and only
        // the views are rebuilt and rebound in onCreateView.
        mAdapter = new AlbumAdapter(2);
        mAdapter.setCallbacks(this);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the close in onDestroy; for a retained instance neither runs on rotation, so
        // recreated views keep using this Realm.
        mRealm = Realm.getDefaultInstance();
        if (getActivity() != null) {
            final Intent intent = getActivity().getIntent();
            if (intent.hasExtra(INTENT_CHILD_ID)) {
                // Stays -1 when the intent lacks the extra.
                mChildId = intent.getIntExtra(INTENT_CHILD_ID, -1);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INTENT_CHILD_ID, mChildId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_album, container, false);
        ButterKnife.bind(this, view);
        // restore state
        if ((mChildId < 0) && (savedInstanceState != null)) {
            // The saved id is used only when the intent supplied none; Bundle.getInt yields 0 when
            // the key is absent.
            mChildId = savedInstanceState.getInt(INTENT_CHILD_ID);
        }
        // With no id the host activity is finished, yet the view is still built and returned; the
        // load further down is skipped because the id is negative.
        if (mChildId == -1) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        final int columns = 1;
        // Starts with one column; the real span count is set in the pre-draw listener once the
        // list has a measured width.
        mLayoutManager = new GridLayoutManager(getContext(), columns);
        mAdapter.setLayoutManager(mLayoutManager);
        final int spacing = getResources().getDimensionPixelSize(R.dimen.gallery_item_offset);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.addItemDecoration(new ItemOffsetDecoration(spacing));
        //noinspection ConstantConditions
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the span count is computed once per created
                    // view, and returning false cancels this frame so the next draw already uses
                    // the new span count.
                    mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    final int itemWidth = getResources().getDimensionPixelSize(R.dimen.gallery_item_size);
                    // Example: a 1080 px wide list with 300 px items and 12 px spacing gives 1080
                    // / 312 = 3 columns. A width under one item plus spacing still gets one column.
                    final int spanCount = Math.max(1, mRecyclerView.getMeasuredWidth() / (itemWidth + spacing));
                    mLayoutManager.setSpanCount(spanCount);
                    return false;
                }
            }
        );
        if (savedInstanceState != null) {
            // On restore the retained adapter may still hold earlier items, so visibility is
            // matched to them before any reload.
            updateEmptyState();
        }
        if (mChildId >= 0) {
            // mChild is needed later by onMovePackEvent for the birth-date defaults; the query
            // results go straight into the adapter through onAlbumLoadFinished.
            mChild = RealmExtensionFunctionsKt.findChild(mRealm, mChildId);
            onAlbumLoadFinished(RealmExtensionFunctionsKt.findAllMedia(mRealm, mChildId, 2));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counter carries the number of deletions from the background transaction thread to
        // onSuccess, which Realm runs on the thread that started the transaction.
        final AtomicInteger deletedItems = new AtomicInteger(0);
        // Deletes rows whose file no longer exists on disk, every time the fragment resumes. The
        // live results shrink on each delete, so they are walked from the end.
        mRealm.executeTransactionAsync(
            new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    final RealmResults<Media> allMedia = RealmExtensionFunctionsKt.findAllMedia(
                        realm, mChildId, 2);
                    for (int idx = allMedia.size() - 1; idx >= 0; idx--) {
                        if (!allMedia.get(idx).fileExists()) {
                            allMedia.get(idx).deleteFromRealm();
                            deletedItems.incrementAndGet();
                        }
                    }
                }
            },
            new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // Nothing is refreshed when no row was removed; otherwise the selection is
                    // reset because it may hold deleted rows, the list is redrawn, and a
                    // ChangeSelectModeEvent with 2 and false is posted.
                    if (deletedItems.get() > 0) {
                        zeroingSelected();
                        updateInfo();
                        EventBus.getDefault().post(new ChangeSelectModeEvent(2, false));
                    }
                }
            },
            new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {

                }
            }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips a Realm that was never opened or is already closed.
        if ((mRealm != null) && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AlbumCallbacks and extend FragmentActivity; either failure
        // throws IllegalArgumentException while attaching, and mCallbacks is assigned before the
        // second check runs.
        if (!(context instanceof AlbumCallbacks)) {
            throw new IllegalArgumentException(
                context.getClass().getSimpleName()
                    + " must implement " + AlbumCallbacks.class.getName());
        }
        mCallbacks = (AlbumCallbacks) context;
        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException(
                context.getClass().getSimpleName()
                    + " must inherit from " + FragmentActivity.class.getName());
        }
    }

    @Override
    public void onYearsLoadFinished(@Nullable List<Media> data) {

    }

    @Override
    public void onAlbumLoadFinished(@Nullable List<Media> data) {
        // swapData replaces the adapter's media items with data, then visibility is recomputed
        // from the new item count.
        mAdapter.swapData(AlbumAdapter.VIEW_TYPE_MEDIA, data);
        updateEmptyState();
    }

    private void updateEmptyState() {
        // INVISIBLE rather than GONE keeps each view's layout space, and exactly one of the two
        // views is visible at a time.
        mRecyclerView.setVisibility(mAdapter.getItemCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        mEmptyView.setVisibility(mAdapter.getItemCount() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The forwarding click handlers call mCallbacks without a null check, so they are only
        // valid between onAttach and onDetach.
        mCallbacks = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribers in this class receive events only while started; with EventBus's default
        // thread mode they run on the thread that posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * methods for implementing functional "select mode"
     */

    @Override
    public void onFolderClick(int type, int data, int position, @NotNull String name) {
        // Let the activity handle it
        mCallbacks.onFolderClick(type, data, position, name);
    }

    @Override
    public void onPhotoClick(@NotNull ImageView view, ImageView viewAnimate, int type, int data, int position, @NotNull Media photo) {
        // Let the activity handle it
        mCallbacks.onPhotoClick(view, viewAnimate, type, data, position, photo);
    }

    @Override
    public void onPhotoLongClick(ImageView view, int type, int data, int position, Media photo) {
        // Let the activity handle it
        mCallbacks.onPhotoLongClick(view, type, data, position, photo);
    }

    @Override
    public void onFolderLongClick(int type, int data, int position, @NotNull String name) {
        // Let the activity handle it
        mCallbacks.onFolderLongClick(type, data, position, name);
    }

    /**
     * Linear search using Media.equals against the stored copies; returns the index of the first
     * match, or -1 when none matches. Callers must ensure mSelectedItems is not null.
     */
    private int isAlreadySelectedPhoto(Media photo) {
        for (int i=0; i<mSelectedItems.size(); i++) {
            if (mSelectedItems.get(i).equals(photo)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPhotoSelect(@NotNull ImageView view, int type, int data, int position,
                              @NotNull Media photo) {

        // Toggles photo in the selection: the first tap creates the list, later taps add a
        // detached copy or remove the stored entry. Example: tapping A, then B, then A again
        // leaves counts of 1, 2 and 1.
        if (mSelectedItems == null) {
            mSelectedItems = new ArrayList<>();
            mSelectedItems.add(mRealm.copyFromRealm(photo));
        } else {
            int index = isAlreadySelectedPhoto(photo);
            if (index == -1) {
                mSelectedItems.add(mRealm.copyFromRealm(photo));
            } else {
                // remove if exist
                mSelectedItems.remove(index);
            }
        }
        mAdapter.setSelectedItems(mSelectedItems);
        // The ShowFabActionsEvent carries 2, whether actions should show, and the count; with one
        // item left that is true and 1, with none it is false and 0.
        EventBus.getDefault().post(new ShowFabActionsEvent(2, isVisibleSmallActions(), countSelectItems()));
    }

    @Override
    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    @Override
    public int countSelectItems() {
        // A null list counts as zero, so the count methods work before any selection has been
        // made.
        if (mSelectedItems == null) {
            return 0;
        }
        return mSelectedItems.size();
    }

    @Override
    public boolean isVisibleSmallActions() {
        return countSelectItems() > 0;
    }

    @Override
    public boolean isVisibleSmallBack() {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getCounter() {
        return countSelectItems();
    }

    /**
     *
     * @Events Bus for "selection mode"
     *
     */

    private void synchronizeSelectModeAdapter() {
        if (mAdapter == null) {
            return;
        }
        // Pushes the current list and mode flag together so the adapter's drawing matches this
        // fragment's state.
        mAdapter.setSelectedItems(mSelectedItems);
        mAdapter.setSelectMode(mIsSelectMode);
    }

    public void updateInfoEdit() {
        // Rebinds every data item with the payload "selection", so an adapter that handles
        // payloads can redraw just the selection state; updateInfo below does a full
        // notifyDataSetChanged when the data itself changed.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getData().size(),
            "selection");
        updateEmptyState();

    }

    public void updateInfo() {
        mAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Change items by ChangeAlbumItemEvent
     * @param message
     */
    @Subscribe
    public void onChangeItem (ChangeAlbumItemEvent message) {
        // Only events with type 2 refresh this list.
        if (message.type == 2) {
            updateInfo();
        }
    }


    /**
     * enable select mode by click
     * @param message
     */
    @Subscribe
    public void onSelectModeEvent (SelectModeStatusEvent message) {
        if (message.getType() == 2) {
            // Every status change replaces the selection list: entering select mode starts it with
            // the event's media as its only item, and leaving it yields an empty list.
            mIsSelectMode = message.getStatus();
            mSelectedItems = new ArrayList<>();
            if (mIsSelectMode) {
                mSelectedItems.add(mRealm.copyFromRealm(message.getMedia()));
            }
            // Posted after the selection is rebuilt, so the count sent is the new one.
            EventBus.getDefault().post(new ShowFabActionsEvent(2, mIsSelectMode, countSelectItems()));
            // The adapter gets the new state before the payload rebind, so each holder is redrawn
            // with the updated selection.
            synchronizeSelectModeAdapter();
            mAdapter.notifyItemRangeChanged(0, mAdapter.getData().size(),
                "selection");
        }
    }

    private void zeroingSelectedWithoutFab() {
        // Same reset as zeroingSelected but without posting a ShowFabActionsEvent.
        mSelectedItems = new ArrayList<>();
        mIsSelectMode = false;
        synchronizeSelectModeAdapter();
    }


    private void zeroingSelected() {
        mSelectedItems = new ArrayList<>();
        mIsSelectMode = false;
        synchronizeSelectModeAdapter();
        // After the reset, posts hidden actions with a count of 0.
        EventBus.getDefault().post(new ShowFabActionsEvent(2, false, 0));
    }


    @Subscribe
    public void onUpdateInfoEvent(UpdateInfoEvent message) {
        // Reacts when 2 is either the source type or the destination type of the update, resetting
        // the selection and fully redrawing the list.
        if ((message.getType() == 2) || (message.getWhereType() == 2)) {
            zeroingSelectedWithoutFab();
            updateInfo();
        }
    }

    /**
     *
     * Cancel select mode
     * @param message
     */
    @Subscribe
    public void onCancelSelectModeEvent (CancelSelectModeStatusEvent message) {
        if (message.getType() == 2) {
            // Clears selection and mode, then uses the lighter payload rebind; unlike
            // zeroingSelected, no ShowFabActionsEvent is posted here.
            mSelectedItems = new ArrayList<>();
            mIsSelectMode = false;
            synchronizeSelectModeAdapter();
            updateInfoEdit();
        }
    }

    /**
     *
     * Move items in another place
     * @param message
     */
    @Subscribe
    public void onMovePackEvent (MovePackEvent message) {
        if (message.getType() == 2) {
            // Asks for the destination in a dialog whose pickers default to the child's current
            // age in years and months, computed from mChild's birth date, so mChild must have been
            // loaded; the chosen type and data arrive in onPositive.
            DialogHelper.showDataRequest(getActivity(), getString(R.string.album_request_info),
                getString(R.string.yes), getString(R.string.no),
                0, // default position
                DateHelper.Companion.calcAgeYears(mChild.getDatebirth()),
                0, // default position,
                DateHelper.Companion.calcAgeMonths(mChild.getDatebirth()),
                2, // default position
                new DialogHelper.DataDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, final int whereType, final int whereData) {
                        dialog.dismiss();
                        final List<Media> photosToMove = mSelectedItems;
                        mRealm.executeTransactionAsync(
                            new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // Rows already stored under the destination, loaded once
                                    // before the loop, used to spot items whose file is already
                                    // there.
                                    final List<Media> duplicates = RealmExtensionFunctionsKt.findAllPhotos(realm, mChildId, whereType, whereData);
                                    for (Media item : photosToMove) {
                                        // Each stored copy is looked up again by id in the
                                        // background Realm, since only managed objects in that
                                        // Realm can be changed there.
                                        Media media = RealmExtensionFunctionsKt.findMedia(realm, item.getId());
                                        // Items already gone or already in the target are skipped.
                                        // For target type 2, any item of type 2 is skipped whatever
                                        // its data.
                                        if ((media == null) || ((media.getType() == whereType) && (media.getData() == whereData))
                                            || ((media.getType() == whereType) && (whereType == 2))) {
                                            continue;
                                        }
                                        // Example: moving A and B to type 3 and data 5, where B's
                                        // file already exists at that destination, sets A's type
                                        // to 3 and data to 5 and deletes B.
                                        boolean exist = false;
                                        for (Media copy: duplicates) {
                                            if (copy.equalsFiles(media)) {
                                                exist = true;
                                                break;
                                            }
                                        }
                                        if (!exist) {
                                            media.setType(whereType);
                                            media.setData(whereData);
                                        } else {
                                            media.deleteFromRealm();
                                        }
                                    }
                                }
                            },
                            new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                    // Because the source type is 2, this UpdateInfoEvent also
                                    // reaches this fragment's own onUpdateInfoEvent while it is
                                    // registered, before the reset below runs.
                                    EventBus.getDefault().post(new UpdateInfoEvent(
                                        message.getType(), // typePhoto
                                        whereType));
                                    zeroingSelected();
                                    updateInfo();
                                    EventBus.getDefault().post(new ChangeSelectModeEvent(2, false));
                                    Toast.makeText(getActivity(), getString(R.string.move_success), Toast.LENGTH_SHORT).show();
                                }
                            },
                            new Realm.Transaction.OnError() {
                                @Override
                                public void onError(Throwable error) {
                                    // On failure the selection and select mode are left as they
                                    // were, so the same items stay selected.
                                    Toast.makeText(getActivity(), getString(R.string.move_pack_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        );

                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }
            );
        }
    }

    @Subscribe
    public void onDeletePackEvent (DeletePackEvent message) {
        if (message.getType() == 2) {
            // Deletion happens only after the positive button is pressed; the negative button just
            // closes the dialog.
            DialogHelper.showQuestion(getActivity(),
                getString(R.string.photos_dialog_delete),
                getString(R.string.yes), getString(R.string.no),
                new DialogHelper.QuestionDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        // A copy taken now, since the selection may be replaced or changed on this
                        // thread while the transaction runs on Realm's background thread.
                        final List<Media> photosToDelete = new ArrayList<>(mSelectedItems);
                        mRealm.executeTransactionAsync(
                            new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    for (int idx=0; idx<photosToDelete.size(); idx++) {
                                        // Rows no longer found by id, for example ones removed by
                                        // the missing-file cleanup in onResume, come back null and
                                        // are skipped.
                                        final Media media = RealmExtensionFunctionsKt.findMedia(realm, photosToDelete.get(idx).getId());
                                        if (media != null) {
                                            media.deleteFromRealm();
                                        }
                                    }
                                }
                            },
                            new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                    // The selection is cleared only after the deletion commits,
                                    // and the full redraw then reflects the removed rows.
                                    zeroingSelected();
                                    updateInfo();
                                    EventBus.getDefault().post(new ChangeSelectModeEvent(2, false));
                                    Toast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                }
                            },
                            new Realm.Transaction.OnError() {
                                @Override
                                public void onError(Throwable error) {
                                    // Selection is kept on failure, so the same items can be
                                    // deleted again.
                                    Toast.makeText(getActivity(), getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        );
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }
            );
        }
    }

    @Subscribe
    public void onMovePhotoEvent (MovePhotoEvent message) {
        // Redraws when 2 is the source or destination type of a single-photo move.
        if ((mAdapter != null) && ((message.getType() == 2)
            || (message.getWhereType() == 2))) {
            updateInfo();
        }
    }

    @Subscribe
    public void onMoveAlbumEvent (MoveAlbumEvent message) {
        // Same rule as onMovePhotoEvent, applied to album moves.
        if ((mAdapter != null) && ((message.getType() == 2)
            || (message.getWhereType() == 2))) {
            updateInfo();
        }
    }

    @Subscribe
    public void onDeletePhotoEvent (DeletePhotoEvent event) {
        if ((mAdapter != null) && (event.getType() == 2)) {
            // Removes one row at the event's adapter position instead of redrawing everything, so
            // that position must index the adapter's current data.
            mAdapter.removeItem(event.getPosition());
        }

    }
    /**
     *
     * Method for listeners (callbacks) from Activity for animation returning.
     *
     */
    public void onActivityReenter(int resultCode, Intent data) {
        // Scrolling to the returned position first means a view holder exists for it after the
        // next layout.
        final int position = PreviewAlbumActivity.getPosition(resultCode, data);
        if (position != RecyclerView.NO_POSITION) {
            mRecyclerView.scrollToPosition(position);
        }
        final MediaSharedElementCallback sharedElementCallback = new MediaSharedElementCallback();
        // A new callback becomes the activity's exit shared-element callback; the image view is
        // handed to it once the holder has been laid out.
        getActivity().setExitSharedElementCallback(sharedElementCallback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection ConstantConditions
            getActivity().getWindow().getSharedElementExitTransition().addListener(
                new TransitionCallback() {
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
                            //noinspection ConstantConditions
                            getActivity().getWindow().getSharedElementExitTransition().removeListener(this);
                            getActivity().setExitSharedElementCallback((SharedElementCallback) null);
                        }
                    }
                }
            );
        }
        // The reenter transition is held back until the next pre-draw, when the target holder has
        // been laid out.
        getActivity().supportPostponeEnterTransition();
        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    final RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
                    // When no MediaViewHolder matches the position, no shared view is set, but the
                    // postponed transition is still started so the screen does not stay waiting.
                    if (viewHolder instanceof AlbumAdapter.MediaViewHolder) {
                        final AlbumAdapter.MediaViewHolder mediaViewHolder = (AlbumAdapter.MediaViewHolder) viewHolder;
                        sharedElementCallback.setSharedElementViews(mediaViewHolder.mImageView);
                    }
                    getActivity().supportStartPostponedEnterTransition();
                    // Returning true lets this frame draw normally.
                    return true;
                }
            }
        );
    }


}
