/*
 * RecyclerView adapter listing every cine effect from VECineConstants, one row per entry of
 * CINE_EFFECT_IDS. Row 0 is the "none" entry, with no icon and a centred label; other rows show a
 * thumbnail with the label at the bottom. A row is highlighted when its id matches the current
 * effect string, and the row at BUBBLE_POSITION also while the bubble flag is on. Clicks and long
 * clicks are forwarded by position to AdapterView listeners set by the owner; the setters do not
 * refresh bound rows themselves.
 */
package com.lge.videostudio.fragment.cineeffect;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.fragment.gadget.VERecyclerViewHolder;

public class VECineRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Id of the applied effect, compared with CINE_EFFECT_IDS entries; null is treated as "none".
     */
    private String mCurrentCineEffect;
    private AdapterView.OnItemClickListener mItemClickListener;
    private AdapterView.OnItemLongClickListener mItemLongClickListener;
    private boolean mBubbleOn = false;

    public VECineRecyclerViewAdapter(Context context, String mCurrentCineEffect) {
        super();
        this.mContext = context;
        this.mCurrentCineEffect = mCurrentCineEffect;
    }

    @Override
    public VERecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_list_item, parent, false);
        return new VERecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        String item = VECineConstants.CINE_EFFECT_IDS[position];
        String txt = mContext.getString(VECineConstants.CINE_EFFECT_NAME_ID[position]);

        if (position == 0) {
            ((VERecyclerViewHolder) viewHolder).mItemIcon.setImageDrawable(null);
            // Row 0 is selected when no effect is set or the "none" id is current.
            if (null == mCurrentCineEffect || mCurrentCineEffect.equals(VECineConstants.CINE_EFFECT_IDS[0])) {
                ((VERecyclerViewHolder) viewHolder).mSelectedRect.setVisibility(View.VISIBLE);
                ((VERecyclerViewHolder) viewHolder).mItemName.setSelected(true);
            } else {
                ((VERecyclerViewHolder) viewHolder).mSelectedRect.setVisibility(View.INVISIBLE);
                ((VERecyclerViewHolder) viewHolder).mItemName.setSelected(false);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)((VERecyclerViewHolder) viewHolder).mItemName.getLayoutParams();
            // Holders are recycled between row 0 and the other rows, so the rule from the other
            // branch is removed before adding this one; otherwise the label would carry both
            // rules.
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            ((VERecyclerViewHolder) viewHolder).mItemName.setLayoutParams(params);

        } else {
            ((VERecyclerViewHolder) viewHolder).mItemIcon.setImageDrawable(mContext.getDrawable(VECineConstants.CINE_EFFECT_THUMBNAIL_ID[position]));

            // Both conditions can hold for different rows: with the bubble flag on and
            // "5_Documentary" current, rows 2 and 5 are both highlighted.
            if (item.equals(mCurrentCineEffect) || (position == VECineConstants.BUBBLE_POSITION && mBubbleOn)) {
                ((VERecyclerViewHolder) viewHolder).mSelectedRect.setVisibility(View.VISIBLE);
                ((VERecyclerViewHolder) viewHolder).mItemName.setSelected(true);
            } else {
                ((VERecyclerViewHolder) viewHolder).mSelectedRect.setVisibility(View.INVISIBLE);
                ((VERecyclerViewHolder) viewHolder).mItemName.setSelected(false);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)((VERecyclerViewHolder) viewHolder).mItemName.getLayoutParams();
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((VERecyclerViewHolder) viewHolder).mItemName.setLayoutParams(params);
        }

        ((VERecyclerViewHolder)viewHolder).mItemIcon.setBackground(mContext.getDrawable(R.drawable.background_rounding_cine));
        ((VERecyclerViewHolder)viewHolder).mItemIcon.setClipToOutline(true);
        ((VERecyclerViewHolder)viewHolder).mItemName.setText(txt);

        // The listeners are replaced on every bind and report the bound position with a null
        // parent and an id of 0.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(null, viewHolder.itemView, position, 0);
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemLongClickListener != null) {
                    mItemLongClickListener.onItemLongClick(null, viewHolder.itemView, position, 0);
                }
                // Returning false leaves the long press unconsumed, so the view still performs a
                // click when the touch is released.
                return false;
            }
        });

        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focus edge marks the row that holds key or D-pad focus.
                if (hasFocus) {
                    ((VERecyclerViewHolder)viewHolder).mEffectFocusEdge.setVisibility(View.VISIBLE);
                } else {
                    ((VERecyclerViewHolder)viewHolder).mEffectFocusEdge.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which holds because the list comes from fixed arrays.
        return position;
    }

    @Override
    public int getItemCount() {
        // Other VECineConstants arrays are indexed with the same positions, so they must be at
        // least this long.
        return VECineConstants.CINE_EFFECT_IDS.length;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        this.mItemClickListener = clickListener;
    }

    public void setmCurrentCineEffect(String effect) {
        this.mCurrentCineEffect = effect;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener clickListener) {
        this.mItemLongClickListener = clickListener;
    }

    public void setmBubbleOn(boolean mBubbleOn) {
        this.mBubbleOn = mBubbleOn;
    }
}
