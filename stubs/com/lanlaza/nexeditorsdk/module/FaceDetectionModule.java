package com.lanlaza.nexeditorsdk.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Stand-in for the engine's interface of an external face detection module. The app registers
 * such a class (public, with a no-argument constructor) through
 * nexApplicationConfig.getExternalModuleManager().registerModule; the engine makes one for the
 * uuid it is given in nexEngine.setFaceModule and asks it for the faces in frames.
 */
public interface FaceDetectionModule {
    String uuid();

    /** False when the module can't work here (e.g. its detector is missing). */
    boolean init(Context context);

    /** Faces in the frame as fractions (0..1) of its width and height; empty when none. */
    RectF[] detectFaces(Bitmap frame);

    void release();
}
