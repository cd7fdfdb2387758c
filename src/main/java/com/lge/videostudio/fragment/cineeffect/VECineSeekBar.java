/*
 * SeekBar whose measured width is taken from a dimension resource instead of the parent's width.
 * In landscape the width is capped at 75% of the screen width reported for the cine screen, when
 * that width is known. The parent's width mode and the height spec are passed on unchanged.
 */
package com.lge.videostudio.fragment.cineeffect;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VEUtils;

public class VECineSeekBar extends SeekBar {

    public VECineSeekBar(Context context) {
        super(context);
    }

    public VECineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VECineSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VECineSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected synchronized void onMeasure(int widthSpec, int heightSpec) {
        int desiredWidth = getResources().getDimensionPixelSize(R.dimen.cine_vignette_seekbar_length);

        int widthMode = MeasureSpec.getMode(widthSpec);

        int width = desiredWidth;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The context must be an Activity for this cast; e.g. a 1000 px screen width gives a
            // cap of 750 px.
            int maxWidth = (int) (VEUtils.getScreenWidthForCine((Activity) getContext()) * 0.750);

            // A non-positive cap is ignored, keeping the resource width.
            if (width > maxWidth && maxWidth > 0) {
                width = maxWidth;
                MeasureSpec.makeMeasureSpec(width, widthMode);
            } else {
                MeasureSpec.makeMeasureSpec(width, widthMode);
            }
        } else {
            MeasureSpec.makeMeasureSpec(width, widthMode);
        }

        // The chosen width is paired with the parent's original mode, so an 900 px resource width
        // on a 1000 px landscape screen is measured at 750 px.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, widthMode), heightSpec);
    }
}
