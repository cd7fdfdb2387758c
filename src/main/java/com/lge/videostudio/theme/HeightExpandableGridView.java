package com.lge.videostudio.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * When expanded, this GridView measures every row rather than fitting the parent's height.
 */
public class HeightExpandableGridView extends GridView {

    boolean expanded = false;

    public HeightExpandableGridView(Context context) {
        super(context);
    }

    public HeightExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The flag is only read here, so setExpanded takes effect on the next measure pass.
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // But do not use the highest 2 bits of this integer; those are
            // reserved for the MeasureSpec mode.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Stores the full measured height in the layout params so later layout passes keep it.
            params.height = getMeasuredHeight();
        }

        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
