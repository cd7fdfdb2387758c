package com.lanlaza.nexvision;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device-side native object tracker (library NexVision_JNI): it keeps the
 * regions it is started with, up to the count given at init, and reports them unmoved.
 */
@Implements(NexObjectTracker.class)
public class ShadowNexObjectTracker {
    private int maxRois;
    private NexVisionResult[] rois = new NexVisionResult[0];

    @Implementation
    protected int jniNexOTInit(int numROIs) {
        maxRois = numROIs;
        return 0;
    }

    @Implementation
    protected int jniNexOTStart(byte[] yuv420, int w, int h, NexVisionResult[] faces) {
        int n = faces == null ? 0 : Math.min(faces.length, maxRois);
        rois = new NexVisionResult[n];
        if (n > 0) System.arraycopy(faces, 0, rois, 0, n);
        return 0;
    }

    @Implementation
    protected int jniNexOTUpdate(byte[] yuv420) {
        return 0;
    }

    @Implementation
    protected NexVisionResult[] jniNexOTGetROI() {
        return rois.clone();
    }

    @Implementation
    protected int jniNexOTDeInit() {
        rois = new NexVisionResult[0];
        return 0;
    }
}
