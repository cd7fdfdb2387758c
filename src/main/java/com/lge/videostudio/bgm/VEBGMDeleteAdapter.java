/*
 * Builds the rows of a deletion list that mixes section headers with background-music entries.
 * Header rows are inflated fresh from the platform's preference-category layout on every call, and
 * item rows reuse convertView when it carries a ViewHolder tag. Each item row gets one of four
 * foreground shapes and a divider setting, chosen by whether a header or the list end sits
 * directly before or after it.
 */
package com.lge.videostudio.bgm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lge.videostudio.R;

import java.util.ArrayList;

public class VEBGMDeleteAdapter extends ArrayAdapter<VEItem> {

    /**
     * Caches the row's child views so a reused row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView title;
        CheckBox chkbox;
        View divider;
    }

    /**
     * Set only on header rows, it adds a focus action so accessibility services can land on the
     * header, and it marks the host as not clickable.
     */
    private View.AccessibilityDelegate accessibilityDelegateForPlayer = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            info.addAction(AccessibilityNodeInfo.ACTION_FOCUS);
            if (host != null) {
                host.setClickable(false);
            }
            super.onInitializeAccessibilityNodeInfo(host, info);
        }
    };

    private ArrayList<VEItem> items;
    private LayoutInflater mLayoutInflater;

    public VEBGMDeleteAdapter(Context context, int textViewResourceId, ArrayList<VEItem> objects) {
        super(context, textViewResourceId, objects);
        // Keeps the same list object that was handed to ArrayAdapter, so getView reads whatever
        // that list holds when the row is drawn.
        this.items = objects;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        final VEItem i = items.get(position);

        boolean isSection = i.isSection();
        if (isSection) {
            VESectionItem si = (VESectionItem) i;
            // Header views are never tagged, which is why the tag check below keeps a recycled
            // header from being reused as an item row.
            v = mLayoutInflater.inflate(android.R.layout.preference_category, parent, false);
            v.setClickable(false);
            v.setOnClickListener(null);
            v.setOnLongClickListener(null);
            v.setFocusableInTouchMode(false);
            v.setLongClickable(false);
            TextView sectionView = v.findViewById(android.R.id.title);
            sectionView.setText(si.getBgmName());
            sectionView.setTextDirection(5);
            v.setAccessibilityDelegate(accessibilityDelegateForPlayer);
        } else {
            if (i != null) {
                VEBGMItem item = (VEBGMItem) i;

                // A convertView without a tag came from a header, so a new item row is inflated
                // and tagged instead.
                if (convertView != null && convertView.getTag() != null) {
                    v = convertView;
                } else {
                    ViewHolder viewHolder = new ViewHolder();
                    v = mLayoutInflater.inflate(R.layout.bgm_delete_list_item, parent, false);
                    v.setOnLongClickListener(null);
                    v.setLongClickable(false);
                    viewHolder.title = v.findViewById(R.id.bgm_delete_item_title);
                    viewHolder.chkbox = (CheckBox) v.findViewById(R.id.bgm_delete_item_checkbox);
                    viewHolder.divider = v.findViewById(R.id.bgm_listview_divider);

                    v.setTag(viewHolder);
                }

                ViewHolder vh = (ViewHolder) v.getTag();
                TextView title = vh.title;
                title.setText(item.getBgmName());

                // Background shape depends on the item's position within its section
                if (items.get(position - 1).isSection() && (position == items.size() - 1 || (position < items.size() - 1 && items.get(position + 1).isSection()))) {
                    v.setForeground(getContext().getDrawable(33687110));
                    // The divider is hidden on every row that ends its section.
                    vh.divider.setVisibility(View.GONE);
                } else if (items.get(position - 1).isSection()) {
                    v.setForeground(getContext().getDrawable(33687113));
                    vh.divider.setVisibility(View.VISIBLE);
                } else if (position == items.size() - 1 || (position < items.size() - 1 && items.get(position + 1).isSection())) {
                    v.setForeground(getContext().getDrawable(33687111));
                    vh.divider.setVisibility(View.GONE);
                } else {
                    v.setForeground(getContext().getDrawable(33687112));
                    vh.divider.setVisibility(View.VISIBLE);
                }
            }
        }
        return v;
    }

}
