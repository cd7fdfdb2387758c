package com.lanlaza.kminternal.nexvideoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.ArrayDeque;

/**
 * Stand-in for the engine's layer renderer, the drawing interface handed to layer callbacks.
 * It draws with android.graphics into the layer bitmap of {@link NexEditor}: a transform stack
 * (save/restore, translate, scale, z rotation), alpha, a colour matrix, bitmaps and filled rects,
 * and a mask target that clips the following drawing. A LUT bitmap is accepted but not applied.
 */
public class LayerRenderer {

    /** Where drawing goes: the picture, or the mask that clips it. */
    public enum RenderTarget {
        Normal, Mask
    }

    private static class State {
        final Matrix matrix;
        final float alpha;
        final ColorMatrix colorMatrix;

        State(Matrix matrix, float alpha, ColorMatrix colorMatrix) {
            this.matrix = new Matrix(matrix);
            this.alpha = alpha;
            this.colorMatrix = colorMatrix;
        }
    }

    private final Canvas mCanvas;
    private final int mWidth;
    private final int mHeight;
    private final int mTime;
    private Bitmap mMask;
    private Canvas mMaskCanvas;
    private RenderTarget mTarget = RenderTarget.Normal;
    private int mMaskLayer = -1;
    private Matrix mMatrix = new Matrix();
    private float mAlpha = 1f;
    private ColorMatrix mColorMatrix;
    private Bitmap mLut;
    private final ArrayDeque<State> mStack = new ArrayDeque<State>();

    LayerRenderer(Bitmap output, int time) {
        mCanvas = new Canvas(output);
        mWidth = output.getWidth();
        mHeight = output.getHeight();
        mTime = time;
    }

    /** The time being rendered, in ms. */
    public int getCurrentTime() {
        return mTime;
    }

    /** Layer width in pixels (for overlay items placed relative to the layer). */
    public int getOutputWidth() {
        return mWidth;
    }

    /** Layer height in pixels. */
    public int getOutputHeight() {
        return mHeight;
    }

    /** Saves transform, alpha and colour matrix. */
    public void i() {
        mStack.push(new State(mMatrix, mAlpha, mColorMatrix));
    }

    /** Restores what the matching i() saved. */
    public void j() {
        if (!mStack.isEmpty()) {
            State s = mStack.pop();
            mMatrix = s.matrix;
            mAlpha = s.alpha;
            mColorMatrix = s.colorMatrix;
        }
    }

    public void a(float dx, float dy) {
        mMatrix.preTranslate(dx, dy);
    }

    public void b(float sx, float sy) {
        mMatrix.preScale(sx, sy);
    }

    /** Rotation by degrees about the axis (x, y, z); only the z part can be shown in 2D. */
    public void b(float degrees, float x, float y, float z) {
        if (z != 0f) {
            mMatrix.preRotate(z > 0 ? degrees : -degrees);
        }
    }

    /** Alpha 0..1 for the following drawing. */
    public void a(float alpha) {
        mAlpha = Math.max(0f, Math.min(1f, alpha));
    }

    /** Colour matrix for the following bitmaps; null for none. */
    public void a(ColorMatrix colorMatrix) {
        mColorMatrix = colorMatrix;
    }

    /** LUT for the following bitmaps; kept, not applied (the renderer is not rebuilt). */
    public void a(Bitmap lut) {
        mLut = lut;
    }

    /** Starts a new, empty mask. */
    public void h() {
        if (mMask == null) {
            mMask = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mMaskCanvas = new Canvas(mMask);
        }
        mMask.eraseColor(0);
    }

    public void a(RenderTarget target) {
        if (target == RenderTarget.Mask && mMask == null) {
            h();
        }
        mTarget = target;
    }

    /** Turns clipping by the mask on or off for drawing to the picture. */
    public void a(boolean useMask) {
        setMask(useMask);
    }

    /** Same switch as a(boolean): the callers turn the mask on with a(true) and off with b(false). */
    public void b(boolean useMask) {
        setMask(useMask);
    }

    /** Draws a bitmap centred on (cx, cy). */
    public void a(Bitmap bitmap, float cx, float cy) {
        a(bitmap, cx, cy, 0);
    }

    /** Draws a bitmap centred on (cx, cy); flipMode 0x1 flips vertically, 0x2 horizontally. */
    public void a(Bitmap bitmap, float cx, float cy, int flipMode) {
        if (bitmap == null) return;
        Matrix m = new Matrix(mMatrix);
        m.preScale((flipMode & 0x2) != 0 ? -1f : 1f, (flipMode & 0x1) != 0 ? -1f : 1f, cx, cy);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        drawBitmap(bitmap, m, new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2));
    }

    /** Draws a bitmap stretched into the rect. */
    public void a(Bitmap bitmap, float left, float top, float right, float bottom) {
        if (bitmap == null) return;
        drawBitmap(bitmap, mMatrix, new RectF(left, top, right, bottom));
    }

    /** Fills the rect with an ARGB colour. */
    public void a(int color, float left, float top, float right, float bottom) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setAlpha((int) (Color.alpha(color) * mAlpha));
        Canvas c = target();
        c.save();
        c.concat(mMatrix);
        c.drawRect(left, top, right, bottom, p);
        c.restore();
    }

    private void drawBitmap(Bitmap bitmap, Matrix matrix, RectF dest) {
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        p.setAlpha((int) (255 * mAlpha));
        if (mColorMatrix != null && mTarget == RenderTarget.Normal) {
            p.setColorFilter(new ColorMatrixColorFilter(mColorMatrix));
        }
        Canvas c = target();
        c.save();
        c.concat(matrix);
        c.drawBitmap(bitmap, null, dest, p);
        c.restore();
    }

    private Canvas target() {
        return mTarget == RenderTarget.Mask ? mMaskCanvas : mCanvas;
    }

    private void setMask(boolean on) {
        if (on && mMaskLayer < 0 && mMask != null) {
            mMaskLayer = mCanvas.saveLayer(null, null);
        } else if (!on && mMaskLayer >= 0) {
            Paint p = new Paint();
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            mCanvas.drawBitmap(mMask, 0, 0, p);
            mCanvas.restoreToCount(mMaskLayer);
            mMaskLayer = -1;
        }
    }
}
