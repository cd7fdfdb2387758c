/*
 * RelativeLayout whose measurement ignores the height constraint from the parent; the constructors
 * only forward to the platform ones so the view can be created in code or inflated from XML with
 * style attributes.
 */
package com.lge.videostudio.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VECollageRectRelativeLayout extends RelativeLayout {

    public VECollageRectRelativeLayout(Context context) {
        super(context);
    }

    public VECollageRectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VECollageRectRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VECollageRectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // keeps the layout square: height is measured with the width spec
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, an EXACTLY 500px width spec makes the height exactly 500px as well,
        // whatever height limit the parent gave.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
