/*
 * Holds the child views of one collage grid cell, so the adapter can set the icon, selection
 * marker, delete button and focus frames without searching the cell again.
 */
package com.lge.videostudio.collage.collagelist;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lge.videostudio.R;

public class VECollageIconViewHolder {
    public ImageView mCollageIcon;
    public ImageView mCollageIconSelected;
    public ImageButton mCollageDeleteButton;
    public ImageView mCollageIconFocused;
    public ImageView mCollageDeleteFocusRect;

    /**
     * Leaves every view field null.
     */
    public VECollageIconViewHolder() {
    }

    /**
     * Looks up the five views by id inside the cell view. Any id missing from the layout leaves
     * its field null.
     */
    public VECollageIconViewHolder(View vh){
        mCollageIcon = (ImageView)vh.findViewById(R.id.collage_list_icon);
        mCollageIconSelected = (ImageView) vh.findViewById(R.id.collage_selected_color);
        mCollageDeleteButton = (ImageButton) vh.findViewById(R.id.collage_delete_button);
        mCollageIconFocused = (ImageView) vh.findViewById(R.id.collage_focus_edge);
        mCollageDeleteFocusRect = (ImageView) vh.findViewById(R.id.collage_delete_focus_rect);
    }
}
