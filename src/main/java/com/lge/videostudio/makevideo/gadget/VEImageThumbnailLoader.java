/*
 * Loads square thumbnails for media content URIs on a pool of background threads and serves them
 * from an in-memory LRU cache. getThumbnailData returns the cached entry or, on a miss, returns
 * null and queues a ThumbLoadTask. Each worker takes tasks from the shared TaskQueue and records
 * them in the working list while loading. It finds the media type, tries the disk cache, and
 * otherwise decodes and rotates an image or fetches a video thumbnail. It then stores the result
 * in the memory cache and calls the listener so callers can ask again, and start() must be called
 * before any task is processed.
 */
package com.lge.videostudio.makevideo.gadget;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.util.LruCache;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VLog;

import java.io.InputStream;
import java.util.ArrayList;

public class VEImageThumbnailLoader {
    private static final String TAG = "VEImageThumbnailLoader";

    /**
     * Number of worker threads that start() creates; all of them share one task queue.
     */
    private static final int THUMBNAIL_LOAD_THREAD_NUM = 20;
    private static final int THUMBNAIL_SIZE = 300;
    private static final int MAX_QUEUE_SIZE = 30;

    private ArrayList<ThumbnailLoadThread> mLoadThreadArrayList;
    private ArrayList<ThumbLoadTask> mWorkingTaskArrayList;
    private Context mContext;
    private TaskQueue mTaskQueue;
    private LruCache<String, ThumbnailData> mMemoryCache;
    private ThumbnailLoadListener mListener;
    private DiskLruImageCache mDiskLruImageCache;

    /**
     * Sizes the memory cache by bytes rather than by entry count, so sizeOf below must report
     * bitmap bytes.
     */
    private void initCache() {
        final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        final int memClass = activityManager.getMemoryClass();
        // use a fifth of the app's memory class for the memory cache
        final int memCacheSize = 1024 * 1024 * memClass / 5;
        VLog.d(TAG, "cacheSize:" + memCacheSize);

        mMemoryCache = new LruCache<String, ThumbnailData>(memCacheSize) {
            @Override
            protected int sizeOf(String key, ThumbnailData thumbnailData) {
                // Entries with a null bitmap count as zero bytes, so they never push anything out
                // of the cache.
                if (thumbnailData.bitmap != null) {
                    return thumbnailData.bitmap.getByteCount();
                }

                return 0;
            }
        };
    }


    /**
     * dataType holds the resolved type: 0 when it stayed unknown, 1 for image, 2 for video.
     */
    public class ThumbnailData {
        public Bitmap bitmap;
        public int dataType;

        ThumbnailData(Bitmap pbitmap, int pdataType) {
            bitmap = pbitmap;
            dataType = pdataType;
        }
    }

    public VEImageThumbnailLoader(Context context, ThumbnailLoadListener listener) {
        mContext = context;
        mListener = listener;
        mTaskQueue = new TaskQueue(MAX_QUEUE_SIZE);
        mLoadThreadArrayList = new ArrayList<ThumbnailLoadThread>();
        mWorkingTaskArrayList = new ArrayList<ThumbLoadTask>();
        mDiskLruImageCache = new DiskLruImageCache(mContext);
        initCache();
    }

    /**
     * Returns false when threads already exist; stop() empties the list, so the loader can be
     * started again and the queue keeps its pending tasks.
     */
    public boolean start() {
        if (mLoadThreadArrayList.isEmpty()) {

            for (int i = 0; i < THUMBNAIL_LOAD_THREAD_NUM; i++) {
                ThumbnailLoadThread loadThread = new ThumbnailLoadThread();
                mLoadThreadArrayList.add(loadThread);
                loadThread.start();
            }

            return true;
        }

        return false;
    }

    /**
     * Interrupts every worker and forgets them; a worker in the middle of a load finishes it
     * before its loop checks the flag.
     */
    public boolean stop() {
        if (!mLoadThreadArrayList.isEmpty()) {
            for (Thread thread : mLoadThreadArrayList) {
                thread.interrupt();
            }

            mLoadThreadArrayList.clear();

            return true;
        }

        return false;
    }

    private class ThumbnailLoadThread extends Thread {

        /**
         * Loop flag, volatile because interrupt() is called from another thread; the loop depends
         * on it because the catch in run() swallows the interruption.
         */
        private volatile boolean mIsAlived = true;

        @Override
        public void interrupt() {
            // Cleared before the real interrupt so the loop ends even though the exception it
            // causes is caught and only logged.
            mIsAlived = false;
            super.interrupt();
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // These options are used only for the video thumbnail lookup: half-resolution sampling
            // and 16-bit pixels to save memory.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            while (mIsAlived) {
                try {
                    ThumbLoadTask task;

                    synchronized (mTaskQueue) {
                        task = mTaskQueue.take();
                    }

                    if (task != null) {
                        // Marks the task as in progress so addTask will not queue the same task
                        // again while it loads.
                        synchronized (mWorkingTaskArrayList) {
                            mWorkingTaskArrayList.add(task);
                        }

                        final Uri contentUri = task.mContentUri;
                        VLog.d(TAG, "Load new Thumbnail:" + contentUri);

                        final long contentId = task.mContentId;
                        int type = task.mType;

                        VLog.d(TAG, "data type:" + type);
                        Bitmap bitmap = null;
                        Bitmap result = null;
                        // type 0: unknown, resolve image (1) or video (2) from the mime type
                        if (type == 0) {
                            final String[] projection = {MediaStore.Files.FileColumns.MIME_TYPE};
                            String mime = null;

                            //get mime type
                            Cursor cursor = null;
                            try {
                                cursor = mContext.getContentResolver().query(contentUri, projection, null, null, null);

                                if (cursor != null && cursor.moveToFirst()) {
                                    mime = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                                    VLog.d(TAG, "mime:" + mime);
                                }
                            } catch (Exception e) {
                                VLog.e(TAG, "Exception");
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            // When no mime type is found the type stays 0, and the code falls
                            // through to the video thumbnail path below.
                            if (mime != null) {
                                if (mime.contains("image")) {
                                    type = 1;
                                } else if (mime.contains("video")) {
                                    type = 2;
                                }
                            }

                            VLog.d(TAG, "loaded data type:" + type);
                        }

                        //check bitmap exist in disk cache
                        boolean isExistCache = mDiskLruImageCache.containsKey(String.valueOf(contentId));

                        if (isExistCache) {
                            result = mDiskLruImageCache.getBitmap(String.valueOf(contentId));
                            VLog.d(TAG, "DiskCache has thumbnail:" + result);

                            // A key that exists but gives no bitmap counts as a miss, so the
                            // thumbnail is rebuilt and written back.
                            isExistCache = (result != null);

                        }

                        if (!isExistCache) {
                            // Orientation is only read for images; for videos it stays 0, so
                            // rotateBitmap returns the thumbnail unchanged.
                            int orientation = 0;

                            if (type == 1) {
                                final String[] projection = {
                                        MediaStore.Images.ImageColumns.ORIENTATION
                                };
                                Cursor cursor = null;
                                try {
                                    cursor = mContext.getContentResolver().query(contentUri, projection, null, null, null);

                                    if (cursor != null && cursor.moveToFirst()) {
                                        orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                                    }
                                } catch (Exception e) {
                                    VLog.e(TAG, "e:" + e.toString());
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }

                            final ContentResolver cr = mContext.getContentResolver();


                            if (type == 1) {
                                bitmap = getImageThumbnail(cr, contentUri);

                                if (bitmap != null) {
                                    result = rotateBitmap(bitmap, orientation);
                                }

                            }

                            // Covers videos, unknown types, and images whose decode failed, by
                            // asking MediaStore for a video thumbnail with the same id.
                            if (bitmap == null) {
                                final Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(cr, contentId, MediaStore.Video.Thumbnails.MINI_KIND, options);

                                if (thumbnail != null) {
                                    // extractThumbnail yields a centered 300x300 bitmap, so the
                                    // mini thumbnail is recycled once the copy exists.
                                    result = rotateBitmap(ThumbnailUtils.extractThumbnail(thumbnail, THUMBNAIL_SIZE, THUMBNAIL_SIZE), orientation);
                                    thumbnail.recycle();
                                }
                            }

                        }

                        if (result != null) {
                            final ThumbnailData imageData = new ThumbnailData(result, type);
                            // The cache entry goes in before the task leaves the working list, so
                            // a concurrent getThumbnailData for the same id finds either the entry
                            // or the listed task and does not queue it again.
                            mMemoryCache.put(String.valueOf(contentId), imageData);

                            synchronized (mWorkingTaskArrayList) {
                                mWorkingTaskArrayList.remove(task);
                            }

                            if (mListener != null) {
                                // Runs on this worker thread, not the caller's thread.
                                mListener.onThumbnailLoaded();
                            }

                            // Only new results go to disk, which avoids writing back a bitmap that
                            // was just read from the disk cache.
                            if (!isExistCache) {
                                VLog.d(TAG, "put thumbnail to disk cache:" + result.getByteCount());
                                if (!result.isRecycled()) {
                                    mDiskLruImageCache.put(String.valueOf(contentId), result);
                                }
                            }
                        } else {
                            // When nothing could be loaded, a placeholder drawable is cached under
                            // the id, so later calls return it instead of queueing the item again.
                            final Bitmap customBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_vs_gallery_thumbnail);
                            final ThumbnailData imageData = new ThumbnailData(customBitmap, type);
                            mMemoryCache.put(String.valueOf(contentId), imageData);

                            synchronized (mWorkingTaskArrayList) {
                                mWorkingTaskArrayList.remove(task);
                            }

                            if (mListener != null) {
                                mListener.onThumbnailLoaded();
                            }

                        }

                    }
                } catch (Exception e) {
                    // Catches everything, including failures caused by interrupt(); the loop then
                    // checks mIsAlived to decide whether to continue.
                    VLog.d(TAG, "Thumbnail load thread interrupted. e:" + e.toString());
                }
            }
        }

        /**
         * Decodes twice: first only the bounds, then the pixels with a sample size, then crops the
         * center square. Returns null if the stream cannot be opened or decoded.
         */
        private Bitmap getImageThumbnail(ContentResolver cr, Uri uri) {
            Bitmap bitmap = null;

            try {
                final InputStream input = cr.openInputStream(uri);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                BitmapFactory.decodeStream(input, null, options);

                input.close();

                int width = options.outWidth;
                int height = options.outHeight;

                // BitmapFactory reports -1 dimensions when the bounds pass cannot read the image;
                // in that case bitmap stays null.
                if (width != -1 && height != -1) {
                    // The division is integer: 4000x3000 gives 3000 / 300 = 10, plus 0.5 is 10.5,
                    // cast to 10; an edge under 300 gives 0, which BitmapFactory treats like 1.
                    int ratio = (int) (Math.min(width, height) / THUMBNAIL_SIZE + 0.5f);
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = ratio;

                    final InputStream input2 = cr.openInputStream(uri);

                    Bitmap tempBitmap = BitmapFactory.decodeStream(input2, null, options);

                    if (tempBitmap == null) {
                        input2.close();
                        return null;
                    }

                    // Center crop, for example 1200x900 gives size 900, x = 600 - 450 = 150 and y
                    // = 0. The square keeps the sampled size and is not scaled to 300.
                    int tempBitmapSize = Math.min(tempBitmap.getWidth(), tempBitmap.getHeight());
                    int tempBitmapX = (tempBitmap.getWidth() / 2) - (tempBitmapSize / 2);
                    int tempBitmapY = (tempBitmap.getHeight() / 2) - (tempBitmapSize / 2);

                    VLog.e(TAG, "ratio:" + ratio + ", tempBitmapSize:" + tempBitmapSize
                                    + ", tempBitmapX:" + tempBitmapX
                                    + ",tempBitmapY:" + tempBitmapY
                                    + ",tempBitmap.getWidth():" + tempBitmap.getWidth()
                                    + ",tempBitmap.getHeight():" + tempBitmap.getHeight()
                    );

                    if (tempBitmap.getWidth() == tempBitmap.getHeight()) {
                        input2.close();
                        bitmap = tempBitmap;
                    } else {
                        // crop the centered square
                        bitmap = Bitmap.createBitmap(tempBitmap, tempBitmapX, tempBitmapY, tempBitmapSize, tempBitmapSize);
                        input2.close();
                        tempBitmap.recycle();
                    }
                }
            } catch (Exception e) {
                VLog.e(TAG, "exception e:" + e.toString());
            }

            return bitmap;
        }
    }

    /**
     * Non-blocking: returns null on a cache miss and queues a load; the caller should ask again
     * after onThumbnailLoaded.
     */
    public ThumbnailData getThumbnailData(PhotoItemData itemData) {
        final Uri uri = itemData.getPhotoUri();
        // parseId reads the trailing numeric segment of the URI; that id is the key for both
        // caches.
        final long id = ContentUris.parseId(uri);
        final int type = itemData.getDataType();

        final ThumbnailData imageData = mMemoryCache.get(String.valueOf(id));

        if (imageData == null) {
            ThumbLoadTask task = new ThumbLoadTask(uri, id, type);
            addTask(task);
        }

        return imageData;
    }

    /**
     * Checks the queue and the working list under the working-list lock, so a task that is pending
     * or loading is not queued twice.
     */
    public void addTask(ThumbLoadTask task) {

        synchronized (mWorkingTaskArrayList) {
            if (!mTaskQueue.contain(task) && !mWorkingTaskArrayList.contains(task)) {
                mTaskQueue.addTask(task);
            }
        }

    }

    public interface ThumbnailLoadListener {

        public void onThumbnailLoaded();

    }

    /**
     * Returns the source itself when the degree is 0. Otherwise it returns a new rotated bitmap
     * and recycles the source, so callers must use only the returned bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap source, int degree) {
        if (degree == 0) return source;

        int w = source.getWidth();
        int h = source.getHeight();

        Matrix m = new Matrix();
        m.postRotate(degree);
        // With filter set to true the result is resampled smoothly; for 90 or 270 degrees the
        // width and height are swapped.
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, w, h, m, true);
        source.recycle();
        return bitmap;
    }
}
