/*
 * Shows media in one of four layouts at a time: folder tiles, single photos with selection
 * checkboxes, activity folders with a round thumbnail and icon, or age groups with up to three
 * round thumbnails. One mViewType, set through swapData or swapListData, applies to every
 * position. The age layout reads the grouped list mListData, while the others read the flat list
 * mData. Labels come from getLabel or getListLabel and depend on the mType given to the
 * constructor. Clicks go to the AlbumCallbacks with the item's position, its Media data value and
 * its label, and selection changes are redrawn through a partial-bind payload instead of a full
 * rebind.
 */
package com.alsarex.lovely.kids.album.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andremion.louvre.util.AnimationHelper;
import com.alsarex.common.FileUtils;
import com.alsarex.lovely.kids.album.R;
import com.alsarex.lovely.kids.album.helpers.ExtensionFuntionsKt;
import com.alsarex.lovely.kids.album.helpers.TransitionHelper;
import com.alsarex.lovely.kids.album.listeners.AlbumCallbacks;
import com.alsarex.lovely.kids.album.models.Media;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the photo albums
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    /**
     * Limits int parameters annotated with it to the four VIEW_TYPE constants; it is kept only in
     * source, so it is a lint check with no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VIEW_TYPE_BUCKET, VIEW_TYPE_MEDIA, VIEW_TYPE_BUCKET_ACTIVITIES, VIEW_TYPE_BUCKET_BYAGE})
    @interface ViewType {
    }

    /**
     * Payload passed with notifyItemChanged to ask for the partial selection rebind instead of a
     * full one.
     */
    public static final String ITEM_CHANGED_SELECTION = "selection";
    public static final int VIEW_TYPE_BUCKET = 0;
    public static final int VIEW_TYPE_MEDIA = 1;
    public static final int VIEW_TYPE_BUCKET_ACTIVITIES = 2;
    public static final int VIEW_TYPE_BUCKET_BYAGE = 3;
    /**
     * A checked photo is shrunk to 80% of its size; 1.0 is the resting scale.
     */
    private static final float SELECTED_SCALE = 0.8f;
    private static final float UNSELECTED_SCALE = 1.0f;

    public static final String TAG = "AlbumAdapter";

    @Nullable
    private AlbumCallbacks mCallbacks;
    /**
     * Flat list used by every view type except VIEW_TYPE_BUCKET_BYAGE.
     */
    @Nullable
    private List<Media> mData;
    /**
     * One inner list per age group for VIEW_TYPE_BUCKET_BYAGE; each inner list must be non-empty,
     * because labels and getPhoto read its element 0.
     */
    @Nullable
    private List<List<Media>> mListData;
    @Nullable
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * One type for the whole adapter; getItemViewType returns it for every position.
     */
    private int mViewType = VIEW_TYPE_BUCKET;
    private boolean mIsSelectMode = false;
    /**
     * Photos currently selected, matched with equals; setSelectedItem and setSelectedItems replace
     * it with the caller's list object.
     */
    private List<Media> mSelectedItems = new ArrayList<>();
    /**
     * Picks the labelling rule in getLabel and getListLabel (0 ages, 1 activity names, any other
     * value an empty label) and is passed to every callback; the constructor always overwrites
     * this default.
     */
    private int mType = 2;
    

    /**
     * Set the callbacks to be notified of interactions on this adapter's items.
     *
     * @param callbacks callbacks object to notify.
     */
    public void setCallbacks(@Nullable AlbumCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Stable ids must be switched on before any observer is registered, that is, before the
     * adapter is attached to a RecyclerView.
     */
    public AlbumAdapter(int type) {
        setHasStableIds(true);
        mType = type;
    }

    /**
     * Save the reference to the layout manager here.
     *
     * @param layoutManager layout manager to keep.
     */
    public void setLayoutManager(@NonNull RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    /**
     * Set the {@link ViewType} to be represented and swap in the given data.
     *
     * @param viewType type of data to display.
     */
    public void swapData(@ViewType int viewType, @Nullable List<Media> data) {
        if (viewType != mViewType) {
            mViewType = viewType;
        }

        // The type is stored before this identity check, so a new type with the same list object
        // is recorded but nothing is redrawn. A list edited in place and passed again is likewise
        // not refreshed.
        if (data == mData) {
            return; // same list passed in? no need to update data and UI.
        }

        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Counterpart of swapData for the grouped age lists, with the same identity rule.
     */
    public void swapListData(@ViewType int viewType, @Nullable List<List<Media>> listData) {
        if (viewType != mViewType) {
            mViewType = viewType;
        }

        if (listData == mListData) {
            return; // same list passed in? no need to update data and UI.
        }

        mListData = listData;
        notifyDataSetChanged();
    }

    /**
     * Never returns null; when no data is set, a new empty list is returned and changes made to it
     * are not seen by the adapter.
     */
    public List<Media> getData() {
        if (mData == null)
            return new ArrayList<>();

        return mData;
    }

    @Override
    public int getItemCount() {
        // Counts the list that matches the current type: in the age layout, 5 groups give 5 items
        // even if mData holds 40 photos. A missing list counts as 0.
        if (mViewType == VIEW_TYPE_BUCKET_BYAGE) {
            if (mListData != null)
                return mListData.size();
        } else {
            if (mData != null)
                return mData.size();
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return mViewType;
   }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other type, including VIEW_TYPE_BUCKET, falls through to the plain folder tile.
        if (VIEW_TYPE_MEDIA == viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gallery_media, parent, false);
            return new MediaViewHolder(view);
        } else if (VIEW_TYPE_BUCKET_ACTIVITIES == viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_album_activities, parent, false);
            return new BucketActivitiesViewHolder(view);
        } else if (VIEW_TYPE_BUCKET_BYAGE == viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_album_byage, parent, false);
            return new BucketByAgeViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_album, parent, false);
            return new BucketViewHolder(view);
        }
    }

    /**
     * Linear scan with equals, so the cost grows with the size of the selection; a null selection
     * list means nothing is checked.
     */
    private boolean isCheckedPhoto(Media photo) {
        if (mSelectedItems == null)
            return false;

        for (Media item : mSelectedItems) {
            if (item.equals(photo))
                return true;
        }

        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // getUriData returns Uri.EMPTY when the position is out of range or the file string is
        // empty.
        Uri data = getUriData(position);
        if (VIEW_TYPE_MEDIA == getItemViewType(position)) {
            // The play badge is shown only for video files, judged from the Uri string; Uri.EMPTY
            // gives an empty string.
            if (FileUtils.Companion.isVideo(data.toString())) {
                holder.mImageViewIconPlay.setVisibility(View.VISIBLE);
            } else {
                holder.mImageViewIconPlay.setVisibility(View.GONE);
            }

            // Gives the thumbnail a transition name derived from its Uri and position, for use by
            // shared-element transitions.
            String transitionName = TransitionHelper.Companion.getTransitionName(holder.itemView.getContext(), data, position);
            ViewCompat.setTransitionName(holder.mImageView, transitionName);
            Glide.with(holder.mImageView.getContext())
                    .load(data)
                    .into(holder.mImageView);
            // The scale is reset to 1 before animating, because a recycled holder may still carry
            // the shrunken scale of the photo it showed before.
            holder.mImageView.setScaleX(UNSELECTED_SCALE);
            holder.mImageView.setScaleY(UNSELECTED_SCALE);

            Boolean isChecked = isCheckedPhoto(getPhoto(position));
            MediaViewHolder mediaViewHolder = ((MediaViewHolder) holder);

            // The label from getLabel doubles as the image's accessibility description.
            holder.mImageView.setContentDescription(getLabel(mData, holder.mImageView.getContext(), position, mType));

            if (isChecked) {
                AnimationHelper.scaleView(holder.mImageView, SELECTED_SCALE);
            } else {
                AnimationHelper.scaleView(holder.mImageView, UNSELECTED_SCALE);
            }

            // The checked state is set even when the checkbox is hidden, so a recycled holder
            // never keeps the previous item's state.
            mediaViewHolder.mCheckView.setVisibility(mIsSelectMode ? View.VISIBLE : View.GONE);
            mediaViewHolder.mCheckView.setChecked(isChecked);
        } else if(VIEW_TYPE_BUCKET_ACTIVITIES == getItemViewType(position)) {
            if (FileUtils.Companion.isVideo(data.toString())) {
                holder.mImageViewIconPlay.setVisibility(View.VISIBLE);
            } else {
                holder.mImageViewIconPlay.setVisibility(View.GONE);
            }

            // Activity folders show a round-cropped thumbnail.
            Glide.with(holder.mImageView.getContext())
                    .load(data)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.mImageView);
            holder.mImageView.setScaleX(UNSELECTED_SCALE);
            holder.mImageView.setScaleY(UNSELECTED_SCALE);

            BucketActivitiesViewHolder activitiesViewHolder = ((BucketActivitiesViewHolder) holder);
            final TypedArray myImages = activitiesViewHolder.mImageViewActivity.getContext().getResources().obtainTypedArray(R.array.images_activities);
            // getData(position) indexes images_activities; a value outside it (the "other folder"
            // of the label) shows no icon.
            final int activityId = getData(position);
            activitiesViewHolder.mImageViewActivity.setImageDrawable(activityId >= 0 && activityId < myImages.length() ? myImages.getDrawable(activityId) : null);
            // The TypedArray has to be recycled once the drawable has been taken from it.
            myImages.recycle();
            activitiesViewHolder.mTextView.setText(getLabel(mData, activitiesViewHolder.mTextView.getContext(), position, mType));
        }  else if(VIEW_TYPE_BUCKET_BYAGE == getItemViewType(position)) {
            BucketByAgeViewHolder byAgeViewHolder = ((BucketByAgeViewHolder) holder);
            // Grouped items read mListData; the Uri computed above comes from mData and is not
            // used in this branch.
            List<Media> mediaList = mListData.get(position);
            ImageView[] imageViews = {byAgeViewHolder.mImageView, byAgeViewHolder.mImageView2, byAgeViewHolder.mImageView3};
            // Slot 0 is the base image view. A group of 2 photos fills image and image2 and hides
            // image3, and a group of 5 shows only its first 3.
            for (int i = 0; i < 3; i++) {
                if (i < mediaList.size()) {
                    imageViews[i].setVisibility(View.VISIBLE);
                    Glide.with(imageViews[i].getContext())
                            .load(Uri.parse(mediaList.get(i).getFile()))
                            .apply(RequestOptions.circleCropTransform())
                            .into(imageViews[i]);
                } else {
                    imageViews[i].setVisibility(View.GONE);
                }
            }
            // The caption comes from the first photo of the group.
            byAgeViewHolder.mTextView.setText(getListLabel(mListData, byAgeViewHolder.mTextView.getContext(), position, mType));
        } else {
            // Folder tiles: the same image handling as photos, without selection, plus a text
            // label.
            if (FileUtils.Companion.isVideo(data.toString())) {
                holder.mImageViewIconPlay.setVisibility(View.VISIBLE);
            } else {
                holder.mImageViewIconPlay.setVisibility(View.GONE);
            }

            String transitionName = TransitionHelper.Companion.getTransitionName(holder.itemView.getContext(), data, position);
            ViewCompat.setTransitionName(holder.mImageView, transitionName);
            Glide.with(holder.mImageView.getContext())
                    .load(data)
                    .into(holder.mImageView);
            holder.mImageView.setScaleX(UNSELECTED_SCALE);
            holder.mImageView.setScaleY(UNSELECTED_SCALE);

            ((BucketViewHolder) holder).mTextView.setText(getLabel(mData, ((BucketViewHolder) holder).mTextView.getContext(), position, mType));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind, which the superclass passes on to the
        // two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            // Perform a full update
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Perform a partial update
            for (Object payload : payloads) {
                Boolean isChecked = isCheckedPhoto(getPhoto(position));

                // Only the selection payload on photo items is handled; any other payload leaves
                // the view as it is. The image is not reloaded, so only the checkbox and the scale
                // change.
                if (ITEM_CHANGED_SELECTION.equals(payload) && (VIEW_TYPE_MEDIA == getItemViewType(position))) {
                    MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
                    mediaViewHolder.mCheckView.setVisibility(mIsSelectMode ? View.VISIBLE : View.GONE);
                    mediaViewHolder.mCheckView.setChecked(isChecked);

                    if (isChecked) {
                        AnimationHelper.scaleView(holder.mImageView, SELECTED_SCALE);
                    } else {
                        AnimationHelper.scaleView(holder.mImageView, UNSELECTED_SCALE);
                    }
                }
            }
        }
    }

    /**
     * Builds the caption from the item's data value. For type 0, a non-negative value becomes an
     * age text through getAge and a negative one gives the 'other folder' string. For type 1, the
     * value indexes albums_activities: 2 gives the third name, and -1 or a too-large value gives
     * 'other folder'. Any other type, or a type 0 position outside the list, gives an empty
     * string.
     */
    private String getLabel(List<Media> data, Context ctx, int position, int type) {
        switch (type) {
            case 0: {
                if (data != null && position >= 0 && position < data.size()) {
                    if (data.get(position).getData() >= 0) {
                        // Both branches produce the same age text.
                        if (mViewType == VIEW_TYPE_MEDIA)
                            return ExtensionFuntionsKt.getAge(data.get(position).getData(), ctx);
                        else // VIEW_TYPE_BUCKET
                            return ExtensionFuntionsKt.getAge(data.get(position).getData(), ctx);
                    }
                    else
                        return ctx.getString(R.string.photos_other_folder);
                }
                break;
            }
            case 1: {
                String[] activities = ctx.getResources().getStringArray(R.array.albums_activities);
                // Unlike type 0, this reads the list without a null or range check, so the caller
                // must pass a valid position.
                int activityId = data.get(position).getData();
                if (activityId >= 0 && activityId < activities.length)
                    return activities[activityId];
                else
                    return ctx.getString(R.string.photos_other_folder);
            }
        }

        return "";
    }

    /**
     * Same rules as getLabel, applied to the first photo of the group at position; an empty group
     * makes get(0) throw IndexOutOfBoundsException.
     */
    private String getListLabel(List<List<Media>> data, Context ctx, int position, int type) {
        switch (type) {
            case 0: {
                if (data != null && position >= 0 && position < data.size()) {
                    if (data.get(position).get(0).getData() >= 0) {
                        if (mViewType == VIEW_TYPE_MEDIA)
                            return ExtensionFuntionsKt.getAge(data.get(position).get(0).getData(), ctx);
                        else // VIEW_TYPE_BUCKET
                            return ExtensionFuntionsKt.getAge(data.get(position).get(0).getData(), ctx);
                    }
                    else
                        return ctx.getString(R.string.photos_other_folder);
                }
                break;
            }
            case 1: {
                String[] activities = ctx.getResources().getStringArray(R.array.albums_activities);
                int activityId = data.get(position).get(0).getData();
                if (activityId >= 0 && activityId < activities.length)
                    return activities[activityId];
                else
                    return ctx.getString(R.string.photos_other_folder);
            }
        }

        return "";
    }

    private Uri getUriData(int position) {
        Uri data = Uri.EMPTY;

        if ((mData != null) && (position >= 0 && position < mData.size())) {
            if (!TextUtils.isEmpty(mData.get(position).getFile()))
                data = Uri.parse(mData.get(position).getFile());
        }

        return data;
    }

    /**
     * Returns -1 when there is no item; the icon and label lookups treat -1 as out of range.
     */
    private int getData(int position) {
        return (getPhoto(position) != null) ? getPhoto(position).getData() : -1;
    }

    /**
     * In the age layout, a group is represented by its first photo. Otherwise, or when the group
     * index is out of range, the flat list is used, and null means the position is in neither
     * list.
     */
    private Media getPhoto(int position) {
        if (getItemViewType(position) == VIEW_TYPE_BUCKET_BYAGE
                && (mListData != null) && (position >= 0 && position < mListData.size()))
            return mListData.get(position).get(0);

        if ((mData != null) && (position >= 0 && position < mData.size()))
            return mData.get(position);

        return null;
    }

    /**
     * Only notifies. The caller must already have removed the item from the list it passed in,
     * because the adapter holds that same list and getItemCount must drop by one.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
    }

    /**
     * Does not redraw; checkboxes show or hide at the next bind, for example after
     * setSelectedItem.
     */
    public void setSelectMode(boolean selectMode) {
        mIsSelectMode = selectMode;
    }

    /**
     * Keeps the given list itself and redraws just this one item through the selection payload.
     */
    public void setSelectedItem(int position, List<Media> selectedItems) {
        mSelectedItems = selectedItems;
        notifyItemChanged(position, ITEM_CHANGED_SELECTION);
    }

    /**
     * Stores the list without redrawing; visible items update on their next bind.
     */
    public void setSelectedItems(List<Media> selectedItems) {
        mSelectedItems = selectedItems;
    }

    /**
     * The id is the position itself, so an item's id changes when it moves to another position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Base holder for every layout; image and videoIcon are found by id, and findViewById gives
     * null when a layout lacks one.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mImageView;
        public final ImageView mImageViewIconPlay;

        private ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.image);
            mImageViewIconPlay = view.findViewById(R.id.videoIcon);
        }
    }

    public class BucketViewHolder extends ViewHolder {
        private final TextView mTextView;

        private BucketViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.text);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the item's current place in the data, which can
                    // differ from the position it was bound at after inserts or removals.
                    int currentPosition = getAdapterPosition();

                    if (currentPosition == RecyclerView.NO_POSITION) {
                        // The view is being recreated or pending to be recreated.
                        return;
                    }

                    // Passes the type, the item's data value (-1 if none), its position and the
                    // same label shown on the tile.
                    if (mCallbacks != null) {
                        mCallbacks.onFolderClick(mType, getData(currentPosition), currentPosition, getLabel(mData, view.getContext(), currentPosition, mType));
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int currentPosition = getAdapterPosition();

                    if (currentPosition == RecyclerView.NO_POSITION) {
                        // The view is being recreated or pending to be recreated.
                        return false;
                    }

                    if (mCallbacks != null) {
                        mCallbacks.onFolderLongClick(mType, getData(currentPosition), currentPosition, getLabel(mData, view.getContext(), currentPosition, mType));
                    }
                    // Consumes the long click even without callbacks, so no ordinary click follows
                    // it.
                    return true;
                }
            });
        }
    }

    public class MediaViewHolder extends ViewHolder {
        /**
         * Package-private so the adapter's bind code can set its visibility and checked state.
         */
        CheckBox mCheckView;

        public MediaViewHolder(View view) {
            super(view);
            mCheckView = view.findViewById(R.id.check);

            mCheckView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = getAdapterPosition();

                    if (currentPosition == RecyclerView.NO_POSITION) {
                        // The view is being recreated or pending to be recreated.
                        return;
                    }

                    if (mCallbacks != null) {
                        mCallbacks.onPhotoSelect(mImageView, mType, getData(currentPosition), currentPosition, getPhoto(currentPosition));
                    }

                    // The callback runs first, so any change it makes to the selection list is
                    // read by the partial rebind this triggers.
                    notifyItemChanged(currentPosition, ITEM_CHANGED_SELECTION);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = getAdapterPosition();

                    if (currentPosition == RecyclerView.NO_POSITION) {
                        // The view is being recreated or pending to be recreated.
                        return;
                    }

                    if (mCallbacks != null) {
                        // Passes both the image and its play badge to the callback.
                        mCallbacks.onPhotoClick(mImageView, mImageViewIconPlay, mType, getData(currentPosition), currentPosition, getPhoto(currentPosition));
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int currentPosition = getAdapterPosition();

                    if (currentPosition == RecyclerView.NO_POSITION) {
                        // The view is being recreated or pending to be recreated.
                        return false;
                    }

                    if (mCallbacks != null) {
                        // view.findViewById(R.id.image) finds the same view as mImageView, since
                        // both search this item's root view.
                        mCallbacks.onPhotoLongClick(view.findViewById(R.id.image), mType, getData(currentPosition), currentPosition, getPhoto(currentPosition));
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Same click handling as BucketViewHolder; activity tiles are labelled by getLabel from mData.
     */
    class BucketActivitiesViewHolder extends ViewHolder {
        private final TextView mTextView;
        private final ImageView mImageViewActivity;

        private BucketActivitiesViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.text);
            mImageViewActivity = view.findViewById(R.id.activityIcon);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = getAdapterPosition();

                    if (currentPosition == RecyclerView.NO_POSITION) {
                        // The view is being recreated or pending to be recreated.
                        return;
                    }

                    if (mCallbacks != null) {
                        mCallbacks.onFolderClick(mType, getData(currentPosition), currentPosition, getLabel(mData, view.getContext(), currentPosition, mType));
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int currentPosition = getAdapterPosition();

                    if (currentPosition == RecyclerView.NO_POSITION) {
                        // The view is being recreated or pending to be recreated.
                        return false;
                    }

                    if (mCallbacks != null) {
                        mCallbacks.onFolderLongClick(mType, getData(currentPosition), currentPosition, getLabel(mData, view.getContext(), currentPosition, mType));
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Apart from the base image, its views are filled by ButterKnife.bind. Its clicks use
     * getListLabel, and its data value comes from the group's first photo.
     */
    class BucketByAgeViewHolder extends ViewHolder {
        @BindView(R.id.text)
        TextView mTextView;
        @BindView(R.id.image2)
        ImageView mImageView2;
        @BindView(R.id.image3)
        ImageView mImageView3;

        private BucketByAgeViewHolder(View view) {
            super(view);
            // Must run before any bound field is used, because it assigns mTextView, mImageView2
            // and mImageView3.
            ButterKnife.bind(this, view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = getAdapterPosition();

                    if (currentPosition == RecyclerView.NO_POSITION) {
                        // The view is being recreated or pending to be recreated.
                        return;
                    }

                    if (mCallbacks != null) {
                        mCallbacks.onFolderClick(mType, getData(currentPosition), currentPosition, getListLabel(mListData, view.getContext(), currentPosition, mType));
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int currentPosition = getAdapterPosition();

                    if (currentPosition == RecyclerView.NO_POSITION) {
                        // The view is being recreated or pending to be recreated.
                        return false;
                    }

                    if (mCallbacks != null) {
                        mCallbacks.onFolderLongClick(mType, getData(currentPosition), currentPosition, getListLabel(mListData, view.getContext(), currentPosition, mType));
                    }
                    return true;
                }
            });
        }
    }
}
