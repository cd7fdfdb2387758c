package com.lanlaza.nexeditorsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the codec capability check. There is no hardware codec here: UHD is reported as
 * not supported (0), on the main looper.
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
