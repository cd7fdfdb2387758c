/*
 * Loads and caches small video thumbnails for one media source in five independent sets: main,
 * start, end, play and trimmed. Each load method releases its old set, stamps it with a new
 * millisecond id, marks it LOADING_NOW and hands a range to a single background
 * ThumbnailLoadingThread. That thread asks the shared retriever for frames and calls back once the
 * batch completes, fails or is canceled. The matching get method then answers at once from the
 * cached list, or stores the listener to be called when the load ends, so it should run after its
 * load method. Starting any load cancels the previous one, so only one batch runs at a time. The
 * main set keeps an original list plus a working list of bitmap copies, which trimmed loads can
 * replace and clearExceptOriginal restores.
 */
package com.lge.videostudio.videostudiointernal.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lge.media.MediaEditorRetriever;
import com.lge.media.MediaEditorThumbnailInterface;
import com.lge.videostudio.videostudiointernal.VInternalLog;

import java.util.ArrayList;

public class VEThumbnailsManager {

    public static final String TAG = "VEThumbnailsManager";

    /**
     * The single in-flight loader; replaced on each load and dropped by cancelLoadingThumbnails.
     */
    private ThumbnailLoadingThread mThumbnailLoadingThread;
    /**
     * Created by the constructors and resetRetriever, and nulled by releaseRetriever; other
     * methods check for null and isAlive before using it.
     */
    protected MediaEditorRetriever mMediaEditorRetriever;
    /**
     * Per-set listeners waiting on a load in progress. Each load method except the main one resets
     * its own listener to null, so for those sets a get call made before its load call is lost.
     */
    private onThumbnailLoadListener mMainThumbnailLoadListener;
    private onThumbnailLoadListener mStartThumbnailLoadListener;
    private onThumbnailLoadListener mEndThumbnailLoadListener;
    private onThumbnailLoadListener mPlayThumbnailLoadListener;
    private onThumbnailLoadListener mTrimmedThumbnailLoadListener;

    /**
     * Each set's state decides how its get method answers: LOADING_NOW stores the listener,
     * LODING_DONE answers from the list, and LOADING_FAIL or NOT_LOADING report failure. For main,
     * NOT_LOADING stores the listener instead.
     */
    private THUMBNAIL_LOAD_STATE mMainThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
    private THUMBNAIL_LOAD_STATE mStartThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
    private THUMBNAIL_LOAD_STATE mEndThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
    private THUMBNAIL_LOAD_STATE mPlayThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
    private THUMBNAIL_LOAD_STATE mTrimmedThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;

    /**
     * First batch of main thumbnails, kept so the working main list can be rebuilt. Its entries
     * are shared with the list handed to the listener, and its bitmaps are recycled only by
     * clearAll, releaseThumbnailBitmap() or a new first-time load.
     */
    private ArrayList<VEThumbnailData> mFirstOriginalMainThumbnailsArr = new ArrayList<VEThumbnailData>();
    /**
     * Working main list, filled with separate Bitmap copies, so recycling it does not touch the
     * original or trimmed bitmaps.
     */
    private ArrayList<VEThumbnailData> mMainThumbnailsArr = new ArrayList<VEThumbnailData>();
    private ArrayList<VEThumbnailData> mStartThumbnailsArr = new ArrayList<VEThumbnailData>();
    private ArrayList<VEThumbnailData> mEndThumbnailsArr = new ArrayList<VEThumbnailData>();
    private ArrayList<VEThumbnailData> mPlayThumbnailsArr = new ArrayList<VEThumbnailData>();
    private ArrayList<VEThumbnailData> mTrimmedThumbnailsArr = new ArrayList<VEThumbnailData>();

    /**
     * Load ids come from System.currentTimeMillis() at request time; a finished thread delivers
     * results only while its id still equals one of these five fields.
     */
    private long mMainThumbnailLoadingId;
    private long mStartThumbnailLoadingId;
    private long mEndThumbnailLoadingId;
    private long mPlayThumbnailLoadingId;
    private long mTrimmedThumbnailLoadingId;

    /**
     * Set by the path constructor or resetRetriever(String), while mUri is set by the Uri
     * variants; setting one does not clear the other.
     */
    private String mPath = null;
    private Uri mUri = null;

    /**
     * Requested thumbnail size in pixels, passed to the retriever for every load.
     */
    public final static int THUMBNAIL_WIDTH = 160;
    public final static int THUMBNAIL_HEIGHT = 120;

    /**
     * Binds the retriever to a content Uri; mPath stays null in this case.
     */
    public VEThumbnailsManager(Context aContext, Uri uri) {
        mUri = uri;
        mMediaEditorRetriever = MediaEditorRetriever.getInstance();
        mMediaEditorRetriever.setDataSource(aContext, uri);
    }

    /**
     * Binds the retriever to a file path; mUri stays null in this case.
     */
    public VEThumbnailsManager(String mediaSourcePath) {
        mPath = mediaSourcePath;
        mMediaEditorRetriever = MediaEditorRetriever.getInstance();
        mMediaEditorRetriever.setDataSource(mPath);
    }

    /**
     * clearExceptOriginal first rebuilds the main list from the originals, then that rebuilt list
     * is released and the originals are recycled. This leaves every list empty and all five states
     * at NOT_LOADING.
     */
    public void clearAll() {
        clearExceptOriginal();
        mMainThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        releaseThumbnailBitmap(mMainThumbnailsArr);

        for (VEThumbnailData vetb : mFirstOriginalMainThumbnailsArr) {
            if (vetb != null && vetb.getThumbnailBitmap() != null) {
                if (!vetb.getThumbnailBitmap().isRecycled()) {
                    vetb.getThumbnailBitmap().recycle();
                }
            }
        }
        mFirstOriginalMainThumbnailsArr.clear();
    }

    /**
     * Resets start, end, play and trimmed to NOT_LOADING but leaves the main state alone, then
     * refills the working main list with fresh copies of the originals. Example: after a trimmed
     * load replaced main with 30 trimmed copies, this call recycles those and restores copies of
     * the first batch.
     */
    public void clearExceptOriginal() {
        releaseThumbnailBitmap(mMainThumbnailsArr);
        releaseThumbnailBitmap(mStartThumbnailsArr);
        releaseThumbnailBitmap(mEndThumbnailsArr);
        releaseThumbnailBitmap(mPlayThumbnailsArr);
        releaseThumbnailBitmap(mTrimmedThumbnailsArr);

        mStartThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        mEndThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        mPlayThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
        mTrimmedThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;

        for (VEThumbnailData vetb : mFirstOriginalMainThumbnailsArr) {
            if (vetb != null && vetb.getThumbnailBitmap() != null) {
                // copy with isMutable false yields a new immutable bitmap, so the working list can
                // be recycled without affecting the original entry.
                Bitmap copiedBmp = vetb.getThumbnailBitmap().copy(vetb.getThumbnailBitmap().getConfig(), false);
                int time = vetb.getThumbnailTime();
                mMainThumbnailsArr.add(new VEThumbnailData(time, copiedBmp));
            }
        }
    }

    public void loadPlayThumbnails(int startTime, int endTime) {
        // startTime & endTime should be 'ms'
        VInternalLog.d(TAG, "loadPlayThumbnails");
        // The previous play bitmaps are recycled here, so a list a caller got from an earlier
        // getPlayThumbnails becomes empty and its bitmaps unusable.
        releaseThumbnailBitmap(mPlayThumbnailsArr);
        mPlayThumbnailLoadListener = null;
        mPlayThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_NOW;
        mPlayThumbnailLoadingId = System.currentTimeMillis();
        VInternalLog.d(TAG, "loadPlayThumbnail:id=" + mPlayThumbnailLoadingId);
        loadThumbnails(startTime, endTime, new onThumbnailLoadListener() {

            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> bitmapArr) {
                // Shallow clone: the cached list and the list passed on share the same
                // VEThumbnailData entries and bitmaps.
                mPlayThumbnailsArr = (ArrayList<VEThumbnailData>) bitmapArr.clone();
                mPlayThumbnailLoadState = THUMBNAIL_LOAD_STATE.LODING_DONE;
                VInternalLog.d(TAG, "bitmapArr size:" + bitmapArr.size());
                if (mPlayThumbnailLoadListener != null) {
                    mPlayThumbnailLoadListener.onThumbnailLoaded(bitmapArr);
                }
            }

            @Override
            public void onThumbnailLoadFailed() {
                VInternalLog.d(TAG, "loadPlayThumbnails, but load failed");
                mPlayThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_FAIL;
                if (mPlayThumbnailLoadListener != null) {
                    mPlayThumbnailLoadListener.onThumbnailLoadFailed();
                }
            }
        }, mPlayThumbnailLoadingId);
    }

    /**
     * Call after loadPlayThumbnails. While loading, the listener replaces any earlier one and is
     * called later from the loader's callback; otherwise it is called right away.
     */
    public void getPlayThumbnails(onThumbnailLoadListener listener) {
        if (THUMBNAIL_LOAD_STATE.LOADING_NOW.equals(mPlayThumbnailLoadState)) {
            mPlayThumbnailLoadListener = listener;
        } else if (THUMBNAIL_LOAD_STATE.LODING_DONE.equals(mPlayThumbnailLoadState)) {
            if (listener != null) {
                listener.onThumbnailLoaded(mPlayThumbnailsArr);
            }
        } else if (THUMBNAIL_LOAD_STATE.LOADING_FAIL.equals(mPlayThumbnailLoadState)) {
            VInternalLog.d(TAG, "Call getPlayThumbnails, but current state is fail!");
            if (listener != null) {
                listener.onThumbnailLoadFailed();
            }
        } else if (THUMBNAIL_LOAD_STATE.NOT_LOADING.equals(mPlayThumbnailLoadState)) {
            VInternalLog.d(TAG, "NOT loading");
            if (listener != null) {
                listener.onThumbnailLoadFailed();
            }
        }
    }

    /**
     * Unlike the other load methods, this keeps mMainThumbnailLoadListener, so a listener stored
     * by getMainThumbnails before this call still fires.
     */
    public void loadFirstTimeMainThumbnails() {
        VInternalLog.d(TAG, "loadFirstTimeMainThumbnails");
        releaseThumbnailBitmap(mFirstOriginalMainThumbnailsArr);
        mMainThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_NOW;
        mMainThumbnailLoadingId = System.currentTimeMillis();
        VInternalLog.d(TAG, "loadFirstTimeMainThumbnails=" + mMainThumbnailLoadingId);
        // Passes 0 for both bounds and leaves the range to the retriever.
        loadThumbnails(0, 0, new onThumbnailLoadListener() {

            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> bitmapArr) {
                mFirstOriginalMainThumbnailsArr = (ArrayList<VEThumbnailData>) bitmapArr.clone();

                // Copies are appended to the working list without clearing it first, while the
                // original list keeps the loader's own bitmaps.
                for (VEThumbnailData vetb : mFirstOriginalMainThumbnailsArr) {
                    if (vetb != null && vetb.getThumbnailBitmap() != null) {
                        Bitmap copiedBmp = vetb.getThumbnailBitmap().copy(vetb.getThumbnailBitmap().getConfig(), false);
                        int time = vetb.getThumbnailTime();
                        mMainThumbnailsArr.add(new VEThumbnailData(time, copiedBmp));
                    }
                }

                mMainThumbnailLoadState = THUMBNAIL_LOAD_STATE.LODING_DONE;
                VInternalLog.d(TAG, "bitmapArr size:" + bitmapArr.size());
                if (mMainThumbnailLoadListener != null) {
                    // The waiting listener gets the loader's list, whose entries are the
                    // originals, whereas a later getMainThumbnails returns the working copies.
                    mMainThumbnailLoadListener.onThumbnailLoaded(bitmapArr);
                }
            }

            @Override
            public void onThumbnailLoadFailed() {
                VInternalLog.d(TAG, "loadFirstTimeMainThumbnails, but load failed");
                // On failure the original list stays empty, since it was released at the start,
                // while the working list is untouched.
                mMainThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_FAIL;
                if (mMainThumbnailLoadListener != null) {
                    mMainThumbnailLoadListener.onThumbnailLoadFailed();
                }
            }
        }, mMainThumbnailLoadingId);

    }

    /**
     * NOT_LOADING is grouped with LOADING_NOW so a caller may register before
     * loadFirstTimeMainThumbnails runs; the later NOT_LOADING branch is therefore never taken.
     */
    public void getMainThumbnails(onThumbnailLoadListener listener) {
        if (THUMBNAIL_LOAD_STATE.LOADING_NOW.equals(mMainThumbnailLoadState)
                || THUMBNAIL_LOAD_STATE.NOT_LOADING.equals(mMainThumbnailLoadState)) {
            mMainThumbnailLoadListener = listener;
        } else if (THUMBNAIL_LOAD_STATE.LODING_DONE.equals(mMainThumbnailLoadState)) {
            if (listener != null) {
                listener.onThumbnailLoaded(mMainThumbnailsArr);
            }
        } else if (THUMBNAIL_LOAD_STATE.LOADING_FAIL.equals(mMainThumbnailLoadState)) {
            VInternalLog.d(TAG, "Call getMainThumbnails, but current state is fail!");
            if (listener != null) {
                listener.onThumbnailLoadFailed();
            }
        } else if (THUMBNAIL_LOAD_STATE.NOT_LOADING.equals(mMainThumbnailLoadState)) {
            VInternalLog.d(TAG, "NOT loading");
            if (listener != null) {
                listener.onThumbnailLoadFailed();
            }
        }
    }

    /**
     * Lets callers poll the main set instead of registering a listener.
     */
    public THUMBNAIL_LOAD_STATE getMainThumbnailsLoadingState() {
        return mMainThumbnailLoadState;
    }

    /**
     * Returns 0 when the retriever is null or no longer alive, such as after releaseRetriever.
     */
    public int getAudioBitPerSample() {
        if (mMediaEditorRetriever != null && mMediaEditorRetriever.isAlive()) {
            return mMediaEditorRetriever.getAudioBitPerSample();
        } else {
            return 0;
        }
    }

    public void loadTrimmedThumbnails(int startTime, int endTime) {
        // startTime & endTime should be 'ms'

        VInternalLog.d(TAG, "loadTrimmedThumbnails");
        releaseThumbnailBitmap(mTrimmedThumbnailsArr);
        mTrimmedThumbnailLoadListener = null;
        mTrimmedThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_NOW;
        mTrimmedThumbnailLoadingId = System.currentTimeMillis();
        VInternalLog.d(TAG, "mTrimmedThumbnailLoadingId=" + mTrimmedThumbnailLoadingId);
        // Short ranges are widened backwards. Example: start 5000 and end 6500 differ by 1500, so
        // start becomes 3000; start 1000 and end 2000 give -1000, which is clamped to 0. A range
        // of exactly 2000 ms is left unchanged.
        if ((endTime - startTime) < 2000) { // End - Start < 2s
            startTime -= 2000; // start -2s
            startTime = Math.max(0, startTime); // Start could be -, make him 0;
        }
        loadThumbnails(startTime, endTime, new onThumbnailLoadListener() {

            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> bitmapArr) {
                mTrimmedThumbnailsArr = (ArrayList<VEThumbnailData>) bitmapArr.clone();
                mTrimmedThumbnailLoadState = THUMBNAIL_LOAD_STATE.LODING_DONE;
                VInternalLog.d(TAG, "bitmapArr size:" + bitmapArr.size());
                // The working main list is swapped for trimmed copies only when a listener is
                // already waiting; otherwise the swap happens when getTrimmedThumbnails is called
                // in the done state.
                if (mTrimmedThumbnailLoadListener != null) {

                    // Main is recycled first so two sets of main bitmaps are never held; the
                    // copies keep main independent of the trimmed list.
                    releaseThumbnailBitmap(mMainThumbnailsArr);
                    for (VEThumbnailData vetb : mTrimmedThumbnailsArr) {
                        if (vetb != null && vetb.getThumbnailBitmap() != null) {
                            Bitmap copiedBmp = vetb.getThumbnailBitmap().copy(vetb.getThumbnailBitmap().getConfig(), false);
                            int time = vetb.getThumbnailTime();
                            mMainThumbnailsArr.add(new VEThumbnailData(time, copiedBmp));
                        }
                    }
                    mTrimmedThumbnailLoadListener.onThumbnailLoaded(bitmapArr);
                }
            }

            @Override
            public void onThumbnailLoadFailed() {
                VInternalLog.d(TAG, "loadTrimmedThumbnails, but load failed");
                mTrimmedThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_FAIL;
                if (mTrimmedThumbnailLoadListener != null) {
                    mTrimmedThumbnailLoadListener.onThumbnailLoadFailed();
                }
            }
        }, mTrimmedThumbnailLoadingId);
    }

    /**
     * In the done state each call with a non-null listener recycles and rebuilds the working main
     * list, so repeated calls make fresh copies every time; a null listener leaves main untouched.
     */
    public void getTrimmedThumbnails(onThumbnailLoadListener listener) {
        VInternalLog.d(TAG, "trimmed state : " + mTrimmedThumbnailLoadState);
        if (THUMBNAIL_LOAD_STATE.LOADING_NOW.equals(mTrimmedThumbnailLoadState)) {
            mTrimmedThumbnailLoadListener = listener;
        } else if (THUMBNAIL_LOAD_STATE.LODING_DONE.equals(mTrimmedThumbnailLoadState)) {
            if (listener != null) {
                /* Main thumbnails are replaced by copies of the trimmed thumbnails, so release them first */
                releaseThumbnailBitmap(mMainThumbnailsArr);
                for (VEThumbnailData vetb : mTrimmedThumbnailsArr) {
                    if (vetb != null && vetb.getThumbnailBitmap() != null) {
                        Bitmap copiedBmp = vetb.getThumbnailBitmap().copy(vetb.getThumbnailBitmap().getConfig(), false);
                        int time = vetb.getThumbnailTime();
                        mMainThumbnailsArr.add(new VEThumbnailData(time, copiedBmp));
                    }
                }
                listener.onThumbnailLoaded(mTrimmedThumbnailsArr);
            }
        } else if (THUMBNAIL_LOAD_STATE.LOADING_FAIL.equals(mTrimmedThumbnailLoadState)) {
            VInternalLog.d(TAG, "Call getTrimmedThumbnails, but current state is fail!");
            if (listener != null) {
                listener.onThumbnailLoadFailed();
            }
        } else if (THUMBNAIL_LOAD_STATE.NOT_LOADING.equals(mTrimmedThumbnailLoadState)) {
            VInternalLog.d(TAG, "NOT Loading");
            if (listener != null) {
                listener.onThumbnailLoadFailed();
            }
        }
    }

    /**
     * Same flow as loadPlayThumbnails, for the start set; the range is used as given, without the
     * two-second widening of trimmed loads.
     */
    public void loadStartThumbnails(int startTime, int endTime) {
        // startTime & endTime should be 'ms'

        VInternalLog.d(TAG, "loadStartThumbnails");
        releaseThumbnailBitmap(mStartThumbnailsArr);
        mStartThumbnailLoadListener = null;
        mStartThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_NOW;
        mStartThumbnailLoadingId = System.currentTimeMillis();
        VInternalLog.d(TAG, "loadStartThumbnails=" + mStartThumbnailLoadingId);
        loadThumbnails(startTime, endTime, new onThumbnailLoadListener() {

            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> bitmapArr) {
                mStartThumbnailsArr = (ArrayList<VEThumbnailData>) bitmapArr.clone();
                mStartThumbnailLoadState = THUMBNAIL_LOAD_STATE.LODING_DONE;
                VInternalLog.d(TAG, "bitmapArr size:" + bitmapArr.size());
                if (mStartThumbnailLoadListener != null) {
                    mStartThumbnailLoadListener.onThumbnailLoaded(bitmapArr);
                }
            }

            @Override
            public void onThumbnailLoadFailed() {
                VInternalLog.d(TAG, "loadStartThumbnails, but load failed");
                mStartThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_FAIL;
                if (mStartThumbnailLoadListener != null) {
                    mStartThumbnailLoadListener.onThumbnailLoadFailed();
                }
            }
        }, mStartThumbnailLoadingId);

    }

    public void getStartThumbnails(onThumbnailLoadListener listener) {
        if (THUMBNAIL_LOAD_STATE.LOADING_NOW.equals(mStartThumbnailLoadState)) {
            mStartThumbnailLoadListener = listener;
        } else if (THUMBNAIL_LOAD_STATE.LODING_DONE.equals(mStartThumbnailLoadState)) {
            if (listener != null) {
                listener.onThumbnailLoaded(mStartThumbnailsArr);
            }
        } else if (THUMBNAIL_LOAD_STATE.LOADING_FAIL.equals(mStartThumbnailLoadState)) {
            VInternalLog.d(TAG, "Call getStartThumbnails, but current state is fail!");
            if (listener != null) {
                listener.onThumbnailLoadFailed();
            }
        } else if (THUMBNAIL_LOAD_STATE.NOT_LOADING.equals(mStartThumbnailLoadState)) {
            VInternalLog.d(TAG, "NOT loading");
            if (listener != null) {
                listener.onThumbnailLoadFailed();
            }
        }
    }

    /**
     * Same flow as loadStartThumbnails, for the end set.
     */
    public void loadEndThumbnails(int startTime, int endTime) {
        // startTime & endTime should be 'ms'

        VInternalLog.d(TAG, "loadEndThumbnails");
        releaseThumbnailBitmap(mEndThumbnailsArr);
        mEndThumbnailLoadListener = null;
        mEndThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_NOW;
        mEndThumbnailLoadingId = System.currentTimeMillis();
        VInternalLog.d(TAG, "loadEndThumbnails=" + mEndThumbnailLoadingId);
        loadThumbnails(startTime, endTime, new onThumbnailLoadListener() {

            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> bitmapArr) {
                mEndThumbnailsArr = (ArrayList<VEThumbnailData>) bitmapArr.clone();
                mEndThumbnailLoadState = THUMBNAIL_LOAD_STATE.LODING_DONE;
                VInternalLog.d(TAG, "bitmapArr size:" + bitmapArr.size());
                if (mEndThumbnailLoadListener != null) {
                    mEndThumbnailLoadListener.onThumbnailLoaded(bitmapArr);
                }
            }

            @Override
            public void onThumbnailLoadFailed() {
                VInternalLog.d(TAG, "loadEndThumbnails, but load failed");
                mEndThumbnailLoadState = THUMBNAIL_LOAD_STATE.LOADING_FAIL;
                if (mEndThumbnailLoadListener != null) {
                    mEndThumbnailLoadListener.onThumbnailLoadFailed();
                }
            }
        }, mEndThumbnailLoadingId);

    }

    public void getEndThumbnails(onThumbnailLoadListener listener) {
        if (THUMBNAIL_LOAD_STATE.LOADING_NOW.equals(mEndThumbnailLoadState)) {
            mEndThumbnailLoadListener = listener;
        } else if (THUMBNAIL_LOAD_STATE.LODING_DONE.equals(mEndThumbnailLoadState)) {
            if (listener != null) {
                listener.onThumbnailLoaded(mEndThumbnailsArr);
            }
        } else if (THUMBNAIL_LOAD_STATE.LOADING_FAIL.equals(mEndThumbnailLoadState)) {
            VInternalLog.d(TAG, "Call getEndThumbnails, but current state is fail!");
            if (listener != null) {
                listener.onThumbnailLoadFailed();
            }
        } else if (THUMBNAIL_LOAD_STATE.NOT_LOADING.equals(mEndThumbnailLoadState)) {
            VInternalLog.d(TAG, "NOT loading");
            if (listener != null) {
                listener.onThumbnailLoadFailed();
            }
        }
    }

    /**
     * Shared by every load method. Because the previous thread is canceled before the next one
     * starts, only one batch runs. If the retriever reports that cancel and the old id still
     * matches a current set id, that set's listener gets onThumbnailLoadFailed and its state
     * becomes LOADING_FAIL. Example: starting a start load while the first main load runs can
     * leave main failed.
     */
    private void loadThumbnails(int startTime, int endTime, onThumbnailLoadListener listener, long id) {
        // startTime & endTime should be 'ms'

        VInternalLog.d(TAG, "Load thumbnail. start:" + startTime + ",end:" + endTime);
        if (mThumbnailLoadingThread != null) {
            mThumbnailLoadingThread.cancelLoadingThumbnail();
        }
        mThumbnailLoadingThread = new ThumbnailLoadingThread(mPath, startTime, endTime, listener, id);
        // Daemon, so a pending load never keeps the JVM alive on its own.
        mThumbnailLoadingThread.setDaemon(true);
        mThumbnailLoadingThread.start();
    }

    /**
     * Nulls the thread so the next load does not cancel again. States stay as they are, so a set
     * remains LOADING_NOW unless the retriever's cancel callback runs.
     */
    public void cancelLoadingThumbnails() {
        if (mThumbnailLoadingThread != null) {
            VInternalLog.d(TAG, "Cancel loading thumbnails");
            mThumbnailLoadingThread.cancelLoadingThumbnail();
            mThumbnailLoadingThread = null;
        }
    }

    /**
     * Collects one batch of bitmaps into mLoadedBitmapArr and reports the batch to its listener
     * when the retriever signals an end.
     */
    class ThumbnailLoadingThread extends Thread {
        private String mPath = null;
        private int mStartTime = -1;
        private int mEndTime = -1;
        /**
         * Number of thumbnails requested per batch, the same for every set.
         */
        private int mThumbNum = 30;
        private onThumbnailLoadListener mListener = null;
        private long mId;

        /**
         * Owned by this thread. On success the list itself is passed to the listener, which clones
         * it, so its entries end up shared with the cached set.
         */
        final ArrayList<VEThumbnailData> mLoadedBitmapArr;

        public ThumbnailLoadingThread(String mediaSourcePath, int startTime, int endTime, onThumbnailLoadListener listener,
                long id) {
            mPath = mediaSourcePath;
            mStartTime = startTime;
            mEndTime = endTime;
            mListener = listener;
            mId = id;

            mLoadedBitmapArr = new ArrayList<VEThumbnailData>();
        }

        /**
         * Cancels through the manager's shared retriever, so it stops whatever request that
         * retriever is running, not only this thread's.
         */
        public void cancelLoadingThumbnail() {
            VInternalLog.d(TAG, "Cancel loading thumbnail.id:" + mId);
            if (mMediaEditorRetriever != null && mMediaEditorRetriever.isAlive()) {
                mMediaEditorRetriever.cancelThumbnails();
            }
        }

        public void run() {
            if (mMediaEditorRetriever != null && mMediaEditorRetriever.isAlive()) {
                VInternalLog.d(TAG, "Thumbnail loading start.id:" + mId + ", start:" + mStartTime
                        + ",end:" + mEndTime);
                // Millisecond bounds are converted to microseconds with a long multiply, so 2500
                // ms becomes 2,500,000 with no int overflow on long sources.
                mMediaEditorRetriever.getVideoDetailedThumbnail(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, mStartTime * 1000L,
                        mEndTime * 1000L, mThumbNum, new MediaEditorThumbnailInterface() {

                            @Override
                            public void onReceivedThumbnail(int i, Bitmap bitmap, long l) {

                                VInternalLog.d(TAG, "i:" + i + ", l:" + l);
                                // Status codes as handled here: 0 delivers one thumbnail, 1 ends
                                // the batch successfully, 2 is a failure and 3 is a cancel.
                                if (i == 0) { // Update thumbnail image completely

                                    mLoadedBitmapArr.add(new VEThumbnailData((int) l, Bitmap
                                            .createBitmap(bitmap)));
                                    // The retriever's bitmap is recycled once createBitmap has
                                    // produced the stored one.
                                    bitmap.recycle();

                                } else if (i == 1) { // Complete to load thumbnails

                                    VInternalLog.d(TAG, "ThumbLoad complete:id:" + mId);
                                    if (mListener != null) {
                                        // A stale thread whose id matches no set's current id
                                        // drops its results, so an older request cannot overwrite
                                        // a newer one.
                                        if (mId != mMainThumbnailLoadingId
                                                && mId != mStartThumbnailLoadingId
                                                && mId != mEndThumbnailLoadingId
                                                && mId != mPlayThumbnailLoadingId
                                                && mId != mTrimmedThumbnailLoadingId) {
                                            VInternalLog.d(TAG, "ThumbLoad complete, But id changed");
                                        } else {
                                            mListener.onThumbnailLoaded(mLoadedBitmapArr);
                                        }
                                    }

                                } else if (i == 2) { // Fail to load thumbnails

                                    VInternalLog.e(TAG, "Thumbnail load System err! id:" + mId);
                                    // Failure and cancel use the same id test as success, so only
                                    // a still-current request can move its set to LOADING_FAIL.
                                    if (mId == mMainThumbnailLoadingId
                                            || mId == mStartThumbnailLoadingId
                                            || mId == mEndThumbnailLoadingId
                                            || mId == mPlayThumbnailLoadingId
                                            || mId == mTrimmedThumbnailLoadingId) {
                                        if (mListener != null) {
                                            mListener.onThumbnailLoadFailed();
                                        }
                                    }

                                } else if (i == 3) { // Canceled to load thumbnails

                                    VInternalLog.e(TAG, "Thumbnail load canceled! id:" + mId);
                                    if (mId == mMainThumbnailLoadingId
                                            || mId == mStartThumbnailLoadingId
                                            || mId == mEndThumbnailLoadingId
                                            || mId == mPlayThumbnailLoadingId
                                            || mId == mTrimmedThumbnailLoadingId) {
                                        if (mListener != null) {
                                            mListener.onThumbnailLoadFailed();
                                        }
                                    }

                                }
                            }
                        });
            }
        }
    }

    /**
     * Null-safe. Skips entries already recycled, then empties the list in place, so every holder
     * of this same list object sees it empty.
     */
    private void releaseThumbnailBitmap(ArrayList<VEThumbnailData> thumbnailsArr) {
        if (thumbnailsArr != null) {
            for (VEThumbnailData vetb : thumbnailsArr) {
                if (vetb != null && vetb.getThumbnailBitmap() != null) {
                    if (!vetb.getThumbnailBitmap().isRecycled()) {
                        vetb.getThumbnailBitmap().recycle();
                    }
                }
            }
            thumbnailsArr.clear();
        }
    }

    /**
     * Recycles and clears all thumbnail lists except the trimmed thumbnails.
     */
    public void releaseThumbnailBitmap() {

        // Leaves the trimmed list and every load state unchanged, so a get call in the done state
        // may afterwards return an empty list.
        VInternalLog.d(TAG, "releaseThumbnailBitmap");
        releaseThumbnailBitmap(mFirstOriginalMainThumbnailsArr);
        releaseThumbnailBitmap(mMainThumbnailsArr);
        releaseThumbnailBitmap(mStartThumbnailsArr);
        releaseThumbnailBitmap(mEndThumbnailsArr);
        releaseThumbnailBitmap(mPlayThumbnailsArr);
    }

    /**
     * The states each set moves through. releaseRetriever moves any set still LOADING_NOW back to
     * NOT_LOADING.
     */
    public enum THUMBNAIL_LOAD_STATE {
        NOT_LOADING, // Default state or loading some other path before calling
        LOADING_NOW, // Load ing now
        LODING_DONE, // Load complete
        LOADING_FAIL, // Load fail
    }

    /**
     * Cancels any batch and moves every set still LOADING_NOW back to NOT_LOADING, so later get
     * calls report failure instead of waiting; main stores the listener instead. Then it releases
     * the retriever. Does nothing when the retriever is already null or not alive.
     */
    public void releaseRetriever() {
        if (mMediaEditorRetriever != null && mMediaEditorRetriever.isAlive()) {
            mMediaEditorRetriever.cancelThumbnails();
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
            if (mTrimmedThumbnailLoadState == THUMBNAIL_LOAD_STATE.LOADING_NOW) {
                mTrimmedThumbnailLoadState = THUMBNAIL_LOAD_STATE.NOT_LOADING;
            }
            mMediaEditorRetriever.release();
            mMediaEditorRetriever = null;
        }
    }

    /**
     * Points the manager at a new path by releasing the old retriever and binding a fresh one;
     * cached thumbnail lists are kept.
     */
    public void resetRetriever(String mediaSourcePath) {
        mPath = mediaSourcePath;
        releaseRetriever();
        mMediaEditorRetriever = MediaEditorRetriever.getInstance();
        mMediaEditorRetriever.setDataSource(mPath);
    }

    /**
     * Uri variant of resetRetriever; mPath is not cleared.
     */
    public void resetRetriever(Context aContext, Uri uri) {
        mUri = uri;
        releaseRetriever();
        mMediaEditorRetriever = MediaEditorRetriever.getInstance();
        mMediaEditorRetriever.setDataSource(aContext, mUri);
    }

    /**
     * Callback for a finished batch. onThumbnailLoaded receives bitmaps still held in the
     * manager's lists, which its later release calls recycle.
     */
    public interface onThumbnailLoadListener {
        void onThumbnailLoaded(ArrayList<VEThumbnailData> bitmapArr);

        void onThumbnailLoadFailed();
    }

}
