/*
 * A TextView that outlines its text. Each draw paints the text twice: first as a 2-pixel black
 * stroke, then as a fill in the view's own colors on top of it.
 */
package com.lge.videostudio.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * StyledTextView that paints a black outline
 */
public class VEStyleTextView extends TextView {


    public VEStyleTextView(final Context context) {
        super(context);
    }

    public VEStyleTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VEStyleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VEStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // The color list is saved before it is overwritten with black, so the fill pass can
        // restore it.
        final ColorStateList textColor = getTextColors();
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeWidth(2);

        setTextColor(Color.BLACK);

        super.onDraw(canvas);

        // The paint switches back to fill and the saved colors return, so the second pass draws
        // the normal text over the outline.
        getPaint().setStyle(Paint.Style.FILL);
        setTextColor(textColor);
        super.onDraw(canvas);

    }
}
