/*
 * Builds the rows of a list that mixes section headers with background-music entries.
 * getItemViewType sorts each entry into one of three view types, and getView inflates or reuses a
 * row for it. getView sets the row's title, edge drawable and divider, and for music entries it
 * picks which controls show. Download buttons carry the entry's internal database id as their tag,
 * and onClick hands that id to the DownloadItemClickListener given to the constructor. The shared
 * VEBGMPlayer is attached only to rows whose entry is neither type 0 nor expired.
 */
package com.lge.videostudio.bgm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lge.videostudio.R;

import java.util.ArrayList;

public class VEBGMSelectionAdapter extends ArrayAdapter<VEItem>
    implements View.OnClickListener {

    private TextView sectionTitle ;
    /**
     * Holds the row built by the latest getView call. It is shared across calls, so each branch of
     * getView assigns it before it is returned.
     */
    private View view = null;
    private ArrayList<VEItem> mList;
    private LayoutInflater mLayoutInflater;
    /**
     * The view type values must stay within 0 to getViewTypeCount() - 1, so ListView can keep a
     * separate recycle pool for each kind of row.
     */
    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_NORMAL_BGM = 1;
    private static final int VIEW_TYPE_RECOMMEND_BGM = 2;
    private VEBGMPlayer mBGMPlayer;
    private DownloadItemClickListener mListener;

    public VEBGMSelectionAdapter(Context context, int textViewResourceId,
            ArrayList<VEItem> objects, VEBGMPlayer mediaPlayer,
            DownloadItemClickListener listener) {
        super(context, textViewResourceId, objects);
        // The list is kept by reference, so getItemViewType and getView read the same entries that
        // ArrayAdapter holds.
        mList = objects;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBGMPlayer = mediaPlayer;
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (mList != null && position < mList.size()) {
            VEItem item = mList.get(position);
            if (item.isSection()) {
                return VIEW_TYPE_SECTION;
            } else if (item instanceof VEBGMItem) {
                // For example, a VEBGMItem whose bgm type is -4 maps to 2, and any other VEBGMItem
                // maps to 1.
                if (((VEBGMItem) item).getBgmType() == -4) {
                    return VIEW_TYPE_RECOMMEND_BGM;
                } else {
                    return VIEW_TYPE_NORMAL_BGM;
                }
            }
        }
        // Positions past the end and entries that are neither sections nor VEBGMItem get -1.
        // ListView treats -1 as a row type it does not recycle.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VEItem item = mList.get(position);
        if (item.isSection()) {
            VESectionItem section = (VESectionItem) item;
            // Section rows are inflated fresh on every call and never reuse convertView. Their
            // click, long-click and touch focus are turned off so taps on a header do nothing.
            view = mLayoutInflater.inflate(android.R.layout.preference_category, parent, false);
            view.setClickable(false);
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
            view.setFocusableInTouchMode(false);
            view.setLongClickable(false);
            sectionTitle = (TextView) view.findViewById(android.R.id.title);
            sectionTitle.setText(section.getBgmName());
            sectionTitle.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            view.setAccessibilityDelegate(accessibilityDelegateForPlayer);
        } else if (item != null) {
            VEBGMItem bgmItem = (VEBGMItem) item;
            // A recycled view is reused only if it already carries a VEViewHolder tag. Otherwise a
            // new row is inflated and its holder is stored as the tag, so the lookup below works
            // on both paths.
            if (convertView == null || convertView.getTag() == null) {
                if (bgmItem.getBgmType() == -4) {
                    view = mLayoutInflater.inflate(R.layout.bgm_recommend_list_item, parent, false);
                    view.setClickable(false);
                } else {
                    view = mLayoutInflater.inflate(R.layout.bgm_custom_list_item, parent, false);
                }
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                VEViewHolder bgmHolder = new VEViewHolder(view);
                view.setTag(bgmHolder);
            } else {
                view = convertView;
            }
            VEViewHolder bgmHolder = (VEViewHolder) view.getTag();
            bgmHolder.text.setText(bgmItem.getBgmName());
            //set section division (platform drawables for single, first, last and middle rows)
            if (mList.get(position - 1).isSection() &&
                    (position == mList.size() - 1 ||
                    (position < mList.size() - 1 && mList.get(position + 1).isSection()))) {
                view.setForeground(getContext().getDrawable(33687110));
                bgmHolder.divider.setVisibility(View.GONE);
            } else if (mList.get(position - 1).isSection()) {
                view.setForeground(getContext().getDrawable(33687113));
                bgmHolder.divider.setVisibility(View.VISIBLE);
            } else if (position == mList.size() - 1 ||
                    (position < mList.size() - 1 && mList.get(position + 1).isSection())) {
                view.setForeground(getContext().getDrawable(33687111));
                bgmHolder.divider.setVisibility(View.GONE);
            } else {
                view.setForeground(getContext().getDrawable(33687112));
                bgmHolder.divider.setVisibility(View.VISIBLE);
            }
            // Rows with bgm type -4 always wire the download button to onClick. The HOT/NEW badge
            // changes only for values 0 and 1, so any other value keeps whatever image the
            // inflated or recycled row already shows.
            if (bgmItem.getBgmType() == -4) {
                bgmHolder.mDownloadImageButton.setOnClickListener(this);
                bgmHolder.mDownloadImageButton.setTag(bgmItem.getBgmInternalDbId());
                if (bgmItem.getIsHOTNEW() == 0) {
                    bgmHolder.mIsHOTNEW.setImageDrawable(
                                parent.getResources().getDrawable(R.drawable.ic_vs_theme_list_popular));
                } else if (bgmItem.getIsHOTNEW() == 1) {
                    bgmHolder.mIsHOTNEW.setImageDrawable(
                            parent.getResources().getDrawable(R.drawable.ic_vs_theme_list_new));
                }
            } else {
                // Type 0 entries show a radio button with no download button. The player is
                // detached and its layout hidden.
                if (bgmItem.getType() == 0) {
                    bgmHolder.text.setEnabled(true);
                    bgmHolder.radioButton.setVisibility(View.VISIBLE);
                    bgmHolder.mDownloadImageButton.setVisibility(View.GONE);
                    ((VECheckableRelativeLayout) view).setPlayer(null);
                    View playerLayout = view.findViewById(R.id.bgm_player_layout);
                    playerLayout.setVisibility(View.GONE);
                } else if (bgmItem.isExpired()) {
                    bgmHolder.text.setEnabled(false);
                    bgmHolder.radioButton.setVisibility(View.GONE);
                    bgmHolder.mDownloadImageButton.setVisibility(View.VISIBLE);
                    bgmHolder.mDownloadImageButton.setOnClickListener(this);
                    bgmHolder.mDownloadImageButton.setTag(bgmItem.getBgmInternalDbId());
                    ((VECheckableRelativeLayout) view).setPlayer(null);
                    View playerLayout = view.findViewById(R.id.bgm_player_layout);
                    playerLayout.setVisibility(View.GONE);
                } else {
                    bgmHolder.text.setEnabled(true);
                    bgmHolder.radioButton.setVisibility(View.VISIBLE);
                    bgmHolder.mDownloadImageButton.setVisibility(View.GONE);
                    View playerLayout = view.findViewById(R.id.bgm_player_layout);
                    playerLayout.setVisibility(View.VISIBLE);
                    ((VECheckableRelativeLayout) view).setPlayer(mBGMPlayer);
                }
            }
        }
        return view;
    }

    /**
     * Each time accessibility node info is built, a focus action is added and the host row is made
     * non-clickable before the default info is filled in.
     */
    private View.AccessibilityDelegate accessibilityDelegateForPlayer =
            new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfo info) {
                    info.addAction(AccessibilityNodeInfo.ACTION_FOCUS);
                    if (host != null) {
                        host.setClickable(false);
                    }
                    super.onInitializeAccessibilityNodeInfo(host, info);
                }
    };

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onDownloadItemClicked((Integer) v.getTag());
        }
    }

    /**
     * Implemented by the owner of the list to start a download for the given internal database id.
     */
    public interface DownloadItemClickListener {
        public void onDownloadItemClicked(int downloadId);
    }
}
