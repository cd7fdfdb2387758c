package com.lanlaza.app.common.util;

import com.lanlaza.app.common.nexasset.store.AssetLocalInstallDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the engine's zip helper: packs a file or folder into a zip archive.
 */
public class ZipUtil {
    /**
     * Zips srcPath (a folder's content, or one file) into zipPath. When zipPath is an existing
     * folder, the archive is written into it as srcName.zip.
     */
    public static void zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        File dest = new File(zipPath);
        if (dest.isDirectory()) {
            dest = new File(dest, src.getName() + ".zip");
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest));
        try {
            if (src.isDirectory()) {
                add(out, src, "");
            } else {
                add(out, src, null);
            }
        } finally {
            out.close();
        }
    }

    private static void add(ZipOutputStream out, File file, String prefix) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) return;
            for (File child : children) {
                add(out, child, child.isDirectory() ? prefix + child.getName() + "/" : prefix);
            }
            return;
        }
        out.putNextEntry(new ZipEntry((prefix == null ? "" : prefix) + file.getName()));
        InputStream in = new FileInputStream(file);
        try {
            AssetLocalInstallDB.copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
