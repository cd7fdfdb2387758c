/*
 * Array adapter that binds VEThemeData items into theme list cells. getView reuses a recycled cell
 * only when it is a theme_item view and wraps it in a new VEThemeViewHolder. It then sets the
 * name, the icon, and the selection mark with its accessibility text. It also sets the delete
 * checkbox, the hot/new label, the expired overlay, and a shrunken icon frame for items checked
 * for deletion. Edit mode is a single flag, set by setCheckboxVisible and read on every bind.
 */
package com.lge.videostudio.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.lge.videostudio.R;

import java.util.ArrayList;

/**
 * List Adapter class for theme list
 */
public class VEThemeSelectionAdapter extends ArrayAdapter<VEThemeData> {


    private LayoutInflater mLayoutInflater;
    /**
     * Same list as the one passed to the super constructor, read by position when binding.
     */
    private ArrayList<VEThemeData> mArrayList;
    private boolean mCheckBoxVisible = false;

    public VEThemeSelectionAdapter(Context context, ArrayList<VEThemeData> objects) {
        super(context, android.R.layout.simple_list_item_single_choice, objects);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArrayList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VEThemeData obj = mArrayList.get(position);
        View view = null;
        // A recycled view of another kind is not reused; the long-click listener is cleared only
        // on freshly inflated cells.
        if (convertView == null || convertView.getId() != R.id.theme_item) {
            LayoutInflater inflater = mLayoutInflater;
            view = inflater.inflate(R.layout.theme_list_item, parent, false);
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
        } else {
            view = convertView;
        }
        // A new holder is built and tagged on every bind, whether or not the view is reused.
        VEThemeViewHolder holder = new VEThemeViewHolder(view);
        view.setTag(holder);

        // rounded corners for the theme icon
        holder.mThemeIconImageView.setBackground(parent.getResources().getDrawable(R.drawable.background_rounding));
        holder.mThemeIconImageView.setClipToOutline(true);

        if (obj != null) {
            holder.mThemeNameThextView.setText(obj.getThemeName());
            holder.mThemeIconImageView.setImageBitmap(obj.getThemeIcon());

            if(obj.getIsSelected()) {
                holder.mThemeSelectionImageView.setVisibility(android.view.View.VISIBLE);
                // The selected string is a format with the theme name substituted into it, and it
                // is read aloud instead of the plain name.
                String contentDescription = String.format(parent.getResources().getString(R.string.talkback_selected), obj.getThemeName());
                holder.mThemeNameThextView.setContentDescription(contentDescription);

            } else {
                holder.mThemeSelectionImageView.setVisibility(android.view.View.GONE);
                holder.mThemeNameThextView.setContentDescription(obj.getThemeName());
            }

            /* Edit mode */
            if (!mArrayList.get(position).getIsDefault() ) {
                // Default themes never show a delete checkbox; other themes show it only in edit
                // mode, and their checked state is set only while it is visible.
                View v = view.findViewById(R.id.theme_item_checkbox);
                CheckBox checkBox = (CheckBox) v;
                checkBox.setVisibility(mCheckBoxVisible? View.VISIBLE: View.GONE);
                if (mCheckBoxVisible)
                    checkBox.setChecked(obj.getChecked());

            } else {
                view.findViewById(R.id.theme_item_checkbox).setVisibility(View.GONE);
            }
            // For item types other than HOT and NEW, the label is hidden.
            if(obj.getItemType() == VEThemeData.HOT_ITEM){
                holder.mThemeHotNewLabel.setImageDrawable(parent.getResources().getDrawable(R.drawable.ic_vs_theme_popular));
                holder.mThemeHotNewLabel.setVisibility(View.VISIBLE);
            } else if(obj.getItemType() == VEThemeData.NEW_ITEM){
                holder.mThemeHotNewLabel.setImageDrawable(parent.getResources().getDrawable(R.drawable.ic_vs_theme_new));
                holder.mThemeHotNewLabel.setVisibility(View.VISIBLE);
            } else {
                holder.mThemeHotNewLabel.setVisibility(View.GONE);
            }

            // Smartworld expired theme
            if (obj.isExpired()) {
                holder.mThemeExpiredView.setVisibility(View.VISIBLE);
            } else {
                holder.mThemeExpiredView.setVisibility(View.GONE);
            }

            if(obj.getChecked()) {
                // Scales the icon frame to 85.6% about its centre at once: duration 0 plus
                // fill-after leaves a 100 px frame drawn at 85.6 px until clearAnimation runs for
                // an unchecked item.
                ScaleAnimation animation = new ScaleAnimation(1f, 0.856f, 1f, 0.856f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(0);
                animation.setFillAfter(true); // keep scale after animation

                view.findViewById(R.id.theme_delete_item_icon_frame).startAnimation(animation);
            } else {
                view.findViewById(R.id.theme_delete_item_icon_frame).clearAnimation();
            }
        }

        return view;
    }

    /**
     * Does not notify the list; visible cells change only when they are next bound.
     */
    public void setCheckboxVisible(boolean visible) {
        mCheckBoxVisible = visible;
    }
}
