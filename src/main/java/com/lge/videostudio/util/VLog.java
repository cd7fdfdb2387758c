/*
 * Wraps android.util.Log with a fixed tag prefix and a caller location. Verbose, debug and info
 * output depends on a system property read once at class load, while warnings and errors are
 * always written.
 */
package com.lge.videostudio.util;

import android.os.SystemProperties;
import android.util.Log;

public class VLog {
    /**
     * Stack index of the real caller: index 0 is prefix(), 1 is the VLog method, 2 is the code
     * that called it.
     */
    private static final int REAL_METHOD_POS = 2;

    private static final String LOG_TAG = "[LGVE]";
    /**
     * Logging is on unless the property is explicitly set to 0, because the default is 1.
     */
    private static boolean sIsLogEnable = SystemProperties.getInt("persist.vendor.lge.service.main.enable", 1) != 0;
    private static final boolean ENABLE_LOG;

    static {
        Log.i(LOG_TAG, "sIsLogEnable : " + sIsLogEnable);
        ENABLE_LOG = sIsLogEnable;
    }

    private static String prefix() {
        // Builds a new Throwable on every logged call to find the caller's file, line and method.
        StackTraceElement elem = new Throwable().getStackTrace()[REAL_METHOD_POS];
        return "[" + elem.getFileName() + ":" + elem.getLineNumber() + ":" + elem.getMethodName() + "()] ";
    }

    public static void v(String tag, String msg) {
        if(ENABLE_LOG)
            Log.v(LOG_TAG+tag, prefix()+msg);
    }

    public static void v(String tag){
        if(ENABLE_LOG)
            Log.v(LOG_TAG+tag, prefix()+"called");
    }

    public static void d(String tag, String msg) {
        if(ENABLE_LOG)
            Log.d(LOG_TAG+tag, prefix()+msg);
    }

    public static void d(String tag){
        if(ENABLE_LOG)
            Log.d(LOG_TAG+tag, prefix()+"called");
    }

    public static void d(String tag, String msg, Throwable ex) {
        if(ENABLE_LOG)
            Log.d(LOG_TAG+tag, prefix()+msg, ex);
    }

    public static void i(String tag, String msg, Throwable ex) {
        if(ENABLE_LOG)
            Log.i(LOG_TAG+tag, prefix()+msg, ex);
    }

    public static void i(String tag, String msg) {
        if(ENABLE_LOG)
            Log.i(LOG_TAG+tag, prefix()+msg);
    }

    public static void i(String tag){
        if(ENABLE_LOG)
            Log.i(LOG_TAG+tag, prefix()+"called");
    }

    /**
     * Warning and error methods ignore ENABLE_LOG and always log.
     */
    public static void w(String tag, String msg) {
        Log.w(LOG_TAG+tag, prefix()+msg);
    }

    public static void w(String tag,String msg, Exception ex){
        Log.w(LOG_TAG+tag, prefix()+msg, ex);
    }

    public static void w(String tag){
        Log.w(LOG_TAG+tag, prefix()+"called");
    }

    public static void e(String tag, String msg) {
        Log.e(LOG_TAG+tag, prefix()+msg);
    }

    public static void e(String tag, String msg, Exception ex) {
        Log.e(LOG_TAG+tag, prefix()+msg, ex);
    }

    public static void ew(String tag){
        Log.e(LOG_TAG+tag, prefix()+"called");
    }
}
