/*
 * Relative layout that tells its hosting Context whenever its size changes. Every constructor
 * casts the Context to onThemePreviewLayoutListener, so the layout must be created with a Context
 * that implements it, or construction throws ClassCastException. onSizeChanged forwards each size
 * change to that listener after the base class has recorded the new size.
 */
package com.lge.videostudio.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Custom Layout for theme preview
 */
public class ThemePreviewRelativeLayout extends RelativeLayout {
    private onThemePreviewLayoutListener mCallback;
    public ThemePreviewRelativeLayout(Context context) {
        super(context);
        mCallback = (onThemePreviewLayoutListener) context;
    }

    public ThemePreviewRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCallback = (onThemePreviewLayoutListener) context;
    }

    public ThemePreviewRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCallback = (onThemePreviewLayoutListener) context;
    }

    public ThemePreviewRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mCallback = (onThemePreviewLayoutListener) context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCallback.onSizeChanged();
    }

    /**
     * Implemented by the Context that creates the layout; the callback carries no arguments, so
     * the listener must read the new size from the view itself.
     */
    public interface onThemePreviewLayoutListener{
        public void onSizeChanged();
    }
}
