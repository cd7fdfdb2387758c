package com.lanlaza.app.common.nexasset.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the engine's local asset install database; only its stream copy helper is used (by
 * the app and by the other stand-ins).
 */
public class AssetLocalInstallDB {
    /** Copies until the end of the input; closes neither stream. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
