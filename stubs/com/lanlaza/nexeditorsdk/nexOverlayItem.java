package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanlaza.kminternal.nexvideoeditor.LayerRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an overlay placed on the project: image, time span, position, scale, rotation and
 * animations are kept; hit tests use the image's bitmap size. onRender draws the bitmap through
 * the LayerRenderer (collage preview); overlays are not rendered into exported video.
 */
public class nexOverlayItem {
    private static final float MAX_SCALE = 4.0f;
    private static int sNextId = 1;

    private final int mId;
    private final nexOverlayImage mImage;
    private final int mStartTime;
    private final int mEndTime;
    /** Position: relative (0..1) when mRelative, else pixels. */
    private float mX;
    private float mY;
    private final boolean mRelative;
    private int mRotate;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private boolean mShowOutline;
    private final int mZOrder;
    private final List<nexAnimate> mAnimates = new ArrayList<>();

    /** Where a touch hit an overlay: filled by isPointInOverlayItem. */
    public static class HitPoint {
        public int mTime;
        public float mViewX;
        public float mViewY;
        public float mViewWidth;
        public float mViewHeight;
        public int mRotate;
        int mId;
        int mHitInPosition;
        int mCenterX;
        int mCenterY;

        public int getID() {
            return mId;
        }

        public int getHitInPosition() {
            return mHitInPosition;
        }

        public int getCenterX() {
            return mCenterX;
        }

        public int getCenterY() {
            return mCenterY;
        }
    }

    public nexOverlayItem(nexOverlayImage image, int x, int y, int startTime, int endTime) {
        this(image, false, x, y, startTime, endTime);
    }

    public nexOverlayItem(nexOverlayImage image, int anchor, boolean relative, float x, float y, int startTime, int endTime) {
        this(image, relative, x, y, startTime, endTime);
    }

    private nexOverlayItem(nexOverlayImage image, boolean relative, float x, float y, int startTime, int endTime) {
        mId = sNextId++;
        mZOrder = mId;
        mImage = image;
        mRelative = relative;
        mX = x;
        mY = y;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public static void setOutLine() {
    }

    public static void setOutLineIcon(Context context, int position, int resId) {
    }

    public int getId() { return mId; }

    public nexOverlayImage getOverlayImage() { return mImage; }

    public int getStartTime() { return mStartTime; }

    public int getEndTime() { return mEndTime; }

    public float getPositionX() { return mX; }

    public float getPositionY() { return mY; }

    public int getRotate() { return mRotate; }

    public void setRotate(int degree) { mRotate = degree; }

    public float getScaledX() { return mScaleX; }

    public void setScale(float sx, float sy) {
        mScaleX = sx;
        mScaleY = sy;
    }

    public float maxScale() { return MAX_SCALE; }

    /** Moves by dx, dy (relative units for a relatively placed item). */
    public void movePosition(float dx, float dy) {
        mX += dx;
        mY += dy;
    }

    public void showOutline(boolean show) { mShowOutline = show; }

    public int getZOrder() { return mZOrder; }

    public void addAnimate(nexAnimate animate) {
        if (animate != null) {
            mAnimates.add(animate);
        }
    }

    /**
     * True when the view point of pos lies in the item's (unrotated) scaled bitmap box; then pos
     * gets this item's id, its centre in view pixels and the corner hit (1 left-top, 2 right-top,
     * 4 right-bottom, 0 inside).
     */
    public boolean isPointInOverlayItem(HitPoint pos) {
        Bitmap b = mImage == null ? null : mImage.bitmap();
        float cx = mRelative ? mX * pos.mViewWidth : mX;
        float cy = mRelative ? mY * pos.mViewHeight : mY;
        float hw = (b == null ? 0 : b.getWidth()) * mScaleX / 2f;
        float hh = (b == null ? 0 : b.getHeight()) * mScaleY / 2f;
        if (pos.mViewX < cx - hw || pos.mViewX > cx + hw || pos.mViewY < cy - hh || pos.mViewY > cy + hh) {
            return false;
        }
        pos.mId = mId;
        pos.mCenterX = (int) cx;
        pos.mCenterY = (int) cy;
        float corner = Math.min(hw, hh) / 3f;
        boolean left = pos.mViewX < cx - hw + corner;
        boolean right = pos.mViewX > cx + hw - corner;
        boolean top = pos.mViewY < cy - hh + corner;
        boolean bottom = pos.mViewY > cy + hh - corner;
        pos.mHitInPosition = left && top ? 1 : right && top ? 2 : right && bottom ? 4 : 0;
        return true;
    }

    public void onRenderAwake(LayerRenderer renderer) {
    }

    /** Draws the bitmap centred at the item's position, scaled and rotated. */
    public void onRender(LayerRenderer renderer) {
        Bitmap b = mImage == null ? null : mImage.bitmap();
        if (b == null) {
            return;
        }
        float cx = mRelative ? mX * renderer.getOutputWidth() : mX;
        float cy = mRelative ? mY * renderer.getOutputHeight() : mY;
        renderer.i();
        renderer.a(cx, cy);
        renderer.b((float) mRotate, 0f, 0f, 1f);
        renderer.b(mScaleX, mScaleY);
        renderer.a(b, 0f, 0f);
        renderer.j();
    }

    public void onRenderAsleep(LayerRenderer renderer) {
    }
}
