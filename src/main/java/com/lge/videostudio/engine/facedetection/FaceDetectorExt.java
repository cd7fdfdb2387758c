/*
 * Wraps the vision library's face detector as a face detection module identified by a fixed uuid.
 * init creates the detector once and switches it to its ALL mode; it returns false when the native
 * library can't be linked. detectFaces runs that detector on a bitmap and returns each face box
 * scaled to fractions of the frame's width and height. release frees the detector, after which
 * init can build a new one. Before init succeeds, or after release, detectFaces returns an empty
 * array.
 */
package com.lge.videostudio.engine.facedetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.module.FaceDetectionModule;
import com.lanlaza.nexvision.NexFaceDetector;
import com.lanlaza.nexvision.NexVisionResult;

import java.util.List;

/**
 * The engine's face detection module, registered by VEMainApplication and chosen by the engine
 * through its uuid (LGVideoEditorEngine.setFaceModule). It finds faces with the vision library's
 * detector, in every pose it knows.
 */
public class FaceDetectorExt implements FaceDetectionModule {
    private static final String TAG = "FaceDetectorExt";
    public static final String UUID = "6a460d22-cd87-11e7-abc4-cec278b6b50a";

    private NexFaceDetector mDetector;

    @Override
    public String uuid() {
        return UUID;
    }

    @Override
    public boolean init(Context context) {
        // A repeated init keeps the detector it already has and just reports success.
        if (mDetector == null) {
            try {
                mDetector = new NexFaceDetector();
                mDetector.switchDetector(NexFaceDetector.NEX_FACE_DETECTOR_ALL);
            } catch (UnsatisfiedLinkError e) {
                VLog.e(TAG, "face detector not available");
                // Leaving the field null makes init return false and makes detectFaces fall back
                // to an empty result.
                mDetector = null;
            }
        }
        return mDetector != null;
    }

    @Override
    public RectF[] detectFaces(Bitmap frame) {
        // Returns an empty array, not null; the size checks also keep the divisions below from
        // dividing by zero.
        if (mDetector == null || frame == null || frame.getWidth() == 0 || frame.getHeight() == 0) {
            return new RectF[0];
        }
        float w = frame.getWidth();
        float h = frame.getHeight();
        List<NexVisionResult> results = mDetector.detect(frame);
        RectF[] faces = new RectF[results.size()];
        for (int i = 0; i < faces.length; i++) {
            RectF r = results.get(i).getRect();
            // Pixel edges become fractions of the frame, e.g. left 100 and right 300 on a 400-wide
            // frame give 0.25 and 0.75.
            faces[i] = new RectF(r.left / w, r.top / h, r.right / w, r.bottom / h);
        }
        VLog.d(TAG, "faces : " + faces.length);
        return faces;
    }

    @Override
    public void release() {
        if (mDetector != null) {
            mDetector.release();
            mDetector = null;
        }
    }
}
