/*
 * Wraps one piece of media (a file path, a content URI, a raw resource or an asset-package item)
 * and records its kind, its content type and its pixel size, read at construction by decoding only
 * the image header. The sourceType field picks the branch in most methods: getPath gives a string
 * identity, getNativePath turns the source into a path string for native use, and getImage decodes
 * a subsampled bitmap. Decoded bitmaps are shared across all instances through a static map of
 * weak references, keyed by path and requested size and guarded by one lock. getSaveData and the
 * SaveDataFormat constructor convert to and from a stored form, taking the resolver or resources
 * from a Context on restore.
 */
package com.lanlaza.collage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.lanlaza.app.common.nexasset.assetpackage.AssetPackageReader;
import com.lanlaza.app.common.nexasset.assetpackage.AssetPackageManager;
import com.lanlaza.app.common.nexasset.assetpackage.ItemInfo;
import com.lanlaza.app.common.util.FileType;
import com.lanlaza.app.common.util.FileUtil;
import com.lanlaza.collage.impl.SaveDataFormat;
import com.lanlaza.kminternal.kinemaster.editorwrapper.ContentPathResolve;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Source {
    /**
     * Cache key for getImage: the same source decoded for a different requested size or pixel
     * limit gets its own entry.
     */
    private static class BitmapCacheKey {
        final String path;
        final int width;
        final int height;
        final int maxPixels;

        private BitmapCacheKey(String path, int width, int height, int maxPixels) {
            // A null path is stored as an empty string, so equals and hashCode can call methods on
            // path without a null check.
            this.path = path != null ? path : "";
            this.width = width;
            this.height = height;
            this.maxPixels = maxPixels;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (!(o instanceof BitmapCacheKey)) return false;
            if (o == this) return true;
            BitmapCacheKey other = (BitmapCacheKey) o;
            // Two keys match only when all four fields match, with path compared by content.
            return (
                    width == other.width
                            && height == other.height
                            && maxPixels == other.maxPixels
                            && path.equals(other.path)
            );
        }

        @Override
        public int hashCode() {
            // Mixes the three ints with different multipliers so that keys differing only in size
            // spread apart; int overflow just wraps, which a hash tolerates.
            return path.hashCode() + width * 191 + height * 61 + maxPixels * 199;
        }

    }

    private static final String LOG_TAG = "UriSource";

    /**
     * uri and cr are set only for URI sources, and res only for raw resources; path holds the file
     * path or asset item id, or the URI string after a restore.
     */
    Uri uri;
    String path;
    int resId;
    Resources res;
    ContentResolver cr;
    /**
     * One of the SourceType_ constants below; 0 means unset, and getPath then returns "none".
     */
    int sourceType;
    /**
     * One of TypeOfVideo, TypeOfImage or TypeOfAudio, or 0 when the kind was not determined.
     */
    int contentType;
    /**
     * Only carried to and from save data in this class.
     */
    int duration;
    int originalWidth;
    int originalHeight;
    /**
     * Restored from save data and returned by orient(); nothing here computes it.
     */
    int rotate;

    static final int SourceType_FILE = 1;
    static final int SourceType_URI = 2;
    static final int SourceType_RESOURCE_RAW = 3;
    static final int SourceType_ASSET_ITEM = 4;

    public static final int TypeOfVideo = 1;
    public static final int TypeOfImage = 2;
    public static final int TypeOfAudio = 3;


    /**
     * Shared by every Source; weak references let a bitmap be collected once no caller holds it,
     * and getImage prunes entries whose bitmap is gone.
     */
    private static Map<BitmapCacheKey, WeakReference<Bitmap>> sBitmapCache = new HashMap<BitmapCacheKey, WeakReference<Bitmap>>();
    /**
     * Counts getImage calls so that the prune scan runs every 31st call rather than on each
     * lookup.
     */
    private static int sCleanCacheCount = 0;
    /**
     * Guards both sBitmapCache and sCleanCacheCount; decoding itself runs outside the lock.
     */
    private static final Object sBitmapCacheLock = new Object();


    public static Source createSourceUri(ContentResolver cr, Uri uri) {
        return new Source(cr, uri);
    }

    public static Source createSourceFile(String path) {
        return new Source(path, SourceType_FILE);
    }

    public static Source createSourceRaw(Resources res, int resId) {
        return new Source(res, resId);
    }

    /**
     * The asset item id is kept in path and looked up in AssetPackageManager by the constructor.
     */
    public static Source createSourceAssetItem(String id) {
        return new Source(id, SourceType_ASSET_ITEM);
    }

    /**
     * Restores a saved source; for URI sources the saved path holds the URI string, which is
     * parsed back. The resolver and resources are not saved, so they are taken from context.
     */
    Source(Context context, SaveDataFormat.SourceOf saveData) {
        path = saveData.path;

        resId = saveData.resId;
        originalWidth = saveData.originalWidth;
        originalHeight = saveData.originalHeight;
        contentType = saveData.contentType;
        sourceType = saveData.sourceType;
        rotate = saveData.rotate;
        duration = saveData.duration;


        if (sourceType == SourceType_URI) {
            uri = Uri.parse(path);
            cr = context.getContentResolver();
        } else if (sourceType == SourceType_RESOURCE_RAW) {
            res = context.getResources();
        }

    }

    private Source(ContentResolver cr, Uri uri) {
        this.cr = cr;
        this.uri = uri;
        sourceType = SourceType_URI;
        // Reads MIME type and size from MediaStore columns; if the cursor has several rows, the
        // last row's values are kept.
        Cursor c = cr.query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT}, null, null, null);
        String mimeType = null;
        if ((c != null) && (c.getCount() > 0)) {
            while (c.moveToNext()) {
                mimeType = c.getString(c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                originalWidth = c.getInt(c.getColumnIndex(MediaStore.MediaColumns.WIDTH));
                originalHeight = c.getInt(c.getColumnIndex(MediaStore.MediaColumns.HEIGHT));
            }
        }
        if (c != null)
            c.close();
        // Only the MIME prefix is checked, so "image/jpeg" gives TypeOfImage; other or missing
        // types leave contentType at 0.
        if (mimeType != null) {
            if (mimeType.startsWith("video"))
                contentType = TypeOfVideo;
            else if (mimeType.startsWith("image"))
                contentType = TypeOfImage;
            else if (mimeType.startsWith("audio"))
                contentType = TypeOfAudio;
        }
        // For images or unknown types, the size read from the bitmap header replaces the queried
        // size; inJustDecodeBounds reads dimensions without allocating pixels.
        if (contentType == TypeOfImage || contentType == 0) {
            try {
                ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "r");
                FileDescriptor fd = pfd.getFileDescriptor();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd, null, opts);
                originalWidth = opts.outWidth;
                originalHeight = opts.outHeight;
                pfd.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Shared by the file and asset-item factories; sourceType chooses how path is interpreted.
     */
    private Source(String path, int sourceType) {
        this.path = path;
        this.sourceType = sourceType;

        if (sourceType == SourceType_FILE) {
            // The kind is decided by FileType from the path; audio and other files leave
            // contentType at 0 and the size at 0.
            FileType ft = FileType.fromFile(path);
            if (ft.isImage()) {
                contentType = TypeOfImage;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                originalWidth = opts.outWidth;
                originalHeight = opts.outHeight;
            } else if (ft.isVideo()) {
                contentType = TypeOfVideo;
            }

        } else if ((sourceType == SourceType_ASSET_ITEM)) {
            this.path = path;
            ItemInfo assetItem = AssetPackageManager.getInstance().getItemById(path);
            // An unknown id leaves the source with contentType 0 and zero size.
            if (assetItem == null)
                return;
            InputStream is = null;
            try {
                AssetPackageReader apr =
                        AssetPackageReader.getReader(
                                com.lanlaza.kminternal.kinemaster.config.AppConfig
                                        .getInstance().getContext(),
                                assetItem.getPackageURI(),
                                assetItem.getAssetPackage().getAssetId()
                        );
                is = apr.openFile(assetItem.getFilePath());


                // Asset items are always treated as images here.
                contentType = TypeOfImage;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, opts);
                originalWidth = opts.outWidth;
                originalHeight = opts.outHeight;
                is.close();


            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Raw resources are measured as images, but this constructor leaves contentType at 0.
     */
    private Source(Resources res, int resId) {
        this.resId = resId;
        this.res = res;
        sourceType = SourceType_RESOURCE_RAW;
        InputStream is = this.res.openRawResource(this.resId);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opts);
        originalWidth = opts.outWidth;
        originalHeight = opts.outHeight;
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves as the bitmap cache key, so it must be the same for equal sources; raw resources
     * become "raw:" followed by the resource id.
     */
    public String getPath() {
        if (sourceType == SourceType_FILE) return path;
        if (sourceType == SourceType_URI) return uri.toString();
        if (sourceType == SourceType_RESOURCE_RAW) return "raw:" + resId;
        if (sourceType == SourceType_ASSET_ITEM) return path;
        return "none";
    }

    /**
     * Copies a raw resource to <cache>/media/<resId> once; the isFile check makes later calls
     * reuse that copy without reading the resource again.
     */
    private String copyResource2Cache(Context context) {
        String cachePath = context.getCacheDir().getAbsolutePath() + File.separator + "media";
        File cacheDir = new File(cachePath);
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        File cacheFile = new File(cachePath, "" + resId);
        if (cacheFile.isFile()) {
            return cacheFile.getAbsolutePath();
        } else {
            try {
                InputStream is = res.openRawResource(resId);
                if (is != null) {
                    try {
                        FileUtil.copyStreamToFile(is, cacheFile);
                    } finally {
                        is.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                cacheFile.delete();
            }
            return cacheFile.getAbsolutePath();
        }
    }

    String getNativePath(Context context) {

        if (sourceType == SourceType_FILE) {
            return path;
        } else if (sourceType == SourceType_URI) {
            if (contentType == TypeOfVideo) {

                try {
                    ContentPathResolve resolve = ContentPathResolve.open(context, uri);

                    return resolve.getFdUrl(context);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return null;
            } else if (contentType == TypeOfImage) {
                return uri.toString();
            }
        } else if (sourceType == SourceType_RESOURCE_RAW) {
            if (contentType == TypeOfVideo) {

                // A raw video is addressed as a slice of the packaged resource: offset and length
                // are read, and the descriptor is closed, so only those numbers are kept.
                AssetFileDescriptor fd = context.getResources().openRawResourceFd(resId);
                fd.getFileDescriptor();
                long offset = fd.getStartOffset();
                long length = fd.getLength();
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return "nexasset://" + resId + ":" + offset + ":" + length;
            } else {
                return copyResource2Cache(context);
            }
        } else if ((sourceType == SourceType_ASSET_ITEM)) {
            return "@assetItem:" + path;
        }
        return null;
    }

    /**
     * Returns a cached bitmap when one is still alive for the same path and request; otherwise
     * decodes with a power-of-two subsample and caches a weak reference to the result.
     */
    public Bitmap getImage(int reqWidth, int reqHeight, int maxPixels) {
        BitmapCacheKey key = new BitmapCacheKey(getPath(), reqWidth, reqHeight, maxPixels);
        Bitmap result = null;
        synchronized (sBitmapCacheLock) {
            WeakReference<Bitmap> cachedResult = sBitmapCache.get(key);
            result = cachedResult != null ? cachedResult.get() : null;

            // Clean out references garbage collected
            sCleanCacheCount++;
            if (sCleanCacheCount > 30) {
                sCleanCacheCount = 0;
                // Keys are collected first and removed afterwards, because removing from the map
                // while iterating entrySet would throw ConcurrentModificationException.
                List<BitmapCacheKey> toRemove = null;
                for (Map.Entry<BitmapCacheKey, WeakReference<Bitmap>> entry : sBitmapCache.entrySet()) {
                    if (entry.getValue().get() == null) {
                        if (toRemove == null) {
                            toRemove = new ArrayList<BitmapCacheKey>();
                        }
                        toRemove.add(entry.getKey());
                    }
                }
                if (toRemove != null) {
                    for (BitmapCacheKey cacheKey : toRemove) {
                        sBitmapCache.remove(cacheKey);
                    }
                }
            }

            // The prune runs before the hit check, so hits also count toward the 31-call cycle.
            if (result != null) {
                Log.d(LOG_TAG, "getImage hit");
                return result;
            }

        }
        Log.d(LOG_TAG, "getImage new image");

        int sampleSize = 1;

        while (sampleSize < 8) {
            // Doubles the sample size while both dimensions still exceed the request, or while the
            // pixel count exceeds maxPixels (1,500,000 when maxPixels ≤ 0), and stops at 8. For
            // example, 4000x3000 requested at 1000x1000 goes 1, 2, 4, then stops, because 1000 is
            // not greater than 1000 and 750,000 pixels fit.
            if (((originalWidth / sampleSize > reqWidth)
                    && (originalHeight / sampleSize > reqHeight))
                    || (originalWidth / sampleSize * originalHeight / sampleSize > (maxPixels > 0 ? maxPixels : 1500000)))
                sampleSize *= 2;
            else
                break;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        try {

            // Asset items have no branch here, so they return null and nothing is cached for them.
            if (sourceType == SourceType_URI) {

                ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "r");
                result = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, opts);
                pfd.close();

            } else if (sourceType == SourceType_FILE) {
                result = BitmapFactory.decodeFile(path, opts);

            } else if (sourceType == SourceType_RESOURCE_RAW) {
                InputStream is = res.openRawResource(resId);
                result = BitmapFactory.decodeStream(is, null, opts);
                is.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only successful decodes are cached; if two threads miss at once, both decode, and the
        // later put replaces the earlier one.
        if (result != null) {
            synchronized (sBitmapCacheLock) {
                sBitmapCache.put(key, new WeakReference<Bitmap>(result));
            }
        }
        return result;
    }

    public int originalWidth() {
        return originalWidth;
    }

    public int originalHeight() {
        return originalHeight;
    }

    public int orient() {
        return rotate;
    }

    public int getContentType() {
        return contentType;
    }

    /**
     * Tries the MediaStore mini thumbnail first: for URIs through the row's _ID, and for files by
     * matching the _data column in the external images table. If none is found, images fall back
     * to getImage at 320x320 with a 409,600-pixel cap.
     */
    public Bitmap getThumbnail(Context context) {

        Bitmap bm = null;
        if (sourceType == SourceType_URI) {
            Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID}, null, null, null);
            if ((c != null) && (c.moveToFirst())) {
                int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                c.close();
                if (contentType == TypeOfVideo)
                    bm = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                else
                    bm = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
            if (c != null)
                c.close();
        } else if (sourceType == SourceType_FILE) {
            // Only the images table is queried, so a file video gets no MediaStore thumbnail and,
            // not being an image, returns null.
            Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, "_data=?",
                    new String[]{path}, null);

            if ((c != null) && (c.moveToFirst())) {
                int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                c.close();
                bm = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
            if (c != null)
                c.close();
        }
        if (bm == null) {
            if (contentType == TypeOfImage) {
                bm = getImage(320, 320, 320 * 1280);
            }

        }


        return bm;
    }


    SaveDataFormat.SourceOf getSaveData() {
        SaveDataFormat.SourceOf ret = new SaveDataFormat.SourceOf();
        ret.contentType = contentType;
        ret.duration = duration;
        ret.originalHeight = originalHeight;
        ret.originalWidth = originalWidth;
        // URI sources store the URI string in path, which the SaveDataFormat constructor parses
        // back.
        ret.path = sourceType == SourceType_URI ? uri.toString() : path;
        ret.resId = resId;
        ret.sourceType = sourceType;
        return ret;
    }
}
