/*
 * Renders a text string into a bitmap that the editing SDK uses as an overlay image. The SDK calls
 * makeBitmap, which lays the text out once in calcDimensions and then draws it. calcDimensions
 * builds its paint through getPaint, pads the layout on every side by getShadowPadding so the
 * shadow is not clipped, and caches the layout and the padded size for later calls. makeTextBitmap
 * scales the canvas by mActualScale and draws the cached layout, so the returned bitmap is the
 * padded size times that scale. isAniMate reports a static overlay, and getBitmapID identifies the
 * overlay by its hashCode.
 */
package com.lge.videostudio.midlayer.lgvideoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexOverlayImage;

/**
 * LG Video Editor Text Overlay
 *
 */
public class LGVideoEditorTextOverlay implements com.lanlaza.nexeditorsdk.nexOverlayImage.runTimeMakeBitMap {

    static final String TAG = "LGVideoEditorTextOverlay";
    // ===========================================================
    // Fields
    // ===========================================================
    private static boolean sVERBOSE = true;

    private String mText;
    private int mTextSize = 0;
    private int mTextColor = Color.rgb(255, 255, 255);
    private int mOverlayWidth = 1280;

    /**
     * Multiplies both the bitmap size and the canvas, so layout happens at unscaled size and only
     * the output pixel count changes.
     */
    private float mActualScale = 1.0f;
    /**
     * These shadow, glow and outline values feed only getShadowPadding; the paint's shadow layer
     * uses its own literal radius and offsets.
     */
    private float mShadowRadius = 5.0f;
    private float mShadowDx = 3.0f;
    private float mShadowDy = 3.0f;
    private float mGlowRadius = 8.0f;
    private float mOutlineWidth = 1.0f;

    private Typeface mTypeface = null;

    /**
     * Cached layout and padded size, filled once by calcDimensions and reused by each makeBitmap
     * call.
     */
    private transient StaticLayout mTextLayout;
    private transient int mWidth;
    private transient int mHeight;
    private transient boolean mValidDimensions;
    /**
     * Reused across getPaint calls and reset each time; the layout keeps this same paint, so the
     * style changes in makeTextBitmap act on this object.
     */
    private TextPaint cachedTextPaint;

    /**
     * Stores only the text, size, color, wrap width and scale; ctx, height and lines are not used,
     * and with no typeface the paint's default applies.
     */
    public LGVideoEditorTextOverlay(Context ctx, String text, int size, int color, int width, int height, float actualScale, int lines) {
        if(sVERBOSE) VLog.i(TAG, "LGVideoEditorTextOverlay()");
        mText = text;
        mTextSize = size;
        mTextColor = color;
        mOverlayWidth = width;
        mActualScale = actualScale;
    }

    /**
     * Same as the other constructor, but also keeps a typeface for getPaint to apply.
     */
    public LGVideoEditorTextOverlay(Context ctx, String text, int size, int color, int width, int height, float actualScale, int lines, Typeface type) {
        if(sVERBOSE) VLog.i(TAG, "LGVideoEditorTextOverlay()");
        mText = text;
        mTextSize = size;
        mTextColor = color;
        mOverlayWidth = width;
        mActualScale = actualScale;
        mTypeface = type;
    }

    // PUBLIC METHODS
    public boolean isAniMate() {
        if(sVERBOSE) VLog.i(TAG, "isAniMate()");
        return false;
    }

    public int getBitmapID(){
        // The ID is the object's hashCode, which this class does not override, so each instance
        // gets its own ID even when the text is equal; this log runs regardless of sVERBOSE.
        VLog.i(TAG, "getBitmapID():" + hashCode());
        return hashCode();
    }

    public Bitmap makeBitmap(){
        if(sVERBOSE) VLog.i(TAG, "makeBitmap()");
        return makeTextBitmap();
    }

    private Bitmap makeTextBitmap() {
        final int padding;

        calcDimensions();
        padding = getShadowPadding();

        // Example: with mOverlayWidth 1280 the padded width is 1280 + 2*8 = 1296, and at scale 0.5
        // the bitmap is 648 pixels wide; the int cast drops any fraction.
        Bitmap result = Bitmap.createBitmap((int)(mWidth * mActualScale), (int)(mHeight * mActualScale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        canvas.scale(mActualScale, mActualScale);
        // The translate comes after the scale, so the padding is in unscaled units and shrinks
        // along with the text.
        canvas.translate(padding, padding);

        // Drawing switches the layout's paint to plain fill with no mask filter, although the
        // layout was measured with FILL_AND_STROKE.
        TextPaint paint = mTextLayout.getPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setMaskFilter(null);

        mTextLayout.draw(canvas);

        return result;
    }

    private TextPaint getPaint() {
        if (cachedTextPaint==null) {
            cachedTextPaint = new TextPaint();
        } else {
            cachedTextPaint.reset();
        }

        final TextPaint defPaint = cachedTextPaint;
        defPaint.setTextSize(mTextSize);
        defPaint.setAntiAlias(true);
        defPaint.setColor(Color.WHITE);
        defPaint.setStyle(TextPaint.Style.FILL_AND_STROKE);
        // The shadow color is the RGB inverse of mTextColor at alpha 204. For example, white text
        // gives a black shadow and (255,0,0) gives (0,255,255), while the fill color itself stays
        // white.
        int a = 255 - Color.red(mTextColor);
        int b = 255 - Color.green(mTextColor);
        int c = 255 - Color.blue(mTextColor);
        defPaint.setShadowLayer(5, 3, 3, Color.argb(204, a, b, c));

        if(mTypeface != null) {
            defPaint.setTypeface(mTypeface);
            if(sVERBOSE) VLog.i(TAG, "setTypeface()");
        }
        return defPaint;
    }

    /**
     * With the field defaults this is ceil(max(1, max(8, 5 + max(3, 3)))) = 8 pixels on each side.
     */
    private int getShadowPadding() {
        return (int)Math.ceil(Math.max(mOutlineWidth,
                Math.max(mGlowRadius, mShadowRadius + Math.max(Math.abs(mShadowDx), Math.abs(mShadowDy)))));
    }

    private void calcDimensions() {
        // Returns early once the layout exists, so the layout is built at most once per overlay.
        if (mValidDimensions && mTextLayout != null) return;

        TextPaint defPaint = getPaint();
        String textString = mText;
        int wrapWidth = mOverlayWidth;
        int padding;
        padding = getShadowPadding();
        // Spaces become non-breaking spaces so StaticLayout does not wrap at them; mText must be
        // non-null or this call throws.
        String replacedText = textString.replace(" ", "\u00A0");
        // The text is centered, wrapped to mOverlayWidth, limited to three lines, and laid out
        // with font padding included.
        mTextLayout = StaticLayout.Builder.obtain(replacedText, 0, replacedText.length(), defPaint, wrapWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setLineSpacing(0f, 1f)
                .setIncludePad(true)
                .setMaxLines(3)
                .build();
        // Math.max keeps each layout dimension at least 1 before padding is added on both sides.
        mWidth = Math.max(1, mTextLayout.getWidth()) + padding * 2;
        mHeight = Math.max(1, mTextLayout.getHeight()) + padding * 2;
        mValidDimensions = true;
    }
}
