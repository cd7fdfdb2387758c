package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * Stand-in for the engine's preview view: a plain TextureView. The engine stand-in reports a
 * surface change once the view is attached to a window; no frames are drawn into it.
 */
public class nexEngineView extends TextureView implements TextureView.SurfaceTextureListener {

    public nexEngineView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /** Hides the view's content (black) or shows it again. */
    public void setBlackOut(boolean blackOut) {
        setAlpha(blackOut ? 0f : 1f);
    }

    /** The stand-in's surface is there while the view is attached (nothing draws into it). */
    @Override
    public boolean isAvailable() {
        return isAttachedToWindow();
    }

    /**
     * A capture of the preview: a plain black frame of the view's measured size, as the stand-in
     * draws no frames (null while the view has no size).
     */
    @Override
    public Bitmap getBitmap() {
        if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        return frame;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
