/*
 * Stores bitmaps as compressed JPEG entries in a size-limited disk LRU cache kept in a
 * "thumbnail_disk_cache" folder. The folder is on external storage when it is mounted or built in,
 * and in the app's internal cache otherwise. put writes through a cache editor and then commits or
 * aborts. getBitmap decodes from a read snapshot, and containsKey only checks that a snapshot
 * exists. All methods share mDiskCache, which clearCache replaces by deleting the cache and
 * reopening the same folder.
 */
package com.lge.videostudio.makevideo.gadget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;
import com.lge.videostudio.makevideo.gadget.diskcache.DiskLruCacheUtils;
import com.lge.videostudio.util.VLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskLruImageCache {
    private static final String TAG = "DiskLruImageCache";
    private DiskLruCache mDiskCache;
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Quality 100 is the highest JPEG setting.
     */
    private int mCompressQuality = 100;
    /**
     * The cache stores this version in its journal and discards existing entries when a different
     * version opens the same folder.
     */
    private static final int APP_VERSION = 1;
    /**
     * With one value per entry, every read and write uses stream index 0.
     */
    private static final int VALUE_COUNT = 1; // one index for one kind of data
    private static final String UNIQUE_NAME = "thumbnail_disk_cache";
    /**
     * 1024 * 1024 * 50 = 52,428,800 bytes; once the total passes this, least recently used entries
     * are evicted.
     */
    private static final int CACHE_SIZE = 1024 * 1024 * 50;

    public DiskLruImageCache(Context context) {
        // If opening fails, the stack trace is printed and mDiskCache stays null.
        try {
            final File diskCacheDir = getDiskCacheDir(context, UNIQUE_NAME);
            final long diskCacheSize = CACHE_SIZE;
            mDiskCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, diskCacheSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor)
            throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), 8 * 1024);
            // compress returns false when the bitmap cannot be encoded, and put uses that result
            // to choose between commit and abort.
            return bitmap.compress(mCompressFormat, mCompressQuality, out);
        } finally {
            // The stream is closed in finally so the editor's file is released even when compress
            // throws.
            if (out != null) {
                out.close();
            }
        }
    }

    private File getDiskCacheDir(Context context, String uniqueName) {
        final String cachePath;
        // Example: a removable SD card that is unmounted fails both tests, so the internal cache
        // folder is used. Built-in external storage passes the second test even when not reported
        // as mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !DiskLruCacheUtils.isExternalStorageRemovable()) {
            cachePath = DiskLruCacheUtils.getExternalCacheDir(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + uniqueName);
    }

    public void put(String dataKey, Bitmap bitmap) {
        DiskLruCache.Editor editor = null;
        try {
            // edit returns null while another edit of the same key is open, and then this put is
            // skipped.
            editor = mDiskCache.edit(dataKey);
            if (editor == null) {
                return;
            }

            if (writeBitmapToFile(bitmap, editor)) {
                mDiskCache.flush();
                // Only after commit do get and containsKey see the new entry.
                editor.commit();
                VLog.d(TAG, "image put on disk cache " + dataKey);
            } else {
                // Aborting discards the partial write, so a failed encode never leaves a readable
                // entry.
                editor.abort();
                VLog.d(TAG, "ERROR on: image put on disk cache " + dataKey);
            }
        } catch (IOException e) {
            VLog.d(TAG, "ERROR on: image put on disk cache " + dataKey);
            try {
                // The editor is still null if edit() itself threw.
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException e2) {
                VLog.d(TAG, e2.toString());
            }
        }
    }

    public Bitmap getBitmap(String dataKey) {

        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshotIn = null;
        try {
            // get returns null for a key that is absent or not yet committed.
            snapshotIn = mDiskCache.get(dataKey);
            if (snapshotIn == null) {
                return null;
            }
            final InputStream incStream = snapshotIn.getInputStream(0);
            if (incStream != null) {
                // decodeStream returns null for data it cannot decode, which leaves bitmap null.
                bitmap = BitmapFactory.decodeStream(new BufferedInputStream(incStream,
                        8 * 1024));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshotIn != null) {
                // The snapshot is closed only after decoding has fully read its stream.
                snapshotIn.close();
            }
        }
        VLog.d(TAG, bitmap == null ? "" : "image read from disk " + dataKey);
        return bitmap;
    }

    public boolean containsKey(String dataKey) {
        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskCache.get(dataKey);
            // Presence is checked without decoding the stored image.
            contained = snapshot != null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return contained;
    }

    public void clearCache() {
        VLog.d(TAG, "disk cache CLEARED");
        try {
            final File diskCacheDir = mDiskCache.getDirectory();
            // delete removes every entry and closes the cache, so a new cache is opened on the
            // same folder with the same settings to keep this object usable.
            mDiskCache.delete();
            mDiskCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, CACHE_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getCacheFolder() {
        return mDiskCache.getDirectory();
    }
}
