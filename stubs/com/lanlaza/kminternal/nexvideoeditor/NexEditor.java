package com.lanlaza.kminternal.nexvideoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;

import com.lanlaza.nexeditorsdk.nexColorEffect;

/**
 * Stand-in for the engine's editor as the collage view uses it: a layer of the size set by
 * a(width, height, mode), a background clip (a solid colour or an image file), and a layer render
 * callback. Each refresh draws the background and then runs the callback with a
 * {@link LayerRenderer} on that layer bitmap; capture hands out a copy of it, and the frame is
 * also posted to the output Surface when one can be drawn on. No video is decoded or played.
 * decodeCubeLut reads .cube text; the other LUT format is not known here and gives null.
 */
public class NexEditor {

    public enum FastPreviewOption {
        normal
    }

    public enum ErrorCode {
        INVALID_STATE(2);

        private final int mValue;

        ErrorCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /** Layer render callback. */
    public interface c {
        void a(LayerRenderer layerRenderer);
    }

    /** Capture result. */
    public interface e {
        void a(Bitmap bitmap);

        void a(ErrorCode errorCode);
    }

    private static int sLayerWidth = 1280;
    private static int sLayerHeight = 720;

    private c mLayerCallback;
    private NexVisualClip mBackground;
    private Surface mSurface;
    private Bitmap mFrame;
    private int mTime;
    private int mLayerMode;
    private boolean mFlag;

    /** Sets the layer size used by the next renders. */
    public static void a(int width, int height, int mode) {
        sLayerWidth = width;
        sLayerHeight = height;
    }

    /** Layer mode as set by the caller (kept only). */
    public void a(int mode) {
        mLayerMode = mode;
    }

    /** The option switch last set with e(): 1 on, 0 off. */
    public int z() {
        return mFlag ? 1 : 0;
    }

    /** Option switch as set by the caller; z() reads it back. */
    public void e(boolean enable) {
        mFlag = enable;
    }

    public c k() {
        return mLayerCallback;
    }

    public void a(c callback) {
        mLayerCallback = callback;
    }

    public void a(Surface surface) {
        mSurface = surface;
    }

    /** The output surface changed: draws a frame. */
    public void x() {
        render();
    }

    /** Sets the visual clips; the first one is the background. Audio clips are not used. */
    public void b(NexVisualClip[] visualClips, Object[] audioClips, int option) {
        mBackground = visualClips != null && visualClips.length > 0 ? visualClips[0] : null;
    }

    /** Redraws the frame at the given time. */
    public void j(int time) {
        mTime = time;
        render();
    }

    /** Redraws the current frame. */
    public void a(FastPreviewOption option, int param) {
        render();
    }

    /** Captures the current frame. */
    public void a(int flags, e listener) {
        if (mFrame == null) {
            render();
        }
        if (mFrame == null) {
            listener.a(ErrorCode.INVALID_STATE);
        } else {
            listener.a(mFrame.copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    private synchronized void render() {
        if (mFrame == null || mFrame.getWidth() != sLayerWidth || mFrame.getHeight() != sLayerHeight) {
            mFrame = Bitmap.createBitmap(sLayerWidth, sLayerHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(mFrame);
        canvas.drawColor(0xFF000000);
        drawBackground(canvas);
        if (mLayerCallback != null) {
            mLayerCallback.a(new LayerRenderer(mFrame, mTime));
        }
        post();
    }

    private void drawBackground(Canvas canvas) {
        if (mBackground == null || mBackground.mClipPath == null) return;
        String path = mBackground.mClipPath;
        if (path.startsWith("@solid:")) {
            String hex = path.substring(7, Math.min(path.length(), 15));
            try {
                canvas.drawColor((int) Long.parseLong(hex, 16));
            } catch (NumberFormatException e) {
                // not a colour: nothing drawn
            }
            return;
        }
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp != null) {
            canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }

    private void post() {
        if (mSurface == null || !mSurface.isValid()) return;
        try {
            Canvas c = mSurface.lockCanvas(null);
            c.drawBitmap(mFrame, null, new Rect(0, 0, c.getWidth(), c.getHeight()), null);
            mSurface.unlockCanvasAndPost(c);
        } catch (RuntimeException e) {
            // a surface that cannot be drawn on here keeps only the layer bitmap
        }
    }

    /** Format not known to this stand-in. */
    public int[] decodeLGLut(byte[] data, int offset, int length) {
        return null;
    }

    /**
     * Reads a .cube 3D LUT and gives 64x64x64 colours as a 64-wide strip of 4096 rows, bottom row
     * first per blue slice, the layout the LUT bitmaps of the collage library are built from.
     * Null when the data is not a 3D cube.
     */
    public int[] decodeCubeLut(byte[] data, int offset, int length) {
        float[] table = nexColorEffect.parseCube(data, offset, length);
        if (table == null) return null;
        int size = nexColorEffect.cubeSize(table);
        int[] out = new int[64 * 4096];
        for (int b = 0; b < 64; b++) {
            for (int r = 0; r < 64; r++) {
                for (int g = 0; g < 64; g++) {
                    // .cube order: red fastest, then green, then blue
                    int ri = r * (size - 1) / 63, gi = g * (size - 1) / 63, bi = b * (size - 1) / 63;
                    int c = 3 * (ri + gi * size + bi * size * size);
                    int row = 4095 - ((b / 8) * 512 + (b % 8) * 64 + r);
                    out[row * 64 + g] = 0xFF000000 | (clamp(table[c]) << 16) | (clamp(table[c + 1]) << 8) | clamp(table[c + 2]);
                }
            }
        }
        return out;
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v * 255f)));
    }
}
