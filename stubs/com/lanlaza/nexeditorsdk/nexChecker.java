package com.lanlaza.nexeditorsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the codec capability check, answered on the main looper. There is no hardware codec
 * to ask: it answers 0, which its caller takes as a passed check and goes on making the engine.
 */
public class nexChecker {
    public interface nexCheckerListener {
        void onCheckerCapsResult(int supported);
    }

    public static void checkUHD(final nexCheckerListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onCheckerCapsResult(0));
        }
    }
}
