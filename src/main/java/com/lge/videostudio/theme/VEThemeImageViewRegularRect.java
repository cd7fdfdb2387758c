/*
 * ImageView that measures its height under the same constraint as its width. Passing the width
 * spec for both dimensions means an exact width of 120 px yields a 120 x 120 view, so with an
 * exact width the view comes out square.
 */
package com.lge.videostudio.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VEThemeImageViewRegularRect extends ImageView {
    public VEThemeImageViewRegularRect(Context context) {
        super(context);
    }

    public VEThemeImageViewRegularRect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VEThemeImageViewRegularRect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VEThemeImageViewRegularRect(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
