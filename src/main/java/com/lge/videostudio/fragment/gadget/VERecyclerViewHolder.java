/*
 * Caches the child views of one list item so binding code can reach them without looking them up
 * again. Each field is found by id in the item view; an id absent from the inflated layout leaves
 * that field null, and a view of another type makes its cast throw.
 */
package com.lge.videostudio.fragment.gadget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.collage.filter.VECollageFilterNameTextView;

public class VERecyclerViewHolder extends RecyclerView.ViewHolder {
    public ImageView mItemIcon, mSelectedRect, mEffectFocusEdge, mDeleteFocusRect;
    public VECollageFilterNameTextView mItemName;
    public RelativeLayout mRootView;
    public ImageButton mDeleteButton;

    public VERecyclerViewHolder(View itemView) {
        super(itemView);
        mItemIcon = (ImageView) itemView.findViewById(R.id.item_icon);
        mItemName = (VECollageFilterNameTextView) itemView.findViewById(R.id.item_name);
        mSelectedRect = (ImageView) itemView.findViewById(R.id.selected_rect);
        mEffectFocusEdge = (ImageView) itemView.findViewById(R.id.focus_edge);
        mRootView = (RelativeLayout)itemView.findViewById(R.id.list_item_root);
        mDeleteButton = (ImageButton)itemView.findViewById(R.id.delete_button);
        mDeleteFocusRect = (ImageView)itemView.findViewById(R.id.delete_focus_rect);
    }
}
