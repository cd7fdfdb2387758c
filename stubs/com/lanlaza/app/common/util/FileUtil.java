package com.lanlaza.app.common.util;

import com.lanlaza.app.common.nexasset.store.AssetLocalInstallDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the engine's file helper: copies a stream into a file.
 */
public class FileUtil {
    /** Writes the whole stream to the file (replacing it); the stream is not closed. */
    public static void copyStreamToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            AssetLocalInstallDB.copy(in, out);
        } finally {
            out.close();
        }
    }
}
