/*
 * Wraps android.util.Log so every tag starts with "[LGVEInternal]" and every message starts with
 * the caller's file name, line number and method name, read from a stack trace. A system property
 * is read once at class load and can switch off the verbose, debug and info calls, while warning
 * and error calls are always written. The one-argument forms put their argument into the tag and
 * log the fixed text "called".
 */
package com.lge.videostudio.videostudiointernal;

import android.os.SystemProperties;
import android.util.Log;

public class VInternalLog {
    /**
     * Any nonzero value enables logging, and when the property is unset the default of 1 also
     * enables it.
     */
    private static boolean sIsLogEnable = (SystemProperties.getInt("persist.vendor.lge.service.main.enable", 1) != 0);
    private static final String LOG_TAG = "[LGVEInternal]";

    // Stack index of the code that called the log method: 0 is prefix(), 1 is the log method.
    private static final int REAL_METHOD_POS = 2;

    static {
        Log.i(LOG_TAG, "sIsLogEnable : " + sIsLogEnable);
    }

    /**
     * Fixed once the class loads and checked only by the v, d and i methods.
     */
    private static final boolean ENABLE_LOG = sIsLogEnable;

    private static String prefix() {
        // Builds a throwable on every call to read the stack. Index 2 is right only when prefix()
        // is called directly from one of the public log methods, so calling it through another
        // helper would report the wrong frame.
        final StackTraceElement caller = new Throwable().getStackTrace()[REAL_METHOD_POS];
        return "[" + caller.getFileName() + ":" + caller.getLineNumber() + ":" + caller.getMethodName() + "()] ";
    }

    public static void v(String tag, String msg) {
        if (ENABLE_LOG) {
            Log.v(LOG_TAG + tag, prefix() + msg);
        }
    }

    public static void v(String msg) {
        if (ENABLE_LOG) {
            Log.v(LOG_TAG + msg, prefix() + "called");
        }
    }

    public static void d(String tag, String msg) {
        if (ENABLE_LOG) {
            Log.d(LOG_TAG + tag, prefix() + msg);
        }
    }

    public static void d(String msg) {
        if (ENABLE_LOG) {
            Log.d(LOG_TAG + msg, prefix() + "called");
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.d(LOG_TAG + tag, prefix() + msg, tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.i(LOG_TAG + tag, prefix() + msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (ENABLE_LOG) {
            Log.i(LOG_TAG + tag, prefix() + msg);
        }
    }

    public static void i(String msg) {
        if (ENABLE_LOG) {
            Log.i(LOG_TAG + msg, prefix() + "called");
        }
    }

    public static void w(String tag, String msg) {
        // Not gated by ENABLE_LOG, so warnings appear even when the property turns logging off.
        Log.w(LOG_TAG + tag, prefix() + msg);
    }

    public static void w(String tag, String msg, Exception e) {
        Log.w(LOG_TAG + tag, prefix() + msg, e);
    }

    public static void w(String msg) {
        Log.w(LOG_TAG + msg, prefix() + "called");
    }

    public static void e(String tag, String msg) {
        Log.e(LOG_TAG + tag, prefix() + msg);
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(LOG_TAG + tag, prefix() + msg, e);
    }

    public static void ew(String msg) {
        // Logs at error level, with the message used as the tag suffix.
        Log.e(LOG_TAG + msg, prefix() + "called");
    }
}
