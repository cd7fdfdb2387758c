package com.lanlaza.app.common.nexasset.assetpackage;

import android.content.Context;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the engine's asset package reader: opens files of an installed package folder,
 * by paths relative to it.
 */
public class AssetPackageReader implements Closeable {
    private final File mDir;

    private AssetPackageReader(File dir) {
        mDir = dir;
    }

    /** A reader for the package folder at packageURI (a file: URI); throws when there is none. */
    public static AssetPackageReader getReader(Context context, String packageURI, String assetId) throws IOException {
        String path = Uri.parse(packageURI).getPath();
        File dir = path != null ? new File(path) : null;
        if (dir == null || !dir.isDirectory()) {
            throw new IOException("no asset package " + assetId + " at " + packageURI);
        }
        return new AssetPackageReader(dir);
    }

    public static AssetPackageReader a(Context context, String packageURI, String assetId) throws IOException {
        return getReader(context, packageURI, assetId);
    }

    public InputStream openFile(String path) throws IOException {
        return new FileInputStream(new File(mDir, path));
    }

    public InputStream a(String path) throws IOException {
        return openFile(path);
    }

    @Override
    public void close() {
    }
}
