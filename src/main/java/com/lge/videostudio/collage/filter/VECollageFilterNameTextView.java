/*
 * Text view for filter names that draws each label twice: first a black outline, then the normal
 * colored text on top. The outline width is read from a dimension resource.
 */
package com.lge.videostudio.collage.filter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lge.videostudio.R;

public class VECollageFilterNameTextView extends TextView {
    private float mStrokeWidth;

    public VECollageFilterNameTextView(Context context) {
        super(context);
        init(context);
    }

    public VECollageFilterNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VECollageFilterNameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mStrokeWidth = context.getResources().getDimension(R.dimen.collage_filter_name_stroke);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The current colors are saved because setTextColor below replaces them for the outline
        // pass; without restoring them, the fill pass would also draw in black.
        ColorStateList savedColor = getTextColors();
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeWidth(mStrokeWidth);
        setTextColor(Color.BLACK);
        super.onDraw(canvas);

        // The paint is switched back to FILL so the second pass draws solid glyphs over the
        // stroke.
        getPaint().setStyle(Paint.Style.FILL);
        setTextColor(savedColor);
        super.onDraw(canvas);
    }

}
