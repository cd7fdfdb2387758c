package com.lanlaza.app.common.util;

import java.io.Closeable;

/**
 * Stand-in for the engine's close helper: closes quietly (same as {@link CloseUtil}).
 */
public class b {
    public static void a(Closeable closeable) {
        CloseUtil.closeQuietly(closeable);
    }
}
