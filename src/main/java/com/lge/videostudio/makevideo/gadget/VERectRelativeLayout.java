/*
 * A RelativeLayout whose measured height follows its width constraint, so it comes out square.
 */
package com.lge.videostudio.makevideo.gadget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VERectRelativeLayout extends RelativeLayout {
    public VERectRelativeLayout(Context context) {
        super(context);
    }

    public VERectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VERectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VERectRelativeLayout(Context context,
                              AttributeSet attrs,
                              int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Uses the width spec for both dimensions so the layout stays square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is dropped: given an exact 300px width and any height spec, the layout
        // and its children are measured at 300 by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
