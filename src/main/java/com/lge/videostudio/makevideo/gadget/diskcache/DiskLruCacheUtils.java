package com.lge.videostudio.makevideo.gadget.diskcache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Storage helpers for the thumbnail disk cache.
 */
public class DiskLruCacheUtils {

    private DiskLruCacheUtils() {
    }

    /**
     * Whether the primary external storage can be removed (an SD card, not built-in storage).
     */
    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    /**
     * The app's cache folder on external storage; the internal cache folder when there is none.
     */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
