package com.lanlaza.app.common.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the engine's close helper: closes a stream or reader, ignoring null and errors.
 */
public class CloseUtil {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
