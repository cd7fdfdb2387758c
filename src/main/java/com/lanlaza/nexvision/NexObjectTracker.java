/*
 * Wraps a native object tracker sized for numROIs regions: the constructor initializes it,
 * NexOTStart passes a YUV420 frame with its size and face results, NexOTUpdate passes a further
 * frame, NexOTGetROI returns the native region array as a list, and release, also reached from
 * finalize, deinitializes it.
 */
package com.lanlaza.nexvision;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class NexObjectTracker {
    private long mJNIObjectTrackerContext;
    private int mCountTacker;
    private static final String TAG = "NexObjectTracker";

    static {
        try {
            System.loadLibrary("NexVision_JNI");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "library not found");
        }
    }

    public NexObjectTracker(int numROIs) {
        Log.d(TAG, "NexObjectTracker");
        mCountTacker = numROIs;
        jniNexOTInit(mCountTacker);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    public void release() {
        Log.d(TAG, "jniNexOTDeInit");
        jniNexOTDeInit();
    }

    public int NexOTStart(byte[] yuv420, int w, int h, NexVisionResult[] faces) {
        Log.d(TAG, "NexOTStart");
        jniNexOTStart(yuv420, w, h, faces);
        // The native status code is discarded, so this always returns 0 whatever the tracker
        // reported.
        return 0;
    }

    public int NexOTUpdate(byte[] yuv420) {
        Log.d(TAG, "NexOTUpdate");
        jniNexOTUpdate(yuv420);
        return 0;
    }

    public List<NexVisionResult> NexOTGetROI() {
        // As in the face detector, this is a fixed-size list view over the native array, so it
        // cannot grow or shrink.
        return Arrays.asList(jniNexOTGetROI());
    }

    private synchronized native int jniNexOTInit(int numROIs);

    private synchronized native int jniNexOTStart(byte[] yuv420, int w, int h, NexVisionResult[] faces);

    private synchronized native int jniNexOTUpdate(byte[] yuv420);

    private synchronized native NexVisionResult[] jniNexOTGetROI();

    private synchronized native int jniNexOTDeInit();
}
