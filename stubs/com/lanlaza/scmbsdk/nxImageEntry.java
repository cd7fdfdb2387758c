package com.lanlaza.scmbsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Stand-in for an image embedded with a video (the original pictures of a triple shot): the
 * image file's bytes, re-encoded as JPEG only when it is larger than the given bounds.
 */
public class nxImageEntry {
    private final byte[] mData;

    nxImageEntry(byte[] data) {
        mData = data;
    }

    /** Reads the image at path; null when it cannot be read. */
    public static nxImageEntry createEntry(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
        if (opts.outWidth > maxWidth || opts.outHeight > maxHeight) {
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            while (opts.outWidth / opts.inSampleSize > maxWidth || opts.outHeight / opts.inSampleSize > maxHeight) {
                opts.inSampleSize *= 2;
            }
            Bitmap bmp = BitmapFactory.decodeFile(path, opts);
            if (bmp == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return new nxImageEntry(out.toByteArray());
        }
        try {
            return new nxImageEntry(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the image to path; false when that fails. */
    public boolean saveFile(String path) {
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                out.write(mData);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    byte[] getData() {
        return mData;
    }
}
