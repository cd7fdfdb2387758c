package com.lanlaza.nexvision;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device-side native face detector (library NexVision_JNI), which cannot run
 * here: the detector starts and switches modes, and finds no faces.
 */
@Implements(NexFaceDetector.class)
public class ShadowNexFaceDetector {
    @Implementation
    protected int jniInit() {
        return 0;
    }

    @Implementation
    protected NexVisionResult[] jniYUV420Detect(byte[] yuv420, int w, int h) {
        return new NexVisionResult[0];
    }

    @Implementation
    protected NexVisionResult[] jniBitmapDetect(Bitmap image) {
        return new NexVisionResult[0];
    }

    @Implementation
    protected int jniSwitchDet(int type) {
        return 0;
    }

    @Implementation
    protected int jniDeInit() {
        return 0;
    }
}
