/*
 * Loads square filter thumbnails on a pool of background threads and keeps them in a memory LRU
 * cache keyed by task id. getFilterImage returns a cached bitmap, or queues the task and returns
 * null. After start, each worker takes tasks from the shared queue and lists them in
 * mWorkingTaskArrayList while they load. It then either decodes and crops the original image or
 * applies a LUT to a given bitmap, caches the result and calls the listener. stop interrupts the
 * workers.
 */
package com.lge.videostudio.collage.filter;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.util.LruCache;

import com.lge.videostudio.collage.VECollageConstant;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexColorEffect;

import java.io.InputStream;
import java.util.ArrayList;

public class VECollageFilterImageLoader {
    private static final String TAG = "VECollageFilterImageLoader";
    private static final int FILTER_LOADER_THREAD_NUM = 10;
    private static final int MAX_QUEUE_SIZE = 30;
    /**
     * Target edge in pixels, used to choose the decode sample size in getOriginalImage.
     */
    private static final int IMAGE_SIZE = 300;
    private FilterImageLoadListener mListener;
    private LruCache<String, Bitmap> mMemoryCache;
    private ArrayList<FilterImageLoadThread> mLoadThreadArrayList;
    /**
     * Holds tasks taken from the queue that are still loading. Access is guarded by synchronizing
     * on this list, and addTask checks it so a task already being loaded is not queued again.
     */
    private ArrayList<VECollageFilterImageLoadTask> mWorkingTaskArrayList;
    private VECollageFilterImageLoadTaskQueue mTaskQueue;
    private Context mContext;

    public VECollageFilterImageLoader(Context context, FilterImageLoadListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mTaskQueue = new VECollageFilterImageLoadTaskQueue(MAX_QUEUE_SIZE);
        this.mLoadThreadArrayList = new ArrayList<FilterImageLoadThread>();
        this.mWorkingTaskArrayList = new ArrayList<VECollageFilterImageLoadTask>();
        initCache();
    }

    private void initCache() {
        final int memClass = ((ActivityManager) this.mContext.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Uses one fifth of the app's memory class, in bytes; for example, memClass 192 gives
        // 1048576 × 192 / 5 = 40265318 bytes. sizeOf charges each bitmap's byte count against this
        // budget.
        int cacheSize = 1024 * 1024 * memClass / 5;
        VLog.d(TAG, "cacheSize:" + cacheSize);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap != null ? bitmap.getByteCount() : 0;
            }
        };
    }

    /**
     * Creates FILTER_LOADER_THREAD_NUM workers only when none exist; returns false if they are
     * already started.
     */
    public boolean start() {
        if (this.mLoadThreadArrayList.isEmpty()) {
            for (int i = 0; i < FILTER_LOADER_THREAD_NUM; i++) {
                FilterImageLoadThread thread = new FilterImageLoadThread();
                this.mLoadThreadArrayList.add(thread);
                thread.start();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Interrupts and forgets all workers, so a later start creates a fresh set. The queue is not
     * cleared, so pending tasks wait for the next workers.
     */
    public boolean stop() {
        if (!this.mLoadThreadArrayList.isEmpty()) {
            for (Thread thread : this.mLoadThreadArrayList) {
                thread.interrupt();
            }
            this.mLoadThreadArrayList.clear();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null result means the image is not cached yet. The task is queued, and the worker calls
     * the listener after caching it, except for the default filter.
     */
    public Bitmap getFilterImage(VECollageFilterImageLoadTask task) {
        Bitmap bitmap = this.mMemoryCache.get(task.mId);
        if (bitmap == null) {
            addTask(task);
        }
        return bitmap;
    }

    /**
     * Holding the working-list lock makes both membership checks and the enqueue one step with
     * respect to workers adding to or removing from that list.
     */
    public void addTask(VECollageFilterImageLoadTask task) {
        synchronized (this.mWorkingTaskArrayList) {
            if (!this.mTaskQueue.contain(task) && !this.mWorkingTaskArrayList.contains(task)) {
                this.mTaskQueue.addTask(task);
            }
        }
    }

    private class FilterImageLoadThread extends Thread {
        private volatile boolean mIsAlived;
        public FilterImageLoadThread() {
            this.mIsAlived = true;
        }

        @Override
        public void interrupt() {
            this.mIsAlived = false;
            super.interrupt();
        }

        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (this.mIsAlived) {
                VECollageFilterImageLoadTask task = null;
                try {
                    Bitmap tempImage = null;
                    // Only one worker at a time waits inside take while holding the queue's
                    // monitor; the others wait for the monitor. After stop, mIsAlived is false, so
                    // each worker leaves the loop once its current take returns or throws.
                    synchronized (VECollageFilterImageLoader.this.mTaskQueue) {
                        task = VECollageFilterImageLoader.this.mTaskQueue.take();
                    }
                    if (task != null) {
                        synchronized (VECollageFilterImageLoader.this.mWorkingTaskArrayList) {
                            VECollageFilterImageLoader.this.mWorkingTaskArrayList.add(task);
                        }
                        VLog.d(TAG, "Run load image:" + task.mId);
                        // Original-image tasks decode from mFilePath. A failed decode only drops
                        // the task from the working list, with no cache entry and no callback, so
                        // a later request can queue it again.
                        if (task.mIsOriginalImage) {
                            tempImage = getOriginalImage(task.mFilePath);
                            if (tempImage == null) {
                                synchronized (VECollageFilterImageLoader.this.mWorkingTaskArrayList) {
                                    VECollageFilterImageLoader.this.mWorkingTaskArrayList.remove(task);
                                }
                            }
                        } else {
                            nexColorEffect effect = null;
                            tempImage = task.mOriginalBitmap;
                            // The default filter needs no processing. The source bitmap is cached
                            // under the task id as is, and tempImage is cleared so the common
                            // block below, including the listener call, is skipped.
                            if (task.mLutId == null || task.mLutId.equals(VECollageConstant.DEFAULT_FILTER_ID[0])) {
                                VECollageFilterImageLoader.this.mMemoryCache.put(task.mId, tempImage);
                                synchronized (VECollageFilterImageLoader.this.mWorkingTaskArrayList) {
                                    VECollageFilterImageLoader.this.mWorkingTaskArrayList.remove(task);
                                }
                                tempImage = null;
                            } else {
                                effect = task.mEffect;
                                tempImage = nexColorEffect.applyColorEffectOnBitmap(tempImage, effect);
                            }
                        }
                        // Reached with a decoded original or a LUT-filtered bitmap. The listener
                        // runs on this worker thread, not on the UI thread.
                        if (tempImage != null) {
                            VECollageFilterImageLoader.this.mMemoryCache.put(task.mId, tempImage);
                            synchronized (VECollageFilterImageLoader.this.mWorkingTaskArrayList) {
                                VECollageFilterImageLoader.this.mWorkingTaskArrayList.remove(task);
                            }
                            if (VECollageFilterImageLoader.this.mListener != null) {
                                VECollageFilterImageLoader.this.mListener.onImageLoaded();
                            }
                        }
                    }
                } catch (Exception e) {
                    VLog.d(TAG, "Thumbnail load thread interrupted. e:" + e.toString());
                    if (task != null) {
                        synchronized (VECollageFilterImageLoader.this.mWorkingTaskArrayList) {
                            VECollageFilterImageLoader.this.mWorkingTaskArrayList.remove(task);
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes the image at filePath through its content Uri as a square center crop, downsampled
     * toward IMAGE_SIZE and rotated by the MediaStore orientation (0 when no row is found).
     * Returns null when bounds cannot be read, decoding fails or any exception occurs.
     */
    private Bitmap getOriginalImage(String filePath) {
        Bitmap src=null, dest = null;
        ContentResolver cr = this.mContext.getContentResolver();
        Uri imageUri = VEUtils.getUriFromFilePath(cr, filePath);
        Cursor cursor = null;
        InputStream is = null;
        String[] projection = new String[] { MediaStore.Images.ImageColumns.ORIENTATION };
        try {
            cursor = this.mContext.getContentResolver().query( imageUri, projection, null, null, null );
            int rotation;
            if (cursor != null && cursor.moveToFirst()) {
                rotation = cursor.getInt( cursor.getColumnIndex( MediaStore.Images.ImageColumns.ORIENTATION ) );
            } else {
                rotation = 0;
            }
            is = cr.openInputStream(imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only width and height, and BitmapFactory reports -1 for them if
            // the header cannot be decoded. The stream is reopened later because this pass
            // consumes it.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            int destWidth = options.outWidth, destHeight = options.outHeight;
            if (destWidth == -1 || destHeight == -1) {
                return null;
            }

            int sampleSize;
            // The integer division happens before the float conversion, and +0.5 then rounds. For
            // example, a 4000×3000 image gives 3000/300 = 10, so sampleSize is 10, which
            // BitmapFactory reduces to the lower power of two, 8. Any edge under 300 gives 0,
            // which BitmapFactory treats as 1.
            float simpleSampleSize = Math.min( destWidth, destHeight )/IMAGE_SIZE;
            sampleSize = (int)( simpleSampleSize + (float)0.5 );

            BitmapFactory.Options sizingOptions = new BitmapFactory.Options();
            sizingOptions.inJustDecodeBounds = false;
            sizingOptions.inSampleSize = sampleSize;
            is = cr.openInputStream(imageUri);
            Bitmap bmp = BitmapFactory.decodeStream(is, null, sizingOptions);
            if (bmp == null) {
                return null;
            }
            Bitmap sizedBitmap = null;
            // Center crop example: a 500×375 decode gives size = 375, diffWidth = 250 - 187 = 63
            // and diffHeight = 0, so the crop starts at x = 63.
            int size = Math.min( bmp.getWidth(), bmp.getHeight() );
            int diffWidth = bmp.getWidth()/2 - size/2;
            int diffHeight = bmp.getHeight()/2 - size/2;

            // A square decode is used as is. Otherwise the cropped copy is kept and the full
            // decode is recycled.
            if( bmp.getWidth() == bmp.getHeight() ) {
                sizedBitmap = bmp;
                is.close();
                dest = rotateBitmap( sizedBitmap, rotation );
            } else {
                sizedBitmap = Bitmap.createBitmap(bmp, diffWidth, diffHeight, size, size);
                is.close();
                bmp.recycle();
                dest = rotateBitmap( sizedBitmap, rotation );
            }
            src = dest;
        } catch (Exception e) {
            VLog.e(TAG, "exception e:"+e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        return src;
    }

    /**
     * Returns src itself when rotation is 0. Otherwise it returns a rotated, filtered copy and
     * recycles src, so callers must not use src afterwards.
     */
    public static Bitmap rotateBitmap(Bitmap src, int rotation) {
        if (rotation == 0) {
            return src;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap dest = Bitmap.createBitmap(src, 0, 0, width,
                height, matrix, true);
        src.recycle();
        return dest;
    }

    /**
     * Called on a loader thread after a decoded or LUT-filtered thumbnail has been cached.
     */
    public interface FilterImageLoadListener {
        public void onImageLoaded();
    }
}
