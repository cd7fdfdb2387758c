/*
 * Backs a grid of ordered photo and video items with recycled item views. The entry whose file
 * path equals the add-button marker is drawn as an add tile; every other entry gets a thumbnail
 * and, depending on state, a play icon, delete button, selection edge and duration label.
 * Thumbnails come from the shared VEImageThumbnailLoader, and getView copies the detected data
 * type back into each PhotoItemData. A delete tap goes from the button's position tag through
 * deleteFavoriteChannel to the owner's onItemDeleteClickListener. The setters for type, current
 * index, dragging and add-button visibility only take effect when views are next bound, such as
 * after notifyDataSetChanged.
 */
package com.lge.videostudio.makevideo.gadget;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Make Video Image GridView Adapter
 */

public class VEOrderGridViewAdapter extends BaseAdapter {

    private static final String TAG = "VEImageGridViewAdapter";

    /**
     * Implemented by the owner to remove an item; it receives the adapter position, not an item
     * id.
     */
    public interface onItemDeleteClickListener {
        void onItemDeleteClicked(int index);
    }

    private LayoutInflater mInflater;
    /**
     * Holds the caller's list by reference, so edits the owner makes show up once the grid
     * rebinds; getCount reads its size.
     */
    private ArrayList<PhotoItemData> mItemList;
    private Context mContext;
    private VEImageThumbnailLoader mThumbnailLoader;
    private onItemDeleteClickListener mDeleteClickListener;
    /**
     * Weak references to the views getView returns, used by recycle; every bind appends one,
     * whether or not the view is new.
     */
    private ArrayList<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
    /**
     * getView only compares this with 2: at 2 the delete button shows on the current item alone
     * and a duration label appears, while any other value shows delete on every item.
     */
    private int mMakeVideoType = 0;
    /**
     * -1 means no current item, so under type 2 no item shows its delete button or selected edge.
     */
    private int mCurrentItemIndex = -1;
    /**
     * While true, a type-2 bind hides the delete button and edge even on the current item.
     */
    private boolean mIsDragging = false;
    /**
     * Only stored and returned by its getter; getView does not read it.
     */
    private boolean mIsAddButtonEnabled = true;
    /**
     * Applied to the add tile's root view on each bind; other items are always set VISIBLE.
     */
    private int mAddButtonVisibility = View.VISIBLE;


    /**
     * Caches child lookups for one inflated item view and is stored as that view's tag, so a
     * reused convertView skips findViewById.
     */
    private static class ViewHolder {
        public ImageView thumbnail;
        public ImageView playIcon;
        public ImageButton deleteIcon;
        public ImageView deleteIconFocus;
        public ImageView createMoviewFocusEdge;
        public ImageView createMoviewEdge;
        public TextView createMovieTimeTextView;
        public RelativeLayout createMovieItemArea;
    }

    public VEOrderGridViewAdapter(Context context, ArrayList<PhotoItemData> channels,
                                  VEImageThumbnailLoader loader,
                                  onItemDeleteClickListener listener) {

        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemList = channels;
        mThumbnailLoader = loader;
        mDeleteClickListener = listener;
    }

    public int getCount() {
        return mItemList.size();
    }

    /**
     * Returns the position itself, not the PhotoItemData; callers wanting the item must index
     * their own list.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Reads the position that getView stores as the delete button's tag, so the cast depends on
     * that tag being set.
     */
    private final View.OnClickListener mDeleteClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            deleteFavoriteChannel(position);
        }
    };

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    /**
     * Both branches inflate the same layout with the same holder, so a view bound as one kind can
     * be reused for the other; each branch therefore resets every child it relies on.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The add tile is an ordinary list entry marked by this file path, compared ignoring case.
        boolean isAddButton = "create_movie_add_button".equalsIgnoreCase(
                mItemList.get(position).getFilePath());
        View view = null;
        String title = null;
        if (isAddButton) {

            ViewHolder holder = null;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.image_order_gridview_item, parent, false);

                holder = new ViewHolder();
                holder.thumbnail = (ImageView) view.findViewById(R.id.image_thumbnail_view);
                holder.playIcon = (ImageView) view.findViewById(R.id.image_play_icon);
                holder.deleteIcon = (ImageButton) view.findViewById(R.id.delete_icon);
                holder.deleteIcon.setOnClickListener(mDeleteClickListner);
                holder.deleteIconFocus = (ImageView) view.findViewById(R.id.delete_button_focus_image);
                holder.createMoviewEdge = (ImageView) view.findViewById(R.id.create_movie_selected_color);
                holder.createMoviewFocusEdge = (ImageView) view.findViewById(R.id.create_movie_focus_edge);
                holder.createMovieTimeTextView = (TextView) view.findViewById(R.id.create_movie_time_textview);
                holder.createMovieItemArea = (RelativeLayout) view.findViewById(R.id.thumbnail_layout_include_play_icon);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_vs_create_movie_add));
            view.findViewById(R.id.image_gridview_item_layout).setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.deleteIconFocus.setVisibility(View.GONE);
            holder.createMovieTimeTextView.setVisibility(View.GONE);
            holder.createMoviewEdge.setVisibility(View.GONE);
            holder.createMovieItemArea.setBackground(null);
            // The focus edge appears only for key focus: the grid must hold focus, be out of touch
            // mode and have this position selected.
            if (parent instanceof GridView) {
                final int gridViewSelectedItemPosition = ((GridView) parent).getSelectedItemPosition();
                if (parent.hasFocus() && !parent.isInTouchMode()
                    && gridViewSelectedItemPosition == position) {
                    holder.createMoviewFocusEdge.setVisibility(View.VISIBLE);
                } else {
                    holder.createMoviewFocusEdge.setVisibility(View.GONE);
                }
            }

            view.setContentDescription(""+mContext.getString(R.string.vs_add_files));

            view.setTag(holder);

            mRecycleList.add(new WeakReference<View>(view));

            // Set last so the caller's setAddButtonVisibility choice, such as GONE, decides
            // whether the tile shows.
            view.setVisibility(mAddButtonVisibility);
            return view;
        } else {
            ViewHolder holder = null;

            if (convertView == null) {
                view = mInflater.inflate(R.layout.image_order_gridview_item, parent, false);

                holder = new ViewHolder();
                holder.thumbnail = (ImageView) view.findViewById(R.id.image_thumbnail_view);
                holder.playIcon = (ImageView) view.findViewById(R.id.image_play_icon);
                holder.deleteIcon = (ImageButton) view.findViewById(R.id.delete_icon);
                holder.deleteIcon.setOnClickListener(mDeleteClickListner);
                holder.deleteIconFocus = (ImageView) view.findViewById(R.id.delete_button_focus_image);
                holder.createMoviewEdge = (ImageView) view.findViewById(R.id.create_movie_selected_color);
                holder.createMoviewFocusEdge = (ImageView) view.findViewById(R.id.create_movie_focus_edge);
                holder.createMovieTimeTextView = (TextView) view.findViewById(R.id.create_movie_time_textview);
                holder.createMovieItemArea = (RelativeLayout) view.findViewById(R.id.thumbnail_layout_include_play_icon);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // A rounded background together with clipToOutline rounds the thumbnail's corners.
            holder.thumbnail.setBackground(mContext.getDrawable(R.drawable.background_rounding));
            holder.thumbnail.setClipToOutline(true);
            // Undoes any visibility left by an earlier add-tile bind of this recycled view.
            view.setVisibility(View.VISIBLE);

            if (mItemList.size() != 0) {
                PhotoItemData archiveItem = mItemList.get(position);

                if (archiveItem != null) {
                    Uri fileUri = archiveItem.getPhotoUri();
                    if (fileUri != null) {
                        view.findViewById(R.id.image_gridview_item_layout).setVisibility(View.VISIBLE);
                        VEImageThumbnailLoader.ThumbnailData result = mThumbnailLoader.getThumbnailData(archiveItem);
                        holder.playIcon.setVisibility(View.GONE);
                        if (result != null) {
                            holder.thumbnail.setImageBitmap(result.bitmap);
                            // Written back into the item, so later reads of this PhotoItemData see
                            // the loader's type.
                            archiveItem.setDataType(result.dataType);
                            // data type 2 is a video item
                            if (result.dataType == 2) {
                                holder.playIcon.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Clearing the bitmap keeps a recycled view from showing a previous
                            // item's image.
                            holder.thumbnail.setImageBitmap(null);
                        }
                        // Example: with current index 3 and no drag, position 3 shows delete and
                        // edge while the others hide both, and every item shows its duration.
                        if (mMakeVideoType == 2) {
                            if (!mIsDragging && position == mCurrentItemIndex) {
                                holder.deleteIcon.setVisibility(View.VISIBLE);
                                // The delete button stays non-focusable so key focus stays on the
                                // grid item; its focus is drawn with deleteIconFocus below.
                                holder.deleteIcon.setFocusable(false);
                                holder.createMoviewEdge.setVisibility(View.VISIBLE);
                            } else {
                                holder.deleteIcon.setVisibility(View.GONE);
                                holder.deleteIcon.setFocusable(false);
                                holder.createMoviewEdge.setVisibility(View.GONE);
                            }

                            holder.createMovieTimeTextView.setVisibility(View.VISIBLE);
                            holder.createMovieTimeTextView.setText(VEUtils.timeToStringCreateMovieThumb(archiveItem.getDuration()));
                        } else {
                            holder.deleteIcon.setVisibility(View.VISIBLE);
                            holder.deleteIcon.setFocusable(false);
                            holder.createMoviewEdge.setVisibility(View.GONE);
                            holder.createMovieTimeTextView.setVisibility(View.GONE);
                        }

                        if (parent instanceof GridView) {
                            final int gridViewSelectedItemPosition = ((GridView) parent).getSelectedItemPosition();
                            if (parent.hasFocus() && !parent.isInTouchMode()
                                    && gridViewSelectedItemPosition == position) {
                                // When the focused item shows a delete button, the focus highlight
                                // goes on the button instead of the item edge.
                                if (holder.deleteIcon.getVisibility() == View.VISIBLE) {
                                    holder.deleteIconFocus.setVisibility(View.VISIBLE);
                                    holder.createMoviewFocusEdge.setVisibility(View.GONE);
                                } else {
                                    holder.createMoviewFocusEdge.setVisibility(View.VISIBLE);
                                    holder.deleteIconFocus.setVisibility(View.GONE);
                                }
                            } else {
                                holder.createMoviewFocusEdge.setVisibility(View.GONE);
                                holder.deleteIconFocus.setVisibility(View.GONE);
                            }
                        }
                        // Only the last path segment goes into the content description.
                        String fileName = archiveItem.getFilePath();
                        if (fileName != null) {
                            File f = new File(fileName);
                            title = f.getName();
                        }
                    } else {
                        // Without a Uri the content is hidden, but INVISIBLE keeps the cell's
                        // space in the grid.
                        view.findViewById(R.id.image_gridview_item_layout).setVisibility(View.INVISIBLE);
                    }
                }
            }

            // The accessibility label is the localized file prefix plus the file name, or the
            // prefix alone when no name was found.
            StringBuilder strBuilder = new StringBuilder();

            strBuilder.append(mContext.getString(R.string.vs_file));
            if (title != null) {
                strBuilder.append(title);
            }
            view.setContentDescription(strBuilder.toString());
            view.setTag(holder);

            // Refreshed on every bind so a reused view's delete click reports its current
            // position.
            holder.deleteIcon.setTag(position);

            mRecycleList.add(new WeakReference<View>(view));

            return view;
        }
    }

    /**
     * Views already collected yield null from get() and are passed on as null.
     */
    public void recycle() {
        for (WeakReference<View> ref : mRecycleList) {
            VEUtils.releaseViews(ref.get());
        }
    }

    /**
     * Also reached from the delete button's click; it does nothing when no listener was given.
     */
    public void deleteFavoriteChannel(int position) {
        if (mDeleteClickListener != null) {
            mDeleteClickListener.onItemDeleteClicked(position);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Logs the tag only, then does the normal refresh.
        VLog.d(TAG);
        super.notifyDataSetChanged();
    }

    public void setMakeVideoType(int type) {
        mMakeVideoType = type;
    }

    public void setCurrentItemIndex(int index) {
        mCurrentItemIndex = index;
    }

    public int getCurrentItemIndex() {
        return mCurrentItemIndex;
    }

    public void setDragging(boolean isDragging) {
        mIsDragging = isDragging;
    }

    public int getmMakeVideoType() {
        return mMakeVideoType;
    }

    public void setAddButtonEnabled(boolean isAddButtonEnabled) {
        this.mIsAddButtonEnabled = isAddButtonEnabled;
    }

    public boolean getAddButtonEnabled() {
        VLog.d(TAG, "return : " + mIsAddButtonEnabled);
        return mIsAddButtonEnabled;
    }

    public void setAddButtonVisibility(int visibility) {
        VLog.d(TAG, "visibility : " + visibility);
        mAddButtonVisibility = visibility;
    }
}
