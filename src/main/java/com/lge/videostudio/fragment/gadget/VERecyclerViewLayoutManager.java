/*
 * A LinearLayoutManager that, whenever a child view asks for focus, first scrolls the list so that
 * child's item is shown and then lets the default focus handling run; the constructors only pass
 * their arguments to the parent.
 */
package com.lge.videostudio.fragment.gadget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class VERecyclerViewLayoutManager extends LinearLayoutManager {
    public VERecyclerViewLayoutManager(Context context) {
        super(context);
    }

    public VERecyclerViewLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public VERecyclerViewLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        // getPosition gives the child's adapter position, so the scroll targets the item and not
        // its index among the attached views.
        final int itemPosition = getPosition(child);
        scrollToPosition(itemPosition);
        return super.onRequestChildFocus(parent, state, child, focused);
    }
}
