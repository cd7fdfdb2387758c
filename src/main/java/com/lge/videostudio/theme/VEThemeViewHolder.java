/*
 * Holds references to the child views of one theme list row, each found by ID once in the
 * constructor.
 */
package com.lge.videostudio.theme;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.videostudio.R;

public class VEThemeViewHolder {
    public CheckBox mThemeCheckbox;
    public TextView mThemeNameThextView;
    public ImageView mThemeIconImageView;
    public ImageView mThemeSelectionImageView;
    public View divider;
    public ImageView mThemeHotNewLabel;
    public View mThemeExpiredView;

    /**
     * Leaves every field null for the caller to assign.
     */
    public VEThemeViewHolder() {
    }

    /**
     * A field stays null when the layout has no view with its ID, and divider is never assigned
     * here.
     */
    public VEThemeViewHolder(View rootView) {
        this.mThemeCheckbox = rootView.findViewById(R.id.theme_item_checkbox);
        this.mThemeNameThextView = rootView.findViewById(R.id.theme_item_name);
        this.mThemeIconImageView = rootView.findViewById(R.id.theme_item_icon);
        this.mThemeSelectionImageView = rootView.findViewById(R.id.theme_selected_item_check);
        this.mThemeHotNewLabel = rootView.findViewById(R.id.theme_hot_new_label);
        this.mThemeExpiredView = rootView.findViewById(R.id.theme_expired_image);
    }
}
