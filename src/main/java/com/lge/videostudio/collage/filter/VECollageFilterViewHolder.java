/*
 * Holds the views of one filter row, looked up by id in the inflated item layout, for the adapter
 * to fill in on bind.
 */
package com.lge.videostudio.collage.filter;

import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VESettings;

public class VECollageFilterViewHolder extends RecyclerView.ViewHolder {
    public ImageView mFilterIcon;
    public VECollageFilterNameTextView mFilterName;
    public ImageView mSelectedRect;
    public ImageView mFilterFocusEdge;

    public VECollageFilterViewHolder(View itemView) {
        super(itemView);
        mFilterIcon= (ImageView) itemView.findViewById(R.id.filter_list_icon);
        mFilterName= (VECollageFilterNameTextView) itemView.findViewById(R.id.filter_list_name);
        // On tablets the name text gets a separate text style; other devices keep the style set in
        // the layout.
        if( VESettings.IS_DEVICE_TABLET ){
            TextViewCompat.setTextAppearance(mFilterName, R.style.collage_filter_name_text_t);
        }
        mSelectedRect= (ImageView) itemView.findViewById(R.id.filter_selected_rect);
        mFilterFocusEdge= (ImageView) itemView.findViewById(R.id.filter_focus_edge);
    }
}
