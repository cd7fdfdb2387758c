/*
 * Feeds a GridView with one cell per collage in a list of VECollageWrapper. Each cell shows the
 * collage icon, a selection marker when its id matches mCurrentID, a delete button in delete mode,
 * and focus frames for key navigation. getView rebuilds every cell from shared adapter state
 * (list, current id, delete mode, collage mode and content size), which callers change through
 * setters. The setters only store values, so cells reflect them the next time getView runs. In
 * GRID mode, spoken descriptions come from getTalkbackArray; in other modes they read out the
 * cell's position in the list.
 */
package com.lge.videostudio.collage.collagelist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lge.videostudio.R;
import com.lge.videostudio.collage.VECollageConstant;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexCollageManager;

import java.util.ArrayList;
import java.util.List;

public class VECollageGridViewAdapter extends BaseAdapter {

    public static final String TAG = "VECollageGridViewAdapter";

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<VECollageWrapper> mCollageList;
    /**
     * Set at construction; chooses which talkback row getTalkbackArray uses in GRID mode.
     */
    private int mContentSize;
    /**
     * Compared case-insensitively with each collage id to pick the selected cell. It must not be
     * null, because equalsIgnoreCase is called on it.
     */
    private String mCurrentID = "";
    private OnCollageItemClickListener mItemClickListener;
    private boolean mIsDeleteMode = false;
    private VECollageConstant.COLLAGE_TYPE mCurrentCollageMode = VECollageConstant.COLLAGE_TYPE.GRID;

    /**
     * Adds the focus action to each cell's accessibility node before the default information is
     * filled in.
     */
    private View.AccessibilityDelegate accessibilityDelegateForPlayer = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            info.addAction(AccessibilityNodeInfo.ACTION_FOCUS);
            super.onInitializeAccessibilityNodeInfo(host, info);
        }
    };

    /**
     * The list is kept by reference, not copied, so later changes made by the caller show up in
     * getCount and getView.
     */
    public VECollageGridViewAdapter(Context context, List<VECollageWrapper> nexCollageList, int size) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCollageList = nexCollageList;
        mContentSize = size;
    }

    /**
     * Receives the wrapper and position of the cell whose delete button was tapped.
     */
    public interface OnCollageItemClickListener{
        public void onCollageDeleteClick(VECollageWrapper collage, int position);
    }

    public void setOnItemClickListener(OnCollageItemClickListener listener){
        mItemClickListener = listener;
    }

    public void setCurrentCollageMode(VECollageConstant.COLLAGE_TYPE mode) {
        mCurrentCollageMode = mode;
    }

    public void setDeleteMode(boolean mode){
        mIsDeleteMode = mode;
    }

    public boolean isDeleteMode(){
        return mIsDeleteMode;
    }
    public void setCollageList(List<VECollageWrapper> itemList){
        mCollageList = itemList;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View itemView, @NonNull ViewGroup parent) {
        final nexCollageManager.Collage collage = mCollageList.get(position).getCollage();
        // Long click is turned off only on newly inflated cells; recycled cells already had it
        // turned off when they were first created.
        if(itemView == null){
            itemView = mLayoutInflater.inflate(R.layout.collage_list_item, parent, false);
            itemView.setOnLongClickListener(null);
            itemView.setLongClickable(false);
        }
        itemView.setAccessibilityDelegate(accessibilityDelegateForPlayer);
        // A new holder is built on every call, so the child views are looked up again even for a
        // recycled cell.
        VECollageIconViewHolder holder = new VECollageIconViewHolder(itemView);
        itemView.setTag(holder);
        // Position-based description used outside GRID mode, given the 1-based position and the
        // total count; e.g. position 2 in a list of 10 gives 3 and 10.
        String talkBackLayout = String.format(parent.getResources().getString(R.string.sp_collage_layout_NORMAL),
            position + 1, getCount() );
        if(collage != null){
            holder.mCollageIcon.setVisibility(View.VISIBLE);
            holder.mCollageIcon.setImageBitmap(collage.icon());

            // The selected cell shows its marker and a description wrapped in the selected text.
            // Other cells hide the marker while keeping its space, and add the double-tap hint.
            if(mCurrentID.equalsIgnoreCase(collage.id())){
                holder.mCollageIconSelected.setVisibility(View.VISIBLE);
                if (mCurrentCollageMode == VECollageConstant.COLLAGE_TYPE.GRID) {
                    // The array is indexed by list position. A position past its end is logged,
                    // and the description is left as it was.
                    String[] array = getTalkbackArray(mContentSize);
                    try {
                        String description = String.format(parent.getResources().getString(R.string.talkback_selected), array[position]);
                        holder.mCollageIcon.setContentDescription(description);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        VLog.e(TAG, "ArrayIndexOutOfBoundsException");
                    }
                } else {
                    String description = String.format(parent.getResources().getString(R.string.talkback_selected), talkBackLayout);
                    holder.mCollageIcon.setContentDescription(description);
                }
            } else {
                holder.mCollageIconSelected.setVisibility(View.INVISIBLE);
                if (mCurrentCollageMode == VECollageConstant.COLLAGE_TYPE.GRID) {
                    String[] array = getTalkbackArray(mContentSize);
                    try {
                        holder.mCollageIcon.setContentDescription(array[position]
                                + "," + parent.getResources().getString(R.string.talkback_double_tap_to_activate));
                    } catch (ArrayIndexOutOfBoundsException e) {
                        VLog.e(TAG, "ArrayIndexOutOfBoundsException");
                    }
                } else {
                    String description = String.format(talkBackLayout + ","
                            + parent.getResources().getString(R.string.talkback_double_tap_to_activate));
                    holder.mCollageIcon.setContentDescription(description);
                }
            }


            // The delete button appears only in delete mode and only for wrappers that report
            // themselves as deletable.
            if(mIsDeleteMode && mCollageList.get(position).isDeletable()){
                holder.mCollageDeleteButton.setVisibility(View.VISIBLE);
                holder.mCollageDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mItemClickListener != null){
                            try {
                                // The list is read again at click time, so a click that arrives
                                // after the list has shrunk is logged instead of passing an entry.
                                mItemClickListener.onCollageDeleteClick(mCollageList.get(position), position);
                            }catch (IndexOutOfBoundsException e){
                                VLog.d(TAG, "IndexOutOfBoundsException");
                            }
                        }
                    }
                });
            } else {
                holder.mCollageDeleteButton.setVisibility(View.GONE);
            }
        }
        // A delete button that cannot take focus leaves key focus on the grid cell.
        holder.mCollageDeleteButton.setFocusable(false);

        if(parent instanceof GridView){
            int posSelect = ((GridView)parent).getSelectedItemPosition();
            // Focus frames appear only on the grid's selected cell, and only while the grid has
            // focus and is not in touch mode. A cell with a visible delete button gets the delete
            // frame instead of the icon edge.
            if (parent.hasFocus() && !parent.isInTouchMode() && posSelect == position) {
                if (holder.mCollageDeleteButton.getVisibility() == View.VISIBLE) {
                    holder.mCollageDeleteFocusRect.setVisibility(View.VISIBLE);
                    holder.mCollageIconFocused.setVisibility(View.GONE);
                } else {
                    holder.mCollageIconFocused.setVisibility(View.VISIBLE);
                    holder.mCollageDeleteFocusRect.setVisibility(View.GONE);
                }
            } else {
                holder.mCollageIconFocused.setVisibility(View.GONE);
                holder.mCollageDeleteFocusRect.setVisibility(View.GONE);
            }
        }
        return itemView;
    }

    public void setCurrentID(String id){
        VLog.d(TAG, "id : " + id);
        mCurrentID = id;
    }

    @Override
    public int getCount() {
        return mCollageList.size();
    }

    @Override
    public VECollageWrapper getItem(int position) {
        return mCollageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list order changes.
        return position;
    }

    // Builds the talkback descriptions of the grid layouts for the given content size
    private String[] getTalkbackArray(int size) {
        // Rebuilt from resources on each getView call. Sizes 1 to 8 pick rows 0 to 7 of
        // DEFAULT_GRID_COLLAGE_ARRAY_TALKBACK.
        String[] array;
        int[] intArray;
        ArrayList<String> result = new ArrayList<>();
        // Size 1 returns the resource strings unchanged.
        if (size == 1) {
            intArray = VECollageConstant.DEFAULT_GRID_COLLAGE_ARRAY_TALKBACK[0];
            array = new String[intArray.length];

            for(int i = 0; i< intArray.length; i++) {
                array[i] = mContext.getResources().getString(intArray[i]);
            }

            return array;
        } else if (size == 2) {
            intArray = VECollageConstant.DEFAULT_GRID_COLLAGE_ARRAY_TALKBACK[1];
            array = new String[intArray.length];

            for(int i = 0; i< intArray.length; i++) {
                result.add(mContext.getResources().getString(intArray[i]));
            }

            array[0] = result.get(0) + ", 1";
            array[1] = result.get(1) + ", 1";
            array[2] = result.get(2) + ", 2";
            array[3] = result.get(3) + ", 2";
            array[4] = result.get(4) + ", 3";
            array[5] = result.get(5) + ", 3";
            return array;
        } else if (size == 3) {
            intArray = VECollageConstant.DEFAULT_GRID_COLLAGE_ARRAY_TALKBACK[2];
            array = new String[intArray.length];

            for(int i = 0; i< intArray.length; i++) {
                result.add(mContext.getResources().getString(intArray[i]));
            }

            array[0] = result.get(0) + ", 1";
            array[1] = result.get(1) + ", 1";
            array[2] = result.get(2) + ", 1";
            array[3] = result.get(3) + ", 1";
            array[4] = result.get(4) + ", 2";
            array[5] = result.get(5) + ", 2";
            array[6] = result.get(6) + ", 2";
            array[7] = result.get(7) + ", 2";
            array[8] = result.get(8) + ", 1";
            array[9] = result.get(9) + ", 1";
            array[10] = result.get(10) + ", 2";
            array[11] = result.get(11) + ", 2";
            return array;
        } else if (size == 4) {
            intArray = VECollageConstant.DEFAULT_GRID_COLLAGE_ARRAY_TALKBACK[3];
            array = new String[intArray.length];

            for(int i = 0; i< intArray.length; i++) {
                result.add(mContext.getResources().getString(intArray[i]));
            }

            // Each entry gets a fixed number after a comma, chosen by index. For example, index 3
            // here becomes the string at index 3 followed by ", 3".
            array[0] = result.get(0) + ", 1";
            array[1] = result.get(1) + ", 2";
            array[2] = result.get(2) + ", 1";
            array[3] = result.get(3) + ", 3";
            array[4] = result.get(4) + ", 2";
            array[5] = result.get(5) + ", 4";
            array[6] = result.get(6) + ", 5";
            array[7] = result.get(7) + ", 6";
            array[8] = result.get(8) + ", 7";
            return array;
        } else if (size == 5) {
            intArray = VECollageConstant.DEFAULT_GRID_COLLAGE_ARRAY_TALKBACK[4];
            array = new String[intArray.length];

            for(int i = 0; i< intArray.length; i++) {
                result.add(mContext.getResources().getString(intArray[i]));
            }

            // For size 5, the first two entries carry no number.
            array[0] = result.get(0);
            array[1] = result.get(1);
            array[2] = result.get(2) + ", 1";
            array[3] = result.get(3) + ", 1";
            array[4] = result.get(4) + ", 2";
            array[5] = result.get(5) + ", 2";
            array[6] = result.get(6) + ", 3";
            array[7] = result.get(7) + ", 4";
            array[8] = result.get(8) + ", 3";
            array[9] = result.get(9) + ", 4";

            return array;
        } else if (size == 6) {
            intArray = VECollageConstant.DEFAULT_GRID_COLLAGE_ARRAY_TALKBACK[5];
            array = new String[intArray.length];

            for(int i = 0; i< intArray.length; i++) {
                result.add(mContext.getResources().getString(intArray[i]));
            }

            array[0] = result.get(0);
            array[1] = result.get(1) + ", 1";
            array[2] = result.get(2) + ", 2";
            array[3] = result.get(3) + ", 3";
            array[4] = result.get(4) + ", 1";
            array[5] = result.get(5) + ", 2";
            array[6] = result.get(6) + ", 4";
            array[7] = result.get(7) + ", 3";
            array[8] = result.get(8) + ", 4";
            array[9] = result.get(9) + ", 5";
            array[10] = result.get(10) + ", 1";
            array[11] = result.get(11) + ", 2";
            return array;
        } else if (size == 7) {
            intArray = VECollageConstant.DEFAULT_GRID_COLLAGE_ARRAY_TALKBACK[6];
            array = new String[intArray.length];

            for(int i = 0; i< intArray.length; i++) {
                result.add(mContext.getResources().getString(intArray[i]));
            }

            array[0] = result.get(0) + ", 1";
            array[1] = result.get(1) + ", 1";
            array[2] = result.get(2) + ", 2";
            // Indices 3 and 5 keep the plain string without a number.
            array[3] = result.get(3);
            array[4] = result.get(4) + ", 2";
            array[5] = result.get(5);
            array[6] = result.get(6) + ", 1";

            array[7] = result.get(7) + ", 2";
            array[8] = result.get(8) + ", 3";
            array[9] = result.get(9) + ", 4";
            array[10] = result.get(10) + ", 5";
            array[11] = result.get(11) + ", 6";
            return array;
        } else if (size == 8) {
            intArray = VECollageConstant.DEFAULT_GRID_COLLAGE_ARRAY_TALKBACK[7];
            array = new String[intArray.length];

            for(int i = 0; i< intArray.length; i++) {
                result.add(mContext.getResources().getString(intArray[i]));
            }

            array[0] = result.get(0) + ", 1";
            array[1] = result.get(1) + ", 1";
            array[2] = result.get(2) + ", 2";
            array[3] = result.get(3) + ", 2";
            array[4] = result.get(4) + ", 1";
            array[5] = result.get(5) + ", 2";
            array[6] = result.get(6) + ", 3";
            array[7] = result.get(7) + ", 4";
            array[8] = result.get(8) + ", 5";
            return array;
        } else {
            // Fallback row for any size outside 1 to 8, including 0. Its first three entries keep
            // the plain string.
            intArray = VECollageConstant.DEFAULT_GRID_COLLAGE_ARRAY_TALKBACK[8];
            array = new String[intArray.length];

            for(int i = 0; i< intArray.length; i++) {
                result.add(mContext.getResources().getString(intArray[i]));
            }

            array[0] = result.get(0);
            array[1] = result.get(1);
            array[2] = result.get(2);
            array[3] = result.get(3) + ", 1";
            array[4] = result.get(4) + ", 2";
            array[5] = result.get(5) + ", 3";
            array[6] = result.get(6) + ", 4";
            array[7] = result.get(7) + ", 5";
            array[8] = result.get(8) + ", 6";
            return array;
        }
    }
}
