/*
 * Linear layout manager for the filter list that scrolls a child into view whenever it requests
 * focus, and otherwise behaves like LinearLayoutManager.
 */
package com.lge.videostudio.collage.filter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class VECollageFilterLayoutManager extends LinearLayoutManager {
    public VECollageFilterLayoutManager(Context context) {
        super(context);
    }

    public VECollageFilterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public VECollageFilterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        // Scrolling to the child's adapter position before the default handling keeps a focused
        // item visible, such as one reached by key navigation.
        scrollToPosition(getPosition(child));
        return super.onRequestChildFocus(parent, state, child, focused);
    }
}
