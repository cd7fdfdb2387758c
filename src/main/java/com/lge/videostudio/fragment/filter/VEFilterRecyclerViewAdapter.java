/*
 * Shows the fixed list of filters as a horizontal picker in which each row holds a filter name and
 * a preview of one source image with that filter applied. The filter ids and name resources come
 * from parallel arrays in VECollageConstant, indexed by adapter position. On the first bind that
 * gets a thumbnail from the thumbnail loader, that source bitmap is cached and reused for every
 * row; the image loader then renders a per-filter preview from it. The row whose id matches
 * mCurrentFilter is highlighted. Taps are passed to an AdapterView.OnItemClickListener with the
 * row position.
 */
package com.lge.videostudio.fragment.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lge.videostudio.R;
import com.lge.videostudio.collage.VECollageConstant;
import com.lge.videostudio.collage.filter.VECollageFilterImageLoadTask;
import com.lge.videostudio.collage.filter.VECollageFilterImageLoader;
import com.lge.videostudio.fragment.gadget.VERecyclerViewHolder;
import com.lge.videostudio.makevideo.gadget.PhotoItemData;
import com.lge.videostudio.makevideo.gadget.VEImageThumbnailLoader;
import com.lge.videostudio.util.VEUtils;

public class VEFilterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final String mFilePath;
    /**
     * Source thumbnail shared by all rows. It stays null until a bind gets a non-null bitmap from
     * the thumbnail loader, so a miss is retried on later binds.
     */
    private Bitmap mOriginalBitmap;
    private VECollageFilterImageLoader mImageLoader;
    private VEImageThumbnailLoader mThumbnailLoader;
    /**
     * Id of the highlighted filter. Null counts as the default entry at position 0.
     */
    private String mCurrentFilter;

    private AdapterView.OnItemClickListener mItemClickListener;

    public VEFilterRecyclerViewAdapter(Context context, String filePath, VEImageThumbnailLoader thumbnailLoader,
                                       VECollageFilterImageLoader imageLoader, String currentFilter) {
        mContext = context;
        mFilePath = filePath;
        mThumbnailLoader = thumbnailLoader;
        mImageLoader = imageLoader;
        mCurrentFilter = currentFilter;
    }

    @Override
    public VERecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_list_item, viewGroup, false);
        VERecyclerViewHolder holder = new VERecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Both arrays are read at the same index, and getItemCount uses the id array's length, so
        // the name array must be at least that long.
        String filterId = VECollageConstant.DEFAULT_FILTER_ID[position];
        String filterName = mContext.getString(VECollageConstant.DEFAULT_FILTER_NAME_ID[position]);
        // Position 0, or any null id, is the default entry. It is selected when no filter is set
        // or the current filter equals DEFAULT_FILTER_ID[0]. For example, with mCurrentFilter
        // null, row 0 is highlighted and every other row is not, because equals(null) is false.
        if (filterId == null || position == 0) {
            // Add default.
            if ((mCurrentFilter == null) || (mCurrentFilter.equals(VECollageConstant.DEFAULT_FILTER_ID[0]))){
                VERecyclerViewHolder holder= (VERecyclerViewHolder)viewHolder;
                holder.mSelectedRect.setVisibility(View.VISIBLE);
                holder.mItemName.setSelected(true);
            } else {
                VERecyclerViewHolder holder= (VERecyclerViewHolder)viewHolder;
                holder.mSelectedRect.setVisibility(View.INVISIBLE);
                holder.mItemName.setSelected(false);
            }
        } else {
            if (filterId.equals(mCurrentFilter)) {
                VERecyclerViewHolder holder= (VERecyclerViewHolder)viewHolder;
                holder.mSelectedRect.setVisibility(View.VISIBLE);
                holder.mItemName.setSelected(true);
            } else {
                VERecyclerViewHolder holder= (VERecyclerViewHolder)viewHolder;
                holder.mSelectedRect.setVisibility(View.INVISIBLE);
                holder.mItemName.setSelected(false);
            }
        }

        final VERecyclerViewHolder holder = (VERecyclerViewHolder) viewHolder;
        holder.mItemName.setText(filterName);
        // Loading happens here rather than in the constructor, so the first visible row pays the
        // thumbnail cost once.
        if (mOriginalBitmap == null) {
            PhotoItemData photo = new PhotoItemData(
                    VEUtils.getUriFromFilePath(mContext.getContentResolver(), mFilePath), mFilePath);
            VEImageThumbnailLoader.ThumbnailData data = mThumbnailLoader.getThumbnailData(photo);
            if (data != null && data.bitmap != null) {
                mOriginalBitmap = data.bitmap;
            }
        }

        // With no source bitmap the icon is left untouched for this bind.
        if (mOriginalBitmap != null) {
            VECollageFilterImageLoadTask param = new VECollageFilterImageLoadTask(mFilePath,
                    mOriginalBitmap, filterId, false);
            // A null preview leaves the icon, its rounded background and its outline clipping
            // unchanged.
            Bitmap filterImage = mImageLoader.getFilterImage(param);
            if (filterImage != null) {
                holder.mItemIcon.setImageBitmap(filterImage);
                holder.mItemIcon.setBackground(mContext.getDrawable(R.drawable.background_rounding_cine));
                holder.mItemIcon.setClipToOutline(true);
            }
        }

        // The listener gets a null parent and id 0. The position is the one captured at this bind.
        viewHolder.itemView.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if(mItemClickListener != null) {
                    mItemClickListener.onItemClick(null, viewHolder.itemView, position, 0);
                }
            }
        });

        // The focus edge is shown only while the row view holds focus and is removed (GONE) when
        // focus leaves.
        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ((VERecyclerViewHolder) viewHolder).mEffectFocusEdge.setVisibility(View.VISIBLE);
                } else {
                    ((VERecyclerViewHolder) viewHolder).mEffectFocusEdge.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, matching the fixed order of the filter arrays.
        return position;
    }

    @Override
    public int getItemCount() {
        return VECollageConstant.DEFAULT_FILTER_ID.length;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Only stores the id. Rows change their highlight only when they are rebound, so callers must
     * notify the adapter.
     */
    public void setCurrentFilter(String filter) {
        mCurrentFilter = filter;
    }
}
