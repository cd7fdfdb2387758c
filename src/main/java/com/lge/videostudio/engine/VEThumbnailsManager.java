/*
 * Keeps one clip's thumbnail bitmaps in separate lists for main, start, end, play, trimmed and
 * slow-motion views, and loads them asynchronously. Each public load method recycles the old list,
 * sets that kind's state to LOADING_NOW, stamps a loading id from the current time and calls the
 * private loader. The loader decodes a single image on a worker thread for clip type 1, or
 * otherwise asks the native clip for frames through a callback. Completion callbacks store the
 * result, set LODING_DONE or LOADING_FAIL, forward it to any listener registered through the
 * matching get method, and re-check whether the ready-to-save listener can fire.
 */
package com.lge.videostudio.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorClip;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorOnGetDetailThumbnailsListenerInterface;
import com.lge.videostudio.util.VLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Manage clip thumbnails and load.
 */
public class VEThumbnailsManager {
    public static final String TAG = "VEThumbnailsManager";

    /**
     * Requested thumbnail size, passed to the native frame extraction and used as the decode
     * target for still images, where the two values are swapped for rotated photos.
     */
    public static final int THUMBNAIL_WIDTH = 160;
    public static final int THUMBNAIL_HEIGHT = 120;

    /**
     * What value of the message sent by the main-load failure path to ask
     * FirstTimeThumbnailsReloadHandler for a delayed retry.
     */
    public static final int MSG_RELOAD_FIRST_THUMBNAILS = 0;

    /**
     * When null, the private loaders return before doing any work and call no listener.
     */
    private VEClipData mClipData; // parent clip.data

    /**
     * Per-kind load state. LOADING_NOW in any tracked kind holds back onReadyToSave, and
     * cancelLoadingThumbnail moves only LOADING_NOW back to NOT_LOADING, leaving finished or
     * failed states as they are.
     */
    public enum THUMBNAIL_LOAD_STATE {
        NOT_LOADING, LOADING_NOW, LODING_DONE, LOADING_FAIL
    }

    /**
     * The slow-motion list has no state field, so its loads never affect isReadyToSave.
     */
    private THUMBNAIL_LOAD_STATE mMainThumbnailLoadState;

    private THUMBNAIL_LOAD_STATE mStartThumbnailLoadState;

    private THUMBNAIL_LOAD_STATE mEndThumbnailLoadState;

    private THUMBNAIL_LOAD_STATE mPlayThumbnailLoadState;

    private THUMBNAIL_LOAD_STATE mTrimedThumbnailLoadState;

    /**
     * Each listener is stored by the matching get method while that kind is LOADING_NOW and is
     * called when the load finishes. The start, end, play and trimmed load methods null their
     * listener first, so a caller must register after starting the load.
     */
    private onThumbnailLoadListener mMainThumbnailLoadListener;

    private onThumbnailLoadListener mStartThumbnailLoadListener;

    private onThumbnailLoadListener mEndThumbnailLoadListener;

    private onThumbnailLoadListener mPlayThumbnailLoadListener;

    private onThumbnailLoadListener mTrimedThumbnailLoadListener;

    /**
     * Counts retries of the first main load. The failure path increments it up to 3, and only
     * cancelLoadingThumbnail resets it to zero.
     */
    private int mFirstThumbnailLoadingTryingNumber = 0;

    /**
     * Owns the bitmaps from the first main load. mMainThumbnailsArr holds immutable copies of
     * them, so the working list can be recycled and rebuilt while these originals stay intact.
     */
    private ArrayList<VEThumbnailData> mFirstOriginalMainThumbnailsArr; // first
                                                                        // created
                                                                        // main
                                                                        // thumbnail
                                                                        // images
                                                                        // array

    private ArrayList<VEThumbnailData> mMainThumbnailsArr; // main thumbnails
                                                           // array

    private ArrayList<VEThumbnailData> mStartThumbnailsArr; // start thumbnails
                                                            // array

    private ArrayList<VEThumbnailData> mEndThumbnailsArr; // end thumbnail image
                                                          // array

    private ArrayList<VEThumbnailData> mPlayThumbnailsArr; // play image array

    private ArrayList<VEThumbnailData> mTrimedThumbnailsArr; // trim image array

    /**
     * Every loading id is the System.currentTimeMillis value taken when its load started. The
     * loader captures the id and, on completion, delivers results only if the id still equals one
     * of the five tracked fields; a newer load of that kind overwrites the field, so stale results
     * are dropped.
     */
    private long mMainThumbnailLoadingId;

    private long mStartThumbnailLoadingId;

    private long mEndThumbnailLoadingId;

    private long mPlayThumbnailLoadingId;

    private long mTrimedThumbnailLoadingId;

    /**
     * Passed to the slow-motion loader, which only writes it to the log and never compares it.
     */
    private long mSlomoThumbnailLoadingId;

    /**
     * Called through checkReadyToSaveListener once no tracked kind is LOADING_NOW.
     */
    private onReadyToSaveListener mReadyToSaveListener = null;

    /**
     * Holds slow-motion results. Within this class its bitmaps are recycled only at the start of
     * the next loadSlomoThumbnails call.
     */
    private ArrayList<VEThumbnailData> mSlomoThumbnailsArr;

    /**
     * Created with the no-argument Handler constructor, which binds to the Looper of the thread
     * that constructs this manager, so retries run on that thread.
     */
    private Handler mFirstTimeThumbnailsReloadHandler = new FirstTimeThumbnailsReloadHandler(this);
    /**
     * A static class with a WeakReference, so a delayed retry message waiting in the queue does
     * not keep the manager reachable.
     */
    private static final class FirstTimeThumbnailsReloadHandler extends Handler {
        WeakReference<VEThumbnailsManager> wr;
        FirstTimeThumbnailsReloadHandler(VEThumbnailsManager thm) {
            wr = new WeakReference<VEThumbnailsManager>(thm);
        }
        @Override
        public void handleMessage(Message msg) {
            // The manager may already have been collected while the 300 ms delay ran; in that case
            // the message is dropped.
            VEThumbnailsManager thm = wr.get();
            if (thm == null) {
                VLog.d(TAG, "tm null");
                return;
            }
            switch (msg.what) {
                case MSG_RELOAD_FIRST_THUMBNAILS:
                    // The retry only runs if the main load is still pending. After
                    // cancelLoadingThumbnail the state is NOT_LOADING, so a message that slipped
                    // through does nothing. The retry reuses the stored main listener, which
                    // loadFirstMainThumbnailWithListener keeps because it only assigns when the
                    // field is null.
                    if (thm.mMainThumbnailLoadState == THUMBNAIL_LOAD_STATE.LOADING_NOW) {
                        thm.loadFirstMainThumbnailWithListener(thm.mMainThumbnailLoadListener);
                    }
                    break;
            }
        }
    }

    /**
     * Moves still-image results from the decoding worker thread back to the thread this handler is
     * bound to, so listeners and state updates run there.
     */
    private Handler mImageClipThumbnailLoadHandler = new ImageClipThumbnailLoadHandler(this);
    private static final class ImageClipThumbnailLoadHandler extends Handler {
        WeakReference<VEThumbnailsManager> wr;

        ImageClipThumbnailLoadHandler(VEThumbnailsManager tm) {
            wr = new WeakReference<VEThumbnailsManager>(tm);
        }

        public void handleMessage(Message msg) {
            VEThumbnailsManager tm = wr.get();
            if (tm == null) {
                VLog.d(TAG, "tm null");
                return;
            }
            // The loader puts the listener in obj, the requested start time in arg1, and the
            // decoded bitmap under "thumbnail". It leaves the Bundle empty when decoding failed,
            // which makes getParcelable return null and leads to the failure branch.
            onThumbnailLoadListener listener = (onThumbnailLoadListener) msg.obj;
            Bundle b = msg.getData();
            Bitmap thumbnail = b.getParcelable("thumbnail");
            if (thumbnail != null) {
                int thumbnailTime = msg.arg1;
                // A still image yields a one-element list whose time is the requested start, for
                // example time 0 for a first main load.
                ArrayList<VEThumbnailData> bitmapArr = new ArrayList<VEThumbnailData>();
                VEThumbnailData thumbnailData = new VEThumbnailData(thumbnailTime,
                        thumbnail);
                bitmapArr.add(thumbnailData);
                listener.onThumbnailLoaded(bitmapArr);
            } else {
                listener.onThumbnailLoadFailed(tm);
            }
        }
    };

    /**
     * Notified when no thumbnail load is in progress any more.
     */
    public interface onReadyToSaveListener {
        void onReadyToSave();
    }

    /**
     * onThumbnailLoaded receives the list that the manager keeps or has just stored, so listeners
     * must not recycle those bitmaps. onThumbnailLoadFailed receives the manager that reported the
     * failure.
     */
    public interface onThumbnailLoadListener {
        void onThumbnailLoaded(ArrayList<VEThumbnailData> bitmapArr);

        void onThumbnailLoadFailed(VEThumbnailsManager tm);
    }

    /**
     * Constructor
     * 
     * @param clipData
     *            parent clip.data
     */
    public VEThumbnailsManager(VEClipData clipData) {
        // Every state starts as NOT_LOADING and every list starts empty, so a get call made before
        // any load reports failure at once.
        mClipData = clipData;
        mMainThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        mStartThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        mEndThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        mPlayThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        mTrimedThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;

        mFirstOriginalMainThumbnailsArr = new ArrayList<VEThumbnailData>();
        mMainThumbnailsArr = new ArrayList<VEThumbnailData>();
        mStartThumbnailsArr = new ArrayList<VEThumbnailData>();
        mEndThumbnailsArr = new ArrayList<VEThumbnailData>();
        mPlayThumbnailsArr = new ArrayList<VEThumbnailData>();
        mTrimedThumbnailsArr = new ArrayList<VEThumbnailData>();
        mSlomoThumbnailsArr = new ArrayList<VEThumbnailData>();
    }

    /**
     * Clear all thumbnails array
     */
    public void clearAll() {
        // clearExceptOriginal first refills mMainThumbnailsArr with copies of the originals, and
        // the next lines recycle those copies straight away. After that the originals are recycled
        // too, leaving every list empty.
        clearExceptOriginal();
        mMainThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        releaseThumbnailBitmap(mMainThumbnailsArr);
        // This loop does the same work as releaseThumbnailBitmap on the original list: it recycles
        // each live bitmap, then the clear below empties the list.
        for (VEThumbnailData itData : mFirstOriginalMainThumbnailsArr) {
            if (itData != null && itData.getThumbnailBitmap() != null
                    && !itData.getThumbnailBitmap().isRecycled()) {
                itData.getThumbnailBitmap().recycle();
            }
        }
        mFirstOriginalMainThumbnailsArr.clear();

        // Dropping the main listener lets the next loadFirstMainThumbnailWithListener install its
        // own, because that method only assigns the listener while the field is null.
        mMainThumbnailLoadListener = null;
    }


    /**
     * Clear all thumbnails except original main thumbnails(first created
     * thumbnail) array
     */
    public void clearExceptOriginal() {

        // Main state is not reset here. A finished main load stays LODING_DONE and is served from
        // the restored copies built below.
        releaseThumbnailBitmap(mMainThumbnailsArr);
        releaseThumbnailBitmap(mStartThumbnailsArr);
        releaseThumbnailBitmap(mEndThumbnailsArr);
        releaseThumbnailBitmap(mPlayThumbnailsArr);
        releaseThumbnailBitmap(mTrimedThumbnailsArr);

        mStartThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        mEndThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        mPlayThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        mTrimedThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;

        // Rebuilds the working main list from the originals using copy(config, false), which gives
        // immutable copies. Recycling mMainThumbnailsArr later then leaves the original bitmaps
        // untouched.
        for (VEThumbnailData itData : mFirstOriginalMainThumbnailsArr) {
            if (itData != null && itData.getThumbnailBitmap() != null
                    && !itData.getThumbnailBitmap().isRecycled()) {
                Bitmap clonedBitmap = itData.getThumbnailBitmap().copy(itData.getThumbnailBitmap().getConfig(), false);
                int thumbnailTime = itData.getThumbnailTime();
                VEThumbnailData cloneData = new VEThumbnailData(thumbnailTime,
                        clonedBitmap);
                mMainThumbnailsArr.add(cloneData);
            }
        }
    }

    /**
     * Load play thumbnail
     * 
     * @param start
     *            start time
     * @param end
     *            end time
     */
    public void loadPlayThumbnails(int start, int end) {
        VLog.d(TAG, "loadPlayThumbnails");
        releaseThumbnailBitmap(mPlayThumbnailsArr);

        // Any listener from an earlier play load is dropped here. Callers must call
        // getPlayThumbnails after this method to be notified.
        mPlayThumbnailLoadListener = null;

        mPlayThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_NOW;
        mPlayThumbnailLoadingId = System.currentTimeMillis();
        VLog.d(TAG, "loadPlayThumbnail:id=" + mPlayThumbnailLoadingId);
        // Passing true makes the native call request exact frames. Passing false for threadNeeded
        // makes the loader offset start and end by the clip's start time.
        loadThumbnails(start, end, new onThumbnailLoadListener() {

            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> bitmapArr) {
                // Stores the delivered VEThumbnailData objects themselves, so the list handed to
                // the listener shares bitmaps that the next loadPlayThumbnails will recycle.
                mPlayThumbnailsArr.clear();
                mPlayThumbnailsArr.addAll(bitmapArr);
                mPlayThumbnailLoadState = THUMBNAIL_LOAD_STATE.LODING_DONE;
                VLog.d(TAG, "bitmapArr size:" + bitmapArr.size());
                if (mPlayThumbnailLoadListener != null) {
                    mPlayThumbnailLoadListener.onThumbnailLoaded(bitmapArr);
                }
                checkReadyToSaveListener();
            }

            @Override
            public void onThumbnailLoadFailed(VEThumbnailsManager tm) {
                VLog.d(TAG, "loadPlayThumbnails, but load failed");
                mPlayThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_FAIL;
                if (mPlayThumbnailLoadListener != null) {
                    mPlayThumbnailLoadListener.onThumbnailLoadFailed(tm);
                }
                checkReadyToSaveListener();
            }
        }, true, mPlayThumbnailLoadingId, false);
    }

    /**
     * Get play thumbnail
     * 
     * @param listener
     *            play thumbnail load listener
     */
    public void getPlayThumbnails(onThumbnailLoadListener listener) {
        // Handles the request according to the current play state. While loading, the new listener
        // replaces any earlier one, so only the most recent caller is notified. Once finished or
        // failed, the listener is answered at once. NOT_LOADING is reported as a failure.
        if (THUMBNAIL_LOAD_STATE.LOADING_NOW.equals(mPlayThumbnailLoadState)) {
            mPlayThumbnailLoadListener = listener;
        } else if (THUMBNAIL_LOAD_STATE.LODING_DONE.equals(mPlayThumbnailLoadState)) {
            if (listener != null) {
                listener.onThumbnailLoaded(mPlayThumbnailsArr);
            }
        } else if (THUMBNAIL_LOAD_STATE.LOADING_FAIL.equals(mPlayThumbnailLoadState)) {
            VLog.d(TAG, "Call getPlayThumbnails, but current state is fail!");
            if (listener != null) {
                listener.onThumbnailLoadFailed(this);
            }
        } else if (THUMBNAIL_LOAD_STATE.NOT_LOADING.equals(mPlayThumbnailLoadState)) {
            VLog.d(TAG, "NOT loading");
            if (listener != null) {
                listener.onThumbnailLoadFailed(this);
            }
        }
    }

    /**
     * Load first created main thumbnail. and it will create main thumbnail
     * array
     */
    public void loadFirstTimeMainThumbnails() {
        // Starts the first main load with no listener of its own. Any listener already stored, for
        // example by getMainThumbnails, is kept.
        loadFirstMainThumbnailWithListener(null);
    }

    /**
     * Loads thumbnails across the whole clip. With threadNeeded true the loader ignores start and
     * end and spans 0 to the original clip time. The stored listener is kept if one exists, so the
     * delayed retry, which passes that same listener back in, keeps notifying the first caller.
     */
    public void loadFirstMainThumbnailWithListener(onThumbnailLoadListener listener) {
        VLog.d(TAG, "loadFirstTimeMainThumbnails");
        // Only the originals are released here. The success path adds copies to mMainThumbnailsArr
        // without clearing it first, so whatever that list already holds stays ahead of the new
        // entries.
        releaseThumbnailBitmap(mFirstOriginalMainThumbnailsArr);

        if (mMainThumbnailLoadListener == null) {
            mMainThumbnailLoadListener = listener;
        }

        mMainThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_NOW;
        mMainThumbnailLoadingId = System.currentTimeMillis();
        VLog.d(TAG, "loadFirstTimeMainThumbnails=" + mMainThumbnailLoadingId);

        // The 0, 0 range only shows up in the log. For a still image it also becomes the single
        // thumbnail's time.
        loadThumbnails(0, 0, new onThumbnailLoadListener() {

            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> bitmapArr) {
                // The originals take ownership of the loaded bitmaps, while the working main list
                // gets immutable copies of them. The listener receives bitmapArr, whose entries
                // are the same objects now held in the originals.
                mFirstOriginalMainThumbnailsArr.clear();
                mFirstOriginalMainThumbnailsArr.addAll(bitmapArr);
                for (VEThumbnailData itData : mFirstOriginalMainThumbnailsArr) {
                    if (itData != null && itData.getThumbnailBitmap() != null) {
                        Bitmap clonedBitmap = itData.getThumbnailBitmap()
                                .copy(itData.getThumbnailBitmap().getConfig(), false);
                        int thumbnailTime = itData.getThumbnailTime();
                        VEThumbnailData thumbnailData = new VEThumbnailData(
                                thumbnailTime, clonedBitmap);
                        mMainThumbnailsArr.add(thumbnailData);
                    }
                }
                mMainThumbnailLoadState = THUMBNAIL_LOAD_STATE.LODING_DONE;
                VLog.d(TAG, "bitmapArr size:" + bitmapArr.size()
                        + ", mMainThumbnailLoadListener:"
                        + mMainThumbnailLoadListener);
                if (mMainThumbnailLoadListener != null) {
                    mMainThumbnailLoadListener.onThumbnailLoaded(bitmapArr);
                }
                checkReadyToSaveListener();
            }

            @Override
            public void onThumbnailLoadFailed(VEThumbnailsManager tm) {
                // Retries only while the clip file still exists and fewer than three retries have
                // run, each posted 300 ms later. For a file that exists, the counter goes from 0
                // to 3 over the first three failures. The fourth failure finds it at 3 and marks
                // the load failed, so there are at most four attempts until cancelLoadingThumbnail
                // resets the counter.
                if (mClipData != null) {
                    String clipPath = mClipData.getClipPath();
                    File f = new File(clipPath);
                    if (f.exists()) {
                        if (mFirstThumbnailLoadingTryingNumber < 3) {
                            mFirstThumbnailLoadingTryingNumber++;
                            VLog
                                    .d(TAG,
                                            "loadFirstTimeMainThumbnails, but load failed. retry after 300ms. try:"
                                                    + mFirstThumbnailLoadingTryingNumber);
                            mFirstTimeThumbnailsReloadHandler.sendEmptyMessageDelayed(MSG_RELOAD_FIRST_THUMBNAILS, 300);
                        } else {
                            VLog
                                    .d(TAG,
                                            "loadFirstTimeMainThumbnails fail. try:"
                                                    + mFirstThumbnailLoadingTryingNumber);
                            mMainThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_FAIL;
                            if (mMainThumbnailLoadListener != null) {
                                mMainThumbnailLoadListener.onThumbnailLoadFailed(tm);
                            }
                            checkReadyToSaveListener();
                        }
                    } else {
                        // A missing file fails at once with no retry, since another attempt could
                        // not find the file either.
                        VLog.e(TAG, clipPath + " NOT exist");
                        mMainThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_FAIL;
                        if (mMainThumbnailLoadListener != null) {
                            mMainThumbnailLoadListener.onThumbnailLoadFailed(tm);
                        }
                        checkReadyToSaveListener();
                    }
                } else {
                    // Without clip data no retry is possible, so the load is marked failed right
                    // away.
                    VLog.e(TAG, "ClipData is null");
                    mMainThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_FAIL;
                    if (mMainThumbnailLoadListener != null) {
                        mMainThumbnailLoadListener.onThumbnailLoadFailed(tm);
                    }
                    checkReadyToSaveListener();
                }
            }
        }, true, mMainThumbnailLoadingId, true);
    }

    /**
     * Works like the other get methods, with one difference: in NOT_LOADING the listener is both
     * stored and told of failure. A later loadFirstMainThumbnailWithListener keeps that stored
     * listener, so the same listener can receive a failure first and a success afterwards.
     */
    public void getMainThumbnails(onThumbnailLoadListener listener) {
        if (THUMBNAIL_LOAD_STATE.LOADING_NOW.equals(mMainThumbnailLoadState)) {
            mMainThumbnailLoadListener = listener;
        } else if (THUMBNAIL_LOAD_STATE.LODING_DONE.equals(mMainThumbnailLoadState)) {
            if (listener != null) {
                listener.onThumbnailLoaded(mMainThumbnailsArr);
            }
        } else if (THUMBNAIL_LOAD_STATE.LOADING_FAIL.equals(mMainThumbnailLoadState)) {
            VLog.d(TAG, "Call getMainThumbnails, but current state is fail!");
            if (listener != null) {
                listener.onThumbnailLoadFailed(this);
            }
        } else if (THUMBNAIL_LOAD_STATE.NOT_LOADING.equals(mMainThumbnailLoadState)) {
            VLog.d(TAG, "NOT loading");
            mMainThumbnailLoadListener = listener;
            if (listener != null) {
                listener.onThumbnailLoadFailed(this);
            }
        }
    }

    public THUMBNAIL_LOAD_STATE getMainThumbnailsLoadingState() {
        return mMainThumbnailLoadState;
    }

    /**
     * Untracked load. It sets no state, does not affect readiness, and calls the caller's listener
     * directly instead of a stored field. Each call recycles the previous slow-motion bitmaps
     * before starting.
     */
    public void loadSlomoThumbnails(int start, int end, onThumbnailLoadListener listener) {
        VLog.d(TAG);
        releaseThumbnailBitmap(mSlomoThumbnailsArr);

        mSlomoThumbnailLoadingId = System.currentTimeMillis();
        VLog.d(TAG, "mTrimedThumbnailLoadingId=" + mSlomoThumbnailLoadingId);
        // Calls the private overload of the same name, which ignores end and reads from the clip's
        // end.
        loadSlomoThumbnails(start, end, new onThumbnailLoadListener() {

            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> bitmapArr) {
                mSlomoThumbnailsArr.clear();
                mSlomoThumbnailsArr.addAll(bitmapArr);
                VLog.d(TAG, "bitmapArr size:" + bitmapArr.size());
                if (listener != null) {
                    listener.onThumbnailLoaded(bitmapArr);
                }
            }

            @Override
            public void onThumbnailLoadFailed(VEThumbnailsManager tm) {
                VLog.d(TAG, "loadTrimedThumbnails, but load failed");
                if (listener != null) {
                    listener.onThumbnailLoadFailed(tm);
                }
            }
        }, true, mSlomoThumbnailLoadingId, false);
    }

    /**
     * Trimmed results are delivered either here on completion, if a listener was registered while
     * loading, or later by getTrimedThumbnails. In both cases the working main list is replaced
     * with copies of the trimmed frames.
     */
    public void loadTrimedThumbnails(int start, int end) {
        VLog.d(TAG, "loadTrimedThumbnails");
        releaseThumbnailBitmap(mTrimedThumbnailsArr);

        mTrimedThumbnailLoadListener = null;

        mTrimedThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_NOW;
        mTrimedThumbnailLoadingId = System.currentTimeMillis();

        VLog.d(TAG, "mTrimedThumbnailLoadingId=" + mTrimedThumbnailLoadingId);

        // Ranges shorter than 2000 ms are widened by moving the start 2000 ms earlier, clamped at
        // 0. For example, start 5000 and end 6000 become 3000 to 6000, and start 1000 and end 2500
        // become 0 to 2500.
        int realStart = start;
        if (end - start < 2000) {
            realStart = realStart - 2000;
            realStart = Math.max(0, realStart);
        }

        loadThumbnails(realStart, end, new onThumbnailLoadListener() {
            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> bitmapArr) {
                mTrimedThumbnailsArr.clear();
                mTrimedThumbnailsArr.addAll(bitmapArr);
                mTrimedThumbnailLoadState = THUMBNAIL_LOAD_STATE.LODING_DONE;
                VLog.d(TAG, "bitmapArr size:" + bitmapArr.size());
                // mMainThumbnailsArr is only swapped when a listener is registered at completion.
                // Otherwise getTrimedThumbnails does the swap when it is called later.
                if (mTrimedThumbnailLoadListener != null) {
                    releaseThumbnailBitmap(mMainThumbnailsArr);
                    for (VEThumbnailData itData : mTrimedThumbnailsArr) {
                        if (itData != null && itData.getThumbnailBitmap() != null) {
                            // Immutable copies keep the main list independent of the trimmed list,
                            // so releasing one does not recycle the other's bitmaps.
                            Bitmap clonedBitmap = itData.getThumbnailBitmap().copy(itData.getThumbnailBitmap().getConfig(), false);
                            int thumbnailTime = itData.getThumbnailTime();
                            VEThumbnailData thumbnailData = new VEThumbnailData(
                                    thumbnailTime, clonedBitmap);
                            mMainThumbnailsArr.add(thumbnailData);
                        }
                    }
                    mTrimedThumbnailLoadListener.onThumbnailLoaded(bitmapArr);
                }
                checkReadyToSaveListener();
            }

            @Override
            public void onThumbnailLoadFailed(VEThumbnailsManager vm) {
                VLog.d(TAG, "loadTrimedThumbnails, but load failed");
                mTrimedThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_FAIL;
                if (mTrimedThumbnailLoadListener != null) {
                    mTrimedThumbnailLoadListener.onThumbnailLoadFailed(vm);
                }
                checkReadyToSaveListener();
            }
        }, true, mTrimedThumbnailLoadingId, false);
    }

    /**
     * Unlike the other get methods, this one calls checkReadyToSaveListener in every settled
     * state, and in the finished state it also overwrites the working main list with copies of the
     * trimmed frames.
     */
    public void getTrimedThumbnails(onThumbnailLoadListener listener) {
        VLog.d(TAG, "trimed state : " + mTrimedThumbnailLoadState);
        if (THUMBNAIL_LOAD_STATE.LOADING_NOW.equals(mTrimedThumbnailLoadState)) {
            mTrimedThumbnailLoadListener = listener;
        } else if (THUMBNAIL_LOAD_STATE.LODING_DONE.equals(mTrimedThumbnailLoadState)) {
            if (listener != null) {
                // Replacing the main list only happens when a listener is given; with a null
                // listener the main list stays as it was.
                releaseThumbnailBitmap(mMainThumbnailsArr);
                for (VEThumbnailData itData : mTrimedThumbnailsArr) {
                    if (itData != null && itData.getThumbnailBitmap() != null) {
                        Bitmap clonedBitmap = itData.getThumbnailBitmap().copy(itData.getThumbnailBitmap().getConfig(), false);
                        int thumbnailTime = itData.getThumbnailTime();
                        VEThumbnailData thumbnailData = new VEThumbnailData(
                                thumbnailTime, clonedBitmap);
                        mMainThumbnailsArr.add(thumbnailData);
                    }
                }

                // The listener gets the stored trimmed list itself, not the copies now held in the
                // main list.
                listener.onThumbnailLoaded(mTrimedThumbnailsArr);
            }
            checkReadyToSaveListener();
        } else if (THUMBNAIL_LOAD_STATE.LOADING_FAIL.equals(mTrimedThumbnailLoadState)) {
            VLog.d(TAG, "Call getTrimedThumbnails, but current state is fail!");
            if (listener != null) {
                listener.onThumbnailLoadFailed(this);
            }
            checkReadyToSaveListener();
        } else if (THUMBNAIL_LOAD_STATE.NOT_LOADING.equals(mTrimedThumbnailLoadState)) {
            VLog.d(TAG, "NOT Loading");
            if (listener != null) {
                listener.onThumbnailLoadFailed(this);
            }
            checkReadyToSaveListener();
        }
    }

    /**
     * Follows the same pattern as loadPlayThumbnails, for the start-side list: release, clear
     * listener, stamp id, then load the range offset by the clip start.
     */
    public void loadStartThumbnails(int start, int end) {
        VLog.d(TAG, "loadStartThumbnails");
        releaseThumbnailBitmap(mStartThumbnailsArr);

        mStartThumbnailLoadListener = null;
        mStartThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_NOW;
        mStartThumbnailLoadingId = System.currentTimeMillis();
        VLog.d(TAG, "loadStartThumbnails=" + mStartThumbnailLoadingId);
        loadThumbnails(start, end, new onThumbnailLoadListener() {

            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> bitmapArr) {
                mStartThumbnailsArr.clear();
                mStartThumbnailsArr.addAll(bitmapArr);
                mStartThumbnailLoadState = THUMBNAIL_LOAD_STATE.LODING_DONE;
                VLog.d(TAG, "bitmapArr size:" + bitmapArr.size());
                if (mStartThumbnailLoadListener != null) {
                    mStartThumbnailLoadListener.onThumbnailLoaded(bitmapArr);
                }
                checkReadyToSaveListener();

            }

            @Override
            public void onThumbnailLoadFailed(VEThumbnailsManager tm) {
                VLog.d(TAG, "loadStartThumbnails, but load failed");
                mStartThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_FAIL;
                if (mStartThumbnailLoadListener != null) {
                    mStartThumbnailLoadListener.onThumbnailLoadFailed(tm);
                }
                checkReadyToSaveListener();
            }
        }, true, mStartThumbnailLoadingId, false);
    }

    /**
     * Registers the listener while loading, answers at once when finished or failed, and reports
     * NOT_LOADING as a failure.
     */
    public void getStartThumbnails(onThumbnailLoadListener listener) {
        if (THUMBNAIL_LOAD_STATE.LOADING_NOW.equals(mStartThumbnailLoadState)) {
            mStartThumbnailLoadListener = listener;
        } else if (THUMBNAIL_LOAD_STATE.LODING_DONE.equals(mStartThumbnailLoadState)) {
            if (listener != null) {
                listener.onThumbnailLoaded(mStartThumbnailsArr);
            }
        } else if (THUMBNAIL_LOAD_STATE.LOADING_FAIL.equals(mStartThumbnailLoadState)) {
            VLog.d(TAG, "Call getStartThumbnails, but current state is fail!");
            if (listener != null) {
                listener.onThumbnailLoadFailed(this);
            }
        } else if (THUMBNAIL_LOAD_STATE.NOT_LOADING.equals(mStartThumbnailLoadState)) {
            VLog.d(TAG, "NOT loading");
            if (listener != null) {
                listener.onThumbnailLoadFailed(this);
            }
        }
    }

    /**
     * Follows the same pattern as loadStartThumbnails, for the end-side list.
     */
    public void loadEndThumbnails(int start, int end) {
        VLog.d(TAG, "loadEndThumbnails");
        releaseThumbnailBitmap(mEndThumbnailsArr);

        mEndThumbnailLoadListener = null;
        mEndThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_NOW;
        mEndThumbnailLoadingId = System.currentTimeMillis();
        VLog.d(TAG, "loadEndThumbnails=" + mEndThumbnailLoadingId);
        loadThumbnails(start, end, new onThumbnailLoadListener() {

            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> bitmapArr) {
                mEndThumbnailsArr.clear();
                mEndThumbnailsArr.addAll(bitmapArr);
                mEndThumbnailLoadState = THUMBNAIL_LOAD_STATE.LODING_DONE;
                VLog.d(TAG, "bitmapArr size:" + bitmapArr.size());
                if (mEndThumbnailLoadListener != null) {
                    mEndThumbnailLoadListener.onThumbnailLoaded(bitmapArr);
                }
                checkReadyToSaveListener();
            }

            @Override
            public void onThumbnailLoadFailed(VEThumbnailsManager tm) {
                VLog.d(TAG, "loadEndThumbnails, but load failed");
                mEndThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_FAIL;
                if (mEndThumbnailLoadListener != null) {
                    mEndThumbnailLoadListener.onThumbnailLoadFailed(tm);
                }
                checkReadyToSaveListener();
            }
        }, true, mEndThumbnailLoadingId, false);
    }

    /**
     * Same four-state dispatch as getStartThumbnails, applied to the end list.
     */
    public void getEndThumbnails(onThumbnailLoadListener listener) {
        if (THUMBNAIL_LOAD_STATE.LOADING_NOW.equals(mEndThumbnailLoadState)) {
            mEndThumbnailLoadListener = listener;
        } else if (THUMBNAIL_LOAD_STATE.LODING_DONE.equals(mEndThumbnailLoadState)) {
            if (listener != null) {
                listener.onThumbnailLoaded(mEndThumbnailsArr);
            }
        } else if (THUMBNAIL_LOAD_STATE.LOADING_FAIL.equals(mEndThumbnailLoadState)) {
            VLog.d(TAG, "Call getEndThumbnails, but current state is fail!");
            if (listener != null) {
                listener.onThumbnailLoadFailed(this);
            }
        } else if (THUMBNAIL_LOAD_STATE.NOT_LOADING.equals(mEndThumbnailLoadState)) {
            VLog.d(TAG, "NOT loading");
            if (listener != null) {
                listener.onThumbnailLoadFailed(this);
            }
        }
    }

    /**
     * Shared loader. loadBitmapImage becomes the exact-frames flag of the native call, loadId is
     * checked against the tracked ids before any result is delivered, and threadNeeded chooses a
     * whole-clip range over a range offset by the clip start. Returns without calling the listener
     * when there is no clip data.
     */
    private void loadThumbnails(int start, int end, onThumbnailLoadListener listener,
            boolean loadBitmapImage, long loadId, boolean threadNeeded) {
        if (mClipData == null) {
            return;
        }

        // Filled by the native callback as frames arrive and handed over whole on completion. A
        // new list is made for each call, so concurrent loads do not mix frames.
        final ArrayList<VEThumbnailData> mLoadedBitmapArr = new ArrayList<VEThumbnailData>();
        int realStartTime = 0;
        int realEndTime = 0;
        // A negative start becomes 0 and a negative end becomes the clip duration, so -1 can be
        // passed to mean "to the end".
        start = start < 0 ? 0 : start;
        end = end < 0 ? mClipData.getDuration() : end;

        // Clip type 1 is handled as a still image. It is decoded on a new thread, and tempStart
        // carries the requested start into the worker as the thumbnail's time.
        if (mClipData.getClipType() == 1) {
            final int tempStart = start;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String imagePath = mClipData.getClipPath();
                    Bitmap thumbnail = null;
                    if (imagePath != null) {
                        File f = new File(imagePath);
                        if (f.exists()) {
                            thumbnail = getImageThumbnail(imagePath);
                        }
                    }
                    // With no listener there is no one to notify, so the decoded bitmap is simply
                    // dropped.
                    if (listener == null) {
                        return;
                    }
                    // The result counts only if its id still matches one of the five tracked
                    // kinds; ids are compared across all kinds, not just the one that started the
                    // load.
                    boolean validID = false;
                    if (loadId == mMainThumbnailLoadingId) {
                        validID = true;
                    } else if (loadId == mStartThumbnailLoadingId) {
                        validID = true;
                    } else if (loadId == mEndThumbnailLoadingId) {
                        validID = true;
                    } else if (loadId == mPlayThumbnailLoadingId) {
                        validID = true;
                    } else if (loadId == mTrimedThumbnailLoadingId) {
                        validID = true;
                    }
                    if (!validID) {
                        VLog.d(TAG, "ThumbLoad complete, But id changed");
                    } else {
                        // The result is posted to mImageClipThumbnailLoadHandler so the listener
                        // runs on that handler's thread. On decode failure no bitmap is put in the
                        // Bundle, and the handler reports failure.
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        if (thumbnail != null) {
                            b.putParcelable("thumbnail", thumbnail);
                        }
                        msg.arg1 = tempStart;
                        msg.obj = listener;
                        msg.setData(b);
                        mImageClipThumbnailLoadHandler.sendMessage(msg);
                    }
                }
            }).start();
        } else {
            // Without a native clip the failure is reported synchronously, before this method
            // returns.
            LGVideoEditorClip nativeClip = mClipData.getNativeClip();
            if (nativeClip == null) {
                VLog.e(TAG, "Native clip is null");
                if (listener != null) {
                    listener.onThumbnailLoadFailed(this);
                }
                return;
            }

            boolean exactFrames = loadBitmapImage;

            // A whole-clip load spans 0 to the original clip time. Otherwise the range is shifted
            // by the clip start time; if both ends land on the same point, the end is moved to the
            // clip end. For example, with a clip start of 10000 and start = end = 0, the range
            // becomes 10000 to getEndTime().
            if (threadNeeded) {
                realEndTime = mClipData.getOriginalClipTime();
            } else {
                realStartTime = mClipData.getStartTime() + start;
                realEndTime = mClipData.getStartTime() + end;
                if (realStartTime == realEndTime) {
                    realEndTime = mClipData.getEndTime();
                }
            }

            VLog.d(TAG, "thumbnail load:start:" + start + ",end:" + end
                    + ", id:" + loadId);
            VLog.d(TAG, "thumbnail load:realStartTime:" + realStartTime
                    + ",realEndTime:" + realEndTime);
            VLog.d(TAG, "getVideoClipDetailThumbnails");
            nativeClip.getVideoClipDetailThumbnails(THUMBNAIL_WIDTH,
                    THUMBNAIL_HEIGHT, realStartTime, realEndTime, 30, exactFrames,
                    new LGVideoEditorOnGetDetailThumbnailsListenerInterface() {
                        @Override
                        public void onGetDetailThumbnailResult(int nEventType,
                                Bitmap bitmap, int row, int column, int timeStamp) {
                            // Each successful frame is added with the timestamp the native side
                            // reports. Frames arrive one per callback until a completion or error
                            // event.
                            if (nEventType == LGVideoEditorOnGetDetailThumbnailsListenerInterface.EVENT_OK) {
                                Bitmap clonedBitmap = Bitmap.createBitmap(bitmap);
                                VEThumbnailData thumbnailData = new VEThumbnailData(timeStamp,
                                        clonedBitmap);
                                mLoadedBitmapArr.add(thumbnailData);
                            } else if (nEventType == LGVideoEditorOnGetDetailThumbnailsListenerInterface.EVENT_COMPLETED) {
                                VLog.d(TAG, "ThumbLoad complete:id:" + loadId);
                                if (listener != null) {
                                    boolean validID = false;
                                    if (loadId == mMainThumbnailLoadingId) {
                                        validID = true;
                                    } else if (loadId == mStartThumbnailLoadingId) {
                                        validID = true;
                                    } else if (loadId == mEndThumbnailLoadingId) {
                                        validID = true;
                                    } else if (loadId == mPlayThumbnailLoadingId) {
                                        validID = true;
                                    } else if (loadId == mTrimedThumbnailLoadingId) {
                                        validID = true;
                                    }
                                    if (!validID) {
                                        VLog
                                                .d(TAG,
                                                        "ThumbLoad complete, But id changed");
                                    } else {
                                        listener.onThumbnailLoaded(mLoadedBitmapArr);
                                    }
                                }
                            } else if (nEventType == LGVideoEditorOnGetDetailThumbnailsListenerInterface.EVENT_SYS_ERR) {
                                VLog.e(TAG, "Thumbnail load System err! id:" + loadId);
                            } else if (nEventType < 0) {
                                VLog.e(TAG, "Thumbnail load fail! id:" + loadId);
                                boolean validID = false;
                                if (loadId == mMainThumbnailLoadingId) {
                                    validID = true;
                                } else if (loadId == mStartThumbnailLoadingId) {
                                    validID = true;
                                } else if (loadId == mEndThumbnailLoadingId) {
                                    validID = true;
                                } else if (loadId == mPlayThumbnailLoadingId) {
                                    validID = true;
                                } else if (loadId == mTrimedThumbnailLoadingId) {
                                    validID = true;
                                }
                                if (validID && listener != null) {
                                    listener.onThumbnailLoadFailed(VEThumbnailsManager.this);
                                }
                            }

                        }
                    });
        }
    }

    /**
     * Slow-motion variant. It ignores the end argument and never checks ids, so every completion
     * or failure reaches the listener, and it requests frames with a different count argument than
     * the main loader.
     */
    private void loadSlomoThumbnails(int start, int end, onThumbnailLoadListener listener,
            boolean loadBitmapImage, long loadId, boolean threadNeeded) {
        if (mClipData == null) {
            return;
        }

        final ArrayList<VEThumbnailData> mLoadedBitmapArr = new ArrayList<VEThumbnailData>();

        LGVideoEditorClip nativeClip = mClipData.getNativeClip();
        if (nativeClip == null) {
            VLog.e(TAG, "Native clip is null");
            if (listener != null) {
                listener.onThumbnailLoadFailed(this);
            }
            return;
        }

        boolean exactFrames = loadBitmapImage;

        // always load up to the clip end, covering at least the last second
        end = mClipData.getDuration();
        // A start that is negative or less than a second before the clip end is moved back to
        // exactly one second before it. For example, with a duration of 10000 and a start of 9500,
        // the range becomes 9000 to 10000.
        if (start < 0 || end - start < 1000) {
            start = end - 1000;
        }

        VLog.d(TAG, "thumbnail load:realStartTime:" + start +
                ",realEndTime:" + end);
        VLog.d(TAG, "getVideoClipDetailThumbnails");
        nativeClip.getVideoClipDetailThumbnails(
                THUMBNAIL_WIDTH,
                THUMBNAIL_HEIGHT,
                start, end, 1, exactFrames,
                new LGVideoEditorOnGetDetailThumbnailsListenerInterface() {
                    @Override
                    public void onGetDetailThumbnailResult(int nEventType,
                            Bitmap bitmap, int row, int column, int timeStamp) {
                        if (nEventType == LGVideoEditorOnGetDetailThumbnailsListenerInterface.EVENT_OK) {
                            Bitmap clonedBitmap = Bitmap.createBitmap(bitmap);
                            VEThumbnailData thumbnailData = new VEThumbnailData(timeStamp,
                                    clonedBitmap);
                            mLoadedBitmapArr.add(thumbnailData);
                        } else if (nEventType == LGVideoEditorOnGetDetailThumbnailsListenerInterface.EVENT_COMPLETED) {
                            VLog.d(TAG, "ThumbLoad complete:id:" + loadId);
                            if (listener != null) {
                                listener.onThumbnailLoaded(mLoadedBitmapArr);
                            }
                        } else if (nEventType == LGVideoEditorOnGetDetailThumbnailsListenerInterface.EVENT_SYS_ERR) {
                            VLog.e(TAG, "Thumbnail load System err! id:" + loadId);
                        } else if (nEventType < 0) {
                            VLog.e(TAG, "Thumbnail load fail! id:" + loadId);
                            if (listener != null) {
                                listener.onThumbnailLoadFailed(VEThumbnailsManager.this);
                            }
                        }

                    }
                });
    }

    /**
     * Fires at once if nothing is loading, so a listener set while idle is notified during this
     * call.
     */
    public void setReadyToSaveListener(onReadyToSaveListener listener) {
        mReadyToSaveListener = listener;
        checkReadyToSaveListener();
    }

    /**
     * Called after every tracked completion or failure, so the listener can be notified more than
     * once over the manager's life.
     */
    private void checkReadyToSaveListener() {
        if (mReadyToSaveListener != null) {
            if (isReadyToSave()) {
                mReadyToSaveListener.onReadyToSave();
            }
        }
    }

    /**
     * Only the five tracked states count; slow-motion loads have no state and never delay saving.
     */
    private boolean isReadyToSave() {
        if (mMainThumbnailLoadState != THUMBNAIL_LOAD_STATE.LOADING_NOW
                && mStartThumbnailLoadState != THUMBNAIL_LOAD_STATE.LOADING_NOW
                && mEndThumbnailLoadState != THUMBNAIL_LOAD_STATE.LOADING_NOW
                && mPlayThumbnailLoadState != THUMBNAIL_LOAD_STATE.LOADING_NOW
                && mTrimedThumbnailLoadState != THUMBNAIL_LOAD_STATE.LOADING_NOW) {
            return true;
        }

        return false;
    }

    /**
     * Release thumbnails bitmap
     * 
     * @param b thumbnails bitmap array
     */
    private void releaseThumbnailBitmap(ArrayList<VEThumbnailData> b) {
        // Skips null entries, null bitmaps and bitmaps already recycled, so calling it twice on
        // the same list is harmless. Clearing the list afterwards drops the recycled entries.
        if (b != null) {
            for (VEThumbnailData itData : b) {
                if (itData != null && itData.getThumbnailBitmap() != null
                        && !itData.getThumbnailBitmap().isRecycled()) {
                    itData.getThumbnailBitmap().recycle();
                }
            }
            b.clear();
        }
    }

    /**
     * Release all created thumbnails
     */
    public void releaseThumbnailBitmap() {
        VLog.d(TAG, "releaseThumbnailBitmap");
        releaseThumbnailBitmap(mFirstOriginalMainThumbnailsArr);
        releaseThumbnailBitmap(mMainThumbnailsArr);
        releaseThumbnailBitmap(mStartThumbnailsArr);
        releaseThumbnailBitmap(mEndThumbnailsArr);
        releaseThumbnailBitmap(mPlayThumbnailsArr);
        releaseThumbnailBitmap(mTrimedThumbnailsArr);
    }

    /**
     * Removes any pending main retry and resets the retry counter, then calls the static
     * LGVideoEditorClip.cancelThumbnails. Only states that are LOADING_NOW change, to NOT_LOADING,
     * and no listener or ready-to-save callback is called here.
     */
    public void cancelLoadingThumbnail() {
        VLog.d(TAG, "Cancel loading thumbnail.");

        mFirstTimeThumbnailsReloadHandler.removeMessages(MSG_RELOAD_FIRST_THUMBNAILS);
        mFirstThumbnailLoadingTryingNumber = 0;

        LGVideoEditorClip.cancelThumbnails();
        if (mMainThumbnailLoadState == THUMBNAIL_LOAD_STATE.LOADING_NOW) {
            mMainThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        }
        if (mStartThumbnailLoadState == THUMBNAIL_LOAD_STATE.LOADING_NOW) {
            mStartThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        }
        if (mEndThumbnailLoadState == THUMBNAIL_LOAD_STATE.LOADING_NOW) {
            mEndThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        }
        if (mPlayThumbnailLoadState == THUMBNAIL_LOAD_STATE.LOADING_NOW) {
            mPlayThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        }
        if (mTrimedThumbnailLoadState == THUMBNAIL_LOAD_STATE.LOADING_NOW) {
            mTrimedThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        }
    }

    /**
     * Decodes a still image into a thumbnail, following its EXIF orientation. Any exception, or a
     * file the decoder cannot read, returns null, which the caller treats as a load failure.
     */
    private Bitmap getImageThumbnail(String imagePath) {
        Bitmap bitmap = null;
        int width = 0;
        int height = 0;

        try {
            int orientation = 0;
            int swapValue = 0;
            ExifInterface exifInterface = new ExifInterface(imagePath);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            // For 90, 180 and 270 degree orientations the target width and height are swapped. Any
            // other value, including an absent tag that reads as 0, is treated as no rotation.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    swapValue = THUMBNAIL_WIDTH;
                    width = THUMBNAIL_HEIGHT;
                    height = swapValue;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    swapValue = THUMBNAIL_WIDTH;
                    width = THUMBNAIL_HEIGHT;
                    height = swapValue;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    swapValue = THUMBNAIL_WIDTH;
                    width = THUMBNAIL_HEIGHT;
                    height = swapValue;
                    break;
                default:
                    orientation = 0;
                    width = THUMBNAIL_WIDTH;
                    height = THUMBNAIL_HEIGHT;
                    break;
            }
            VLog.d(TAG, "orientation:" + orientation);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image bounds. A result of -1 for either side means the
            // file could not be decoded as an image, so the method stops early.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(imagePath, options);
            int orgImageWidth = options.outWidth;
            int orgImageHeight = options.outHeight;

            if (orgImageWidth == -1 || orgImageHeight == -1) {
                return null;
            }

            // calculating in-sample-size value
            int orgImageSizeMin = Math.min(orgImageWidth, orgImageHeight);
            // The smaller target side is 120 with or without the swap. For example, a 4000x3000
            // photo gives 3000 / 120 = 25, which the decoder may round to a power of two. An image
            // smaller than 120 on its short side gives 0, which the decoder treats as 1.
            int thumbSizeMin = Math.min(height, width);
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = orgImageSizeMin / thumbSizeMin;
            // create decoded bitmap image
            bitmap = BitmapFactory.decodeFile(imagePath, options);
            // Rotation produces a new bitmap and recycles the decoded one, so only the rotated
            // result may be used afterwards.
            if (orientation != 0) {
                bitmap = rotateBitmap(bitmap, orientation);
            }
        } catch (Exception e) {
            bitmap = null;
            VLog.e(TAG, "exception e:" + e.toString());
        }
        return bitmap;
    }

    /**
     * Returns a new bitmap rotated about its own bounds with filtering, and recycles the input.
     * Callers must not touch the passed bitmap after this call unless orientation is 0, in which
     * case the input is returned unchanged.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        if (orientation == 0) {
            return bitmap;
        }
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);

        Bitmap r_bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                true);
        bitmap.recycle();
        return r_bitmap;
    }

    public VEClipData getClipData() {
        return mClipData;
    }

}
