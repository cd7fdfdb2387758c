/*
 * Binds one row per entry in DEFAULT_FILTER_ID, showing the filter name, a selection marker and a
 * thumbnail of the image at mFilePath with that filter applied. Thumbnails come from the shared
 * loader in two stages: first the cropped original, held in mOriginalBitmap, then per-filter
 * results built from it. While either is uncached the icon stays empty, and the loader's listener
 * is the cue to rebind. Clicks are forwarded to an AdapterView listener with the row position.
 */
package com.lge.videostudio.collage.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lge.videostudio.R;
import com.lge.videostudio.collage.VECollageConstant;

public class VECollageFilterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private String mFilePath;
    private AdapterView.OnItemClickListener mItemClickListener;
    private VECollageFilterImageLoader mImageLoader;
    private String mCurrentFilter;
    private Bitmap mOriginalBitmap;

    public VECollageFilterRecyclerViewAdapter(Context context, String filePath, VECollageFilterImageLoader imageLoader, String currentFilter) {
        this.mContext = context;
        this.mFilePath = filePath;
        this.mImageLoader = imageLoader;
        this.mCurrentFilter = currentFilter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setCurrentFilter(String currentFilter) {
        this.mCurrentFilter = currentFilter;
    }

    @Override
    public VECollageFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.collage_filter_list_item, parent, false);
        VECollageFilterViewHolder holder = new VECollageFilterViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Every bind first requests the original, keyed by mFilePath plus "_original". The result
        // stays null until the loader has decoded it, and the bitmap passed in this task is not
        // read for original-image tasks.
        VECollageFilterImageLoadTask task = new VECollageFilterImageLoadTask(this.mFilePath, mOriginalBitmap, "original", true);
        mOriginalBitmap = mImageLoader.getFilterImage(task);

        VECollageFilterViewHolder holder = (VECollageFilterViewHolder) viewHolder;
        holder.mFilterIcon.setImageBitmap(null);
        String filterId = VECollageConstant.DEFAULT_FILTER_ID[position];
        String filterName = mContext.getString(VECollageConstant.DEFAULT_FILTER_NAME_ID[position]);
        // Position 0, or a null id, is the no-filter entry. It is selected when no filter is set
        // or the current one equals DEFAULT_FILTER_ID[0]; for example, with mCurrentFilter null,
        // row 0 shows the marker and the other rows do not.
        if (filterId == null || position == 0) {
            if (mCurrentFilter != null && !mCurrentFilter.equals(VECollageConstant.DEFAULT_FILTER_ID[0])) {
                holder.mSelectedRect.setVisibility(View.INVISIBLE);
                holder.mFilterName.setSelected(false);
            } else {
                holder.mSelectedRect.setVisibility(View.VISIBLE);
                holder.mFilterName.setSelected(true);
            }
        } else {
            if (filterId.equals(mCurrentFilter)) {
                holder.mSelectedRect.setVisibility(View.VISIBLE);
                holder.mFilterName.setSelected(true);
            } else {
                holder.mSelectedRect.setVisibility(View.INVISIBLE);
                holder.mFilterName.setSelected(false);
            }
        }

        holder.mFilterName.setText(filterName);
        // Filter thumbnails need the original as their source, so they are requested only once it
        // is cached. Each filter gets its own cache key, filePath + "_" + filterId.
        if (mOriginalBitmap != null) {
            VECollageFilterImageLoadTask thumbnailTask
                    = new VECollageFilterImageLoadTask(this.mFilePath, mOriginalBitmap, filterId, false);
            Bitmap thumbnailBitmap = mImageLoader.getFilterImage(thumbnailTask);
            if (thumbnailBitmap != null) {
                holder.mFilterIcon.setImageBitmap(thumbnailBitmap);
            }
        }

        // position is captured at bind time, and the listener receives a null parent and an id of
        // 0.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(
                            null, viewHolder.itemView, position, 0);
                }
            }
        });

        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    ((VECollageFilterViewHolder) viewHolder).mFilterFocusEdge.setVisibility(View.VISIBLE);
                } else {
                    ((VECollageFilterViewHolder) viewHolder).mFilterFocusEdge.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows DEFAULT_FILTER_ID, and onBindViewHolder indexes DEFAULT_FILTER_NAME_ID
        // by the same position, so that array must be at least as long.
        return VECollageConstant.DEFAULT_FILTER_ID.length;
    }

    @Override
    public long getItemId(int position) {
        return (long)position;
    }
}
