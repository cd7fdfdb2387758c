/*
 * Holds the child views of one background-music list row, found once by id in the constructor so
 * the row needs no further lookups when its views are updated.
 */
package com.lge.videostudio.bgm;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lge.videostudio.R;

public class VEViewHolder {
    public TextView text;
    public RadioButton radioButton;
    public View divider;
    public ImageButton mDownloadImageButton;
    public ImageView mIsHOTNEW;

    /**
     * A field is null when the row's layout lacks that id.
     */
    public VEViewHolder(View view) {
        text = (TextView) view.findViewById(R.id.bgm_list_item_entry_title);
        radioButton = (RadioButton) view.findViewById(R.id.bgm_list_item_radio);
        divider = view.findViewById(R.id.bgm_listview_divider);
        mDownloadImageButton = (ImageButton) view.findViewById(R.id.recommend_list_item_download_img);
        mIsHOTNEW = (ImageView) view.findViewById(R.id.hotnew_icon);
    }

}
