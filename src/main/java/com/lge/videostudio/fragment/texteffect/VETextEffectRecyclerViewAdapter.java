/*
 * Binds each VETextEffectItem to a recycler_list_item view. The item type decides whether the name
 * appears in its paired font and which rounded background the icon gets. The position is compared
 * with the current index to decide the selection highlight, and in delete mode a delete button
 * appears only on NEW-type items. Clicks are forwarded as AdapterView.OnItemClickListener calls
 * with a null parent and the bound position. The setters only store values, and views reflect them
 * the next time a holder is bound.
 */
package com.lge.videostudio.fragment.texteffect;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.fragment.gadget.VERecyclerViewHolder;
import com.lanlaza.nexeditorsdk.nexFont;

import java.util.ArrayList;

public class VETextEffectRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list itself is kept, so item count and contents always follow changes the
     * caller makes to it.
     */
    private ArrayList<VETextEffectItem> mList;
    private Context mContext;

    private AdapterView.OnItemClickListener mItemClickListener;
    private AdapterView.OnItemClickListener mDeleteItemClickListener;

    /**
     * A list position, not an effect id; the constructor argument is named currentFontType.
     */
    private int mCurrentTextEffect;

    private boolean mIsDeleteMode = false;

    public VETextEffectRecyclerViewAdapter(Context context, ArrayList<VETextEffectItem> list, int currentFontType) {
        this.mContext = context;
        this.mList = list;
        this.mCurrentTextEffect = currentFontType;
    }

    @Override
    public VERecyclerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_list_item,parent, false);
        return new VERecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final VETextEffectItem listItem = mList.get(position);

        // NEW-type items show no name; every other type shows it centered in its paired font.
        if(listItem.getTextEffectType() == VETextEffectItem.TEXTEFFECT_RECOMMENDED_NEW) {
            ((VERecyclerViewHolder) holder).mItemName.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams params
                    = (RelativeLayout.LayoutParams) ((VERecyclerViewHolder) holder).mItemName.getLayoutParams();
            // Holders are reused, so bottom alignment is removed and centering added on every bind
            // rather than assumed.
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((VERecyclerViewHolder) holder).mItemName.setLayoutParams(params);
            ((VERecyclerViewHolder) holder).mItemName.setText(listItem.getTextEffectName());

            Typeface typeface;
            typeface = nexFont.getTypeface(mContext, listItem.getPairFontID());
            // Falls back to the default typeface when none is returned for the paired font id.
            if(typeface == null) {
                typeface = Typeface.DEFAULT;
            }
            ((VERecyclerViewHolder) holder).mItemName.setTypeface(typeface);
            ((VERecyclerViewHolder) holder).mItemName.setVisibility(View.VISIBLE);
        }

        // Selection is decided by position alone, so it follows the index passed to
        // setCurrentTextEffect.
        if (mCurrentTextEffect == position) {
            ((VERecyclerViewHolder) holder).mSelectedRect.setVisibility(View.VISIBLE);
            ((VERecyclerViewHolder) holder).mItemName.setSelected(true);
        } else {
            ((VERecyclerViewHolder) holder).mSelectedRect.setVisibility(View.INVISIBLE);
            ((VERecyclerViewHolder) holder).mItemName.setSelected(false);
        }

        ((VERecyclerViewHolder) holder).mItemIcon.setImageDrawable(new BitmapDrawable(mContext.getResources(),listItem.getTextEffectIcon()));
        // Only the HOT type gets the text background; every other type, NEW included, gets the
        // other one.
        if(listItem.getTextEffectType() == VETextEffectItem.TEXTEFFECT_RECOMMENDED_HOT) {
            ((VERecyclerViewHolder) holder).mItemIcon.setBackground(mContext.getDrawable(R.drawable.background_rounding_text));
        } else {
            ((VERecyclerViewHolder) holder).mItemIcon.setBackground(mContext.getDrawable(R.drawable.background_rounding_cine));
        }
        ((VERecyclerViewHolder) holder).mItemIcon.setClipToOutline(true);

        //register OnClickListener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemClickListener != null) {
                    // Reports the position captured when this holder was bound.
                    mItemClickListener.onItemClick(null, holder.itemView, position, 0);
                }
            }
        });

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    ((VERecyclerViewHolder) holder).mEffectFocusEdge.setVisibility(View.VISIBLE);
                }else{
                    ((VERecyclerViewHolder) holder).mEffectFocusEdge.setVisibility(View.GONE);
                }
            }
        });

        // Outside delete mode, or for non-NEW items, the button is hidden so that a reused holder
        // does not keep one from an earlier bind.
        if(mIsDeleteMode && listItem.getTextEffectType() == VETextEffectItem.TEXTEFFECT_RECOMMENDED_NEW) {
            ((VERecyclerViewHolder) holder).mDeleteButton.setVisibility(View.VISIBLE);
            ((VERecyclerViewHolder) holder).mDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mDeleteItemClickListener != null) {
                        // An IndexOutOfBoundsException thrown by the listener is caught, and the
                        // click is then ignored.
                        try {
                            mDeleteItemClickListener.onItemClick(null, holder.itemView, position, 0);
                        } catch (IndexOutOfBoundsException IOobe) {
                            return;
                        }
                    }
                }
            });
        } else {
            ((VERecyclerViewHolder) holder).mDeleteButton.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Read live from the shared list on each call.
        return mList.size();
    }

    /**
     * Visible buttons change only when holders are bound again.
     */
    public void setDeleteMode(boolean isDeleteMode) {
        this.mIsDeleteMode = isDeleteMode;
    }

    public boolean isDeleteMode() {
        return this.mIsDeleteMode;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setOnDeleteItemClickListener(AdapterView.OnItemClickListener deleteItemClickListener) {
        this.mDeleteItemClickListener = deleteItemClickListener;
    }

    /**
     * The highlight moves only when the affected holders are bound again.
     */
    public void setCurrentTextEffect(int effectIdx) {
        this.mCurrentTextEffect = effectIdx;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items shift.
        return position;
    }
}
