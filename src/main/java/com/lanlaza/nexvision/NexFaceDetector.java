/*
 * Wraps a native face detector: the constructor initializes it, each detect overload passes a
 * YUV420 buffer with its size or a Bitmap to native code and wraps the returned array as a list,
 * switchDetector forwards a type code, and release, also reached from finalize, deinitializes it.
 */
package com.lanlaza.nexvision;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class NexFaceDetector {

    public final static int NEX_FACE_DETECTOR_FRONT = 0;
    public final static int NEX_FACE_DETECTOR_FRONT_LEFT_RIGHT = 1;
    public final static int NEX_FACE_DETECTOR_ALL = 2;

    private static final String TAG = "NexFaceDetector";

    private long mJNIFaceDetectorContext;

    static {
        // A load failure is only logged, so the class still loads but any later native call throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("NexVision_JNI");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "library not found");
        }
    }

    public NexFaceDetector() {
        jniInit();
    }

    public List<NexVisionResult> detect(byte[] yuv420, int w, int h) {
        // Arrays.asList gives a fixed-size list backed by the returned array, so add or remove on
        // it throws UnsupportedOperationException.
        return Arrays.asList(jniYUV420Detect(yuv420, w, h));
    }

    public List<NexVisionResult> detect(Bitmap image) {
        return Arrays.asList(jniBitmapDetect(image));
    }

    public int switchDetector(int type) {
        return jniSwitchDet(type);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    public void release() {
        jniDeInit();
    }


    private synchronized native int jniInit();

    private synchronized native NexVisionResult[] jniYUV420Detect(byte[] yuv420, int w, int h);

    private synchronized native NexVisionResult[] jniBitmapDetect(Bitmap image);

    private synchronized native int jniSwitchDet(int type);

    private synchronized native int jniDeInit();
}
