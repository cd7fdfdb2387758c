/*
 * Wraps one MediaEditor instance to preview, trim and export a single video input, given either as
 * a file path or as a Uri with its file descriptor. The five-argument startInitialize runs
 * makeEngine on a VEThread and posts the result code to a Handler, which reports it through
 * onEngineInitialized. After that, the play, seek, trim and save methods drive the editor, and its
 * info callbacks update mState, mPreviewTime and the pending-seek queue before forwarding events
 * to the listener. Thumbnail requests go to a VEThumbnailsManager; for over-FHD content the
 * trimmed, start, end and play requests are skipped or answered with main thumbnails. centerTrim
 * swaps in a separate info listener, saves two kept pieces to a cache file and then reloads that
 * file as the only input. Fields such as mIsEncoding, mEditor and mSeekQueue are read and written
 * by the caller's thread, worker threads and editor callbacks.
 */
package com.lge.videostudio.videostudiointernal.engine;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.lge.media.MediaEditor;
import com.lge.videostudio.util.VEThread;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VEWakeLockUtil;
import com.lge.videostudio.videostudiointernal.VInternalLog;
import com.lge.videostudio.videostudiointernal.engine.data.VEEditData;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VEEngine {
    public static final String TAG = "VEEngine";

    /**
     * Message codes posted from the initialization thread to mMetadataRetrieverHandler; the done
     * message carries mResultCode in arg1.
     */
    private static final int MSG_METADATA_DONE_STARTINIT = 0;

    private static final int MSG_THREAD_ABORT = -1;

    /**
     * Local mirror of playback state, changed by the play, pause and stop calls and by the
     * editor's status-change event, where extra 1001 maps to PLAY and 1002 to PAUSE.
     */
    public enum PLAY_STATE {STOP, PLAY, PAUSE };

    /**
     * Host callbacks. They are not all called on one thread: onEngineInitialized arrives through
     * the Handler after a threaded init, while a failed save reports onEncodingDone from its
     * worker thread.
     */
    public interface VEEngineListener {
        /**
         * Checked before the initialization thread is started; when it returns true the thread is
         * created but never started.
         */
        boolean isMainActivityFiniShing();
        void onPreviewMergineDone(String path);
        void onEncodingDone(boolean isError);
        void onCenterTrimEncodingDone(boolean isError, boolean success, String trimmedUri);
        void onEngineInitialized(int value);
        void onMediaError(int what, int extra);
        void onKeyFrameError();
        void onStateChange(int what, int value);
        void onPlayStart();
        void onPlayEnd();
        void onTimeChange(int value);
        void onEncodingProgress(int value);
        void onCenterTrimEncodingProgress(int value);
        void setFirstPreviewDone();
        /**
         * Gate for videoPlay, videoResume and mergePreviewPlay. It is evaluated before the editor
         * null check, so the host is asked even when no editor exists, and a false return blocks
         * playback.
         */
        boolean onTryToPlay();
    };

    private Context mContext;

    /**
     * Null until makeEngine runs, and set back to null by videoRelease or by a failed makeEngine;
     * many methods skip their work while it is null.
     */
    private MediaEditor mEditor;
    private VEItemDataManager mItemDataManager;
    private VEEditData mEditData;

    /**
     * True from save or centerTrim until the done event, a save failure or stopEncoding. While it
     * is set, the five-argument startInitialize returns early, and videoStop and videoRelease
     * leave the editor alone.
     */
    private boolean mIsEncoding = false;

    /**
     * Per-instance init flag; sIsInit below is shared by every instance, and
     * isUsingEngineOnOtherApp compares the two.
     */
    private boolean mIsInit = false;

    private PLAY_STATE mState = PLAY_STATE.STOP;

    private VEEngineListener mActivityInterface;

    /**
     * Current input; only index 0 is ever read. A successful center trim replaces it with the
     * cache file path.
     */
    private ArrayList<String> mPaths;
    /**
     * Seeks sent to the editor but not yet confirmed by event 205. All access synchronizes on the
     * list itself, because seeks come from the caller while confirmations come from editor
     * callbacks.
     */
    private ArrayList<SeekData> mSeekQueue;
    /**
     * Output path of a pending center-trim or preview-merge save; null when none is pending.
     */
    private String mCacheUri;

    /**
     * Set true at the end of makeEngine whether initialization succeeded or failed, and by the
     * preview-merge done event.
     */
    private boolean mFinishInit = false;
    /**
     * Last requested seek time, or the latest time reported by the editor.
     */
    private int mPreviewTime;

    /**
     * Mode passed to save; mode 2 applies the request's output settings and has the done event
     * remove the trim item.
     */
    private int mEncodingMode;

    /**
     * Makes setFirstPreviewDone fire only for the first event 205 this instance receives.
     */
    private boolean mSetFirstTimePreview = true;

    private VEThumbnailsManager mThumbnailsManager;

    private int mAudioBitPerSample;

    /**
     * When both the Uri and the descriptor are non-null, the editor is fed the descriptor instead
     * of mPaths.get(0).
     */
    private Uri mOriginalUri;
    private FileDescriptor mFD = null;

    private static boolean sIsInit = false;

    /**
     * Computed on the initialization thread. When true, makeEngine requests checkCap and the
     * secondary thumbnail sets are not produced.
     */
    private boolean mIsOverFHDContent = false;

    /**
     * 0 on success and -1 on any failure in makeEngine; reported to the listener as the init
     * result.
     */
    private int mResultCode;
    private VEThread mMetaThreadstartInitialize;
    private VEThread mMetaThreadVEEngine;

    private int mCurrentMode = 0;

    /**
     * One pending seek: its target time and whether it was issued as an IDR-only seek.
     */
    private class SeekData {
        private int mSeekTime;
        private boolean mIsIFrameSeek;

        public SeekData(int time, boolean isIFrame) {
            mSeekTime = time;
            mIsIFrameSeek = isIFrame;
        }

        public boolean isIframeSeek() {
            return mIsIFrameSeek;
        }

        public int getSeekTime() {
            return mSeekTime;
        }
    }

    public PLAY_STATE getState() {
        return mState;
    }

    /**
     * Stores the inputs and starts with an empty mPaths. With a Uri, the thumbnail manager is
     * built at once from it. Otherwise a VEThread is prepared that builds the manager from
     * paths.get(0) and marks load done when run; the constructor does not start it.
     */
    public VEEngine(Context context, VEItemDataManager itemManager, VEEditData data, final ArrayList<String> paths,
                        Uri uri, FileDescriptor fd) {
        mContext = context;
        mItemDataManager = itemManager;
        mEditData = data;
        mPaths = new ArrayList<String>();
        mSeekQueue = new ArrayList<SeekData>();

        mOriginalUri = uri;
        mFD = fd;

        if (uri != null) {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.releaseThumbnailBitmap();
            }

            mThumbnailsManager = new VEThumbnailsManager(mContext, uri);
        } else if (mPaths != null) {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.releaseThumbnailBitmap();
            }

            mMetaThreadVEEngine = new VEThread(new Runnable() {

                public void run() {
                    mThumbnailsManager = new VEThumbnailsManager(paths.get(0));

                    mMetaThreadVEEngine.setLoadDone(true);
                }

            });
        }
    }

    /**
     * Replaces the input only when the first path differs from the current one, and keeps only
     * that first path. For example, mPaths ["a.mp4"] and paths ["b.mp4","c.mp4"] leave mPaths as
     * ["b.mp4"], with item data cleared and a fresh thumbnail manager. The edit data is replaced
     * whenever paths is non-null. The editor itself is not rebuilt here; startInitialize() does
     * that. mPaths must already hold an entry, or get(0) throws.
     */
    public void resetEngine(final ArrayList<String> paths, VEEditData data) {
        if (paths != null) {
            if (!paths.get(0).equals(mPaths.get(0))) {
                mPaths.clear();
                mPaths.add(paths.get(0));
                mItemDataManager.clearAll();

                if (mThumbnailsManager != null) {
                    mThumbnailsManager.releaseThumbnailBitmap();
                    mThumbnailsManager.releaseRetriever();
                }

                mThumbnailsManager = new VEThumbnailsManager(mPaths.get(0));
            }

            mEditData = data;
        }
    }

    /**
     * Re-initializes with the current input, keeping only the original thumbnails. makeEngine runs
     * on the caller's thread, and the result is reported through the listener.
     */
    public void startInitialize() {
        mItemDataManager.clearAll();
        // Requires a thumbnail manager to exist, for example not nulled by releaseThumbnailBitmap.
        mThumbnailsManager.clearExceptOriginal();
        makeEngine();
        // Reported synchronously, so mActivityInterface must already have been set by an earlier
        // threaded startInitialize.
        mActivityInterface.onEngineInitialized(mResultCode);
    }

    /**
     * Builds the engine off the calling thread. The mode, Uri and descriptor are stored before the
     * encoding check, so they change even when the call returns early.
     */
    public void startInitialize(final VEEngineListener actInterface, final ArrayList<String> paths, final int currentMode, final Uri uri, final FileDescriptor fd) {
        mCurrentMode = currentMode;

        mOriginalUri = uri;
        mFD = fd;

        if (mIsEncoding == true) {
            VInternalLog.i("VEEngine", "mIsEncoding = " + mIsEncoding);
            return;
        }

        if (paths != null) {
            mMetaThreadstartInitialize = new VEThread(new Runnable() {

                public void run() {
                    // Probes resolution from the Uri when one is given, otherwise from the first
                    // path.
                    if (uri != null) {
                        mIsOverFHDContent = VEUtils.isOverFHDFile(mContext, uri);
                    } else {
                        mIsOverFHDContent = VEUtils.isOverFHDFile(paths.get(0));
                    }

                    // The listener is assigned here on the worker thread, so until this runs
                    // mActivityInterface still holds its earlier value, possibly null.
                    mActivityInterface = actInterface;
                    mPaths.clear();
                    mPaths.addAll(paths);
                    makeEngine();
                    // Marked done before posting, so isMetadataRetrieverThreadLoadDone already
                    // returns true when the Handler runs.
                    mMetaThreadstartInitialize.setLoadDone(true);

                    // Abort is only checked after makeEngine has finished: it does not stop the
                    // work, it only replaces the result message with the abort message.
                    if (mMetaThreadstartInitialize.isAborted()) {
                        mMetadataRetrieverHandler.sendEmptyMessage(MSG_THREAD_ABORT);
                    } else {
                        Message msg = new Message();
                        msg.what = MSG_METADATA_DONE_STARTINIT;
                        msg.arg1 = mResultCode;
                        mMetadataRetrieverHandler.sendMessage(msg);
                    }
                }

            });

            // When the activity is finishing, the thread stays assigned but unstarted, so
            // setMetadataRetrieverThreadAbort sees it as not alive.
            if (!actInterface.isMainActivityFiniShing()) {
                mMetaThreadstartInitialize.start();
            }
        } else {
            VInternalLog.e(TAG, "uri is null");
            return;
        }
    }

    /**
     * Creates or resets the editor, sets the input item, checks its size, and on success prepares
     * thumbnails, listeners and any saved trim. On failure it releases the editor. The outcome is
     * left in mResultCode for both callers.
     */
    private void makeEngine() {
        mResultCode = 0;
        int inputItem = 0;
        if (mEditor != null) {
            VInternalLog.d(TAG, "reset");
            mEditor.reset();
        } else {
            mEditor = MediaEditor.getInstance();
        }

        if (mItemDataManager == null) {
            mItemDataManager = new VEItemDataManager();
        }

        // The checkCap result callback takes no action here.
        if (mIsOverFHDContent) {
            mEditor.checkCap(new MediaEditor.OnCheckCapListener() {

                public void onCheckCapResult(int value) {
                }

            });
        }

        // Pending seeks belong to the previous editor session, and leaving them queued would
        // suppress time callbacks in event 204.
        synchronized (mSeekQueue) {
            mSeekQueue.clear();
        }

        if (mPaths == null && mOriginalUri == null) {
            return;
        }

        try {
            if (mOriginalUri != null && mFD != null) {
                inputItem = mEditor.setInputItem(mFD);
            } else {
                inputItem = mEditor.setInputItem(mPaths.get(0));
            }

            VInternalLog.d(TAG, "isSupported : " + inputItem);
        } catch (Exception e) {
            VInternalLog.e(TAG, "Exception e:" + e.toString());
            mResultCode = -1;
        }

        if (inputItem < 0) {
            mResultCode = -1;
        } else {
            int width = mEditor.getWidth(inputItem);
            int height = mEditor.getHeight(inputItem);

            // The limit is 3840 * 2160 = 8,294,400 pixels. A 3840x2160 input passes, since equal
            // is allowed, while 4096x2160 = 8,847,360 fails with -1.
            if (width * height > (3840 * 2160)) {
                VInternalLog.d(TAG, "Over UHD not support width : " + width + " height : " + height);

                mResultCode = -1;
            }
        }

        if (mResultCode == 0) {
            mIsInit = true;
            sIsInit = true;

            // An existing manager only gets a new retriever, which keeps thumbnails it already
            // holds; otherwise a new manager is built from the Uri or the first path.
            if (mThumbnailsManager != null) {
                if (mOriginalUri != null) {
                    mThumbnailsManager.resetRetriever(mContext, mOriginalUri);
                } else {
                    mThumbnailsManager.resetRetriever(mPaths.get(0));
                }
            } else {
                if (mOriginalUri != null) {
                    mThumbnailsManager = new VEThumbnailsManager(mContext, mOriginalUri);
                } else {
                    mThumbnailsManager = new VEThumbnailsManager(mPaths.get(0));
                }
            }

            mAudioBitPerSample = mThumbnailsManager.getAudioBitPerSample();

            VInternalLog.d(TAG, "mThumbnailsManager.getMainThumbnailsLoadingState():" + mThumbnailsManager.getMainThumbnailsLoadingState());
            // Main thumbnails are loaded only when no load has run or the last one failed, so an
            // ongoing or finished load is not restarted.
            if (VEThumbnailsManager.THUMBNAIL_LOAD_STATE.NOT_LOADING.equals(mThumbnailsManager.getMainThumbnailsLoadingState())
                    || VEThumbnailsManager.THUMBNAIL_LOAD_STATE.LOADING_FAIL.equals(mThumbnailsManager.getMainThumbnailsLoadingState())) {
                mThumbnailsManager.loadFirstTimeMainThumbnails();
            }

            // Installed after every successful init, which also restores these listeners after a
            // center trim.
            mEditor.setOnInfoListener(mInfoListener);
            mEditor.setOnErrorListener(mErrorListener);

            // A saved trim, meaning front or rear position above 0, is re-applied as a trim item
            // so the reset editor matches the edit data.
            if (mEditData.getTrimBarInfo().getFrontTrimPos() > 0
                    || mEditData.getTrimBarInfo().getRearTrimPos() > 0) {

                try {
                    int trimId = 0;

                    if (mOriginalUri != null && mFD != null) {
                        trimId = mEditor.addItem(mFD);
                    } else {
                        trimId = mEditor.addItem(mPaths.get(0));
                    }

                    VInternalLog.d(TAG, "trimId:" + trimId);
                    mItemDataManager.setTrimItemData(trimId, mEditData
                            .getTrimBarInfo().getFrontTrimPos(), mEditData
                            .getTrimBarInfo().getRearTrimPos());
                    mEditor.setTrim(trimId, mEditData.getTrimBarInfo().getFrontTrimPos(),
                            mEditData.getTrimBarInfo().getRearTrimPos());
                } catch (IOException e) {
                    VInternalLog.e(TAG, "e:" + e);
                }
            }
        } else {
            // Releasing on failure leaves mEditor null, so the null-guarded play, seek and save
            // methods do nothing afterwards.
            mEditor.stop();
            mEditor.release();
            mEditor = null;
        }

        mFinishInit = true;
    }

    public boolean getFinishInitializeState() {
        return mFinishInit;
    }

    public void setFinishInitializeState(boolean rst) {
        mFinishInit = rst;
    }

    /**
     * The keep-screen-on flag assumes mContext is an Activity; the cast fails otherwise.
     */
    public boolean videoPlay() {
        if (mActivityInterface.onTryToPlay() && mEditor != null) {
            mEditor.play();
            mState = PLAY_STATE.PLAY;

            ((Activity) mContext).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            return true;
        } else {
            return false;
        }
    }

    /**
     * The screen flag is cleared even when nothing was playing.
     */
    public void videoPause() {
        if (mEditor != null && mState == PLAY_STATE.PLAY) {
            mEditor.pause();
            mState = PLAY_STATE.PAUSE;
        }

        ((Activity) mContext).getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * While encoding, the editor is not stopped, but the screen flag is still cleared.
     */
    public void videoStop() {
        if (mIsEncoding == false && mEditor != null) {
            if (mState != PLAY_STATE.STOP) {
                mEditor.stop();
                mState = PLAY_STATE.STOP;
            }
        }

        ((Activity) mContext).getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Resumes from any state other than PLAY, including STOP.
     */
    public boolean videoResume() {
        if (mActivityInterface.onTryToPlay() && mEditor != null
                && mState != PLAY_STATE.PLAY) {
            VInternalLog.i("VEEngine", "VEEngine.resume");
            mEditor.resume();
            mState = PLAY_STATE.PLAY;

            ((Activity) mContext).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            return true;
        }

        return false;
    }

    /**
     * A seek is skipped only when it matches the last queued target. With queue [1000, 2000], a
     * seek to 2000 is dropped but a seek to 1000 is queued and sent again. mPreviewTime is updated
     * even when the seek is dropped.
     */
    public void videoSeek(int time) {
        if (mEditor != null) {
            mPreviewTime = time;

            synchronized (mSeekQueue) {
                if (mSeekQueue.isEmpty()
                        || mSeekQueue.get(mSeekQueue.size() - 1).getSeekTime() != time) {
                    mSeekQueue.add(new SeekData(time, false));

                    mEditor.seek(time);
                }
            }
        }
    }

    /**
     * Same de-duplication as videoSeek, but the entry is flagged IDR-only and the editor's
     * seekIDROnly is used.
     */
    public void videoSeekIDROnly(int time) {
        if (mEditor != null) {
            mPreviewTime = time;

            synchronized (mSeekQueue) {
                if (mSeekQueue.isEmpty()
                        || mSeekQueue.get(mSeekQueue.size() - 1).getSeekTime() != time) {
                    mSeekQueue.add(new SeekData(time, true));

                    mEditor.seekIDROnly(time);
                }
            }
        }
    }

    public int getPreviewTime() {
        return mPreviewTime;
    }

    /**
     * Returns -1 while no editor exists.
     */
    public int getTotalTime() {
        if (mEditor != null) {
            return mEditor.getTotalTime();
        }

        return -1;
    }

    /**
     * Runs only when not encoding and this instance is initialized. It clears both the instance
     * flag and the shared static flag before releasing.
     */
    public void videoRelease() {
        if (mIsEncoding == false && mIsInit) {
            if (mEditor != null) {
                mIsInit = false;
                sIsInit = false;

                mEditor.stop();
                mEditor.release();
                mEditor = null;
                mItemDataManager.clearAll();

                if (mThumbnailsManager != null) {
                    mThumbnailsManager.releaseRetriever();
                }
            }
        }
    }

    /**
     * mIsEncoding is set before the worker starts, so other calls see encoding at once. The wake
     * lock is taken on the worker. A negative save result or an IOException releases the lock and
     * reports onEncodingDone(true) from that worker thread; success arrives later through event
     * 102 in mInfoListener.
     */
    public void save(final String filePath, final int mode) {
        if (mEditor != null) {
            mEncodingMode = mode;
            mIsEncoding = true;

            new Thread(new Runnable() {

                public void run() {
                    VEWakeLockUtil.acquireWakeLock(mContext.getApplicationContext());

                    try {
                        if (mode == 2) {
                            String outputFileFormat = mEditData.getRequestInfo().getOutputFileFormat();
                            int videoWidth = mEditData.getVideoInfo().getVideoWidth();
                            int videoHeight = mEditData.getVideoInfo().getVideoHeight();

                            // Any other format string leaves the editor's output format unchanged.
                            if ("3gp".equals(outputFileFormat)) {
                                mEditor.setOutputFormat(1);
                            } else if ("mp4".equals(outputFileFormat)) {
                                mEditor.setOutputFormat(2);
                            }

                            String selectedResolution = mEditData.getRequestInfo().getOutputSelectedResolution();

                            if (selectedResolution != null) {
                                int height = 0;
                                int width = 0;
                                int bitrate = 0;

                                // The size follows the preset and is swapped for portrait sources.
                                // For example, "qvga" with a 1080x1920 source has width below
                                // height, so the output is 240x320 at 256000.
                                if ("qcif".equalsIgnoreCase(selectedResolution)) {
                                    width = 176;
                                    height = 144;
                                    bitrate = 128000;
                                    if (videoWidth < videoHeight) {
                                        int temp = width;
                                        width = height;
                                        height = temp;
                                    }
                                } else if ("qvga".equalsIgnoreCase(selectedResolution)) {
                                    width = 320;
                                    height = 240;
                                    bitrate = 256000;
                                    if (videoWidth < videoHeight) {
                                        int temp = width;
                                        width = height;
                                        height = temp;
                                    }
                                } else if ("vga".equalsIgnoreCase(selectedResolution)) {
                                    width = 640;
                                    height = 480;
                                    bitrate = 512000;
                                    if (videoWidth < videoHeight) {
                                        int temp = width;
                                        width = height;
                                        height = temp;
                                    }
                                }

                                // An unrecognized resolution keeps all three at 0, so no video
                                // overrides are sent.
                                if (width != 0 && height != 0 && bitrate != 0) {
                                    mEditor.setOutputVideoWidth(width);
                                    mEditor.setOutputVideoHeight(height);
                                    mEditor.setOutputVideoBitrate(bitrate);
                                    // All three presets share frame rate 15 and encoder 3.
                                    mEditor.setOutputVideoFramerate(15);
                                    mEditor.setOutputVideoEncoder(3);
                                }
                            }

                            String audioCodec = mEditData.getRequestInfo().getOutputAudioCodec();

                            // An unrecognized codec string leaves the editor's audio settings
                            // untouched.
                            if ("amr_nb".equalsIgnoreCase(audioCodec)) {
                                mEditor.setOutputAudioEncoder(1);
                                mEditor.setOutputAudioBitrate(12800);
                                mEditor.setOutputAudioSamplerate(8000);
                                mEditor.setOutputAudioChannels(1);
                            } else if ("amr_wb".equalsIgnoreCase(audioCodec)) {
                                mEditor.setOutputAudioEncoder(2);
                                mEditor.setOutputAudioBitrate(12800);
                                mEditor.setOutputAudioSamplerate(16000);
                                mEditor.setOutputAudioChannels(1);
                            } else if ("aac".equalsIgnoreCase(audioCodec)) {
                                mEditor.setOutputAudioEncoder(3);
                                mEditor.setOutputAudioBitrate(98000);
                                mEditor.setOutputAudioSamplerate(44100);
                                mEditor.setOutputAudioChannels(2);
                            }
                        }

                        // A non-negative result means encoding is under way; completion then comes
                        // through the info listener.
                        int result = mEditor.save(filePath);

                        if (result < 0) {
                            VInternalLog.e(VEEngine.TAG, "Error from engine :" + result);

                            VEWakeLockUtil.releaseWakeLock();

                            mIsEncoding = false;
                            mActivityInterface.onEncodingDone(true);
                        }
                    } catch (IOException e) {
                        VInternalLog.e(TAG, "e:" + e);

                        VEWakeLockUtil.releaseWakeLock();

                        mIsEncoding = false;
                        mActivityInterface.onEncodingDone(true);
                    }
                }

            }).start();
        }
    }

    /**
     * cancel is called even when no save is running. The wake lock is released only if encoding
     * was flagged, which prevents the done event from releasing it again.
     */
    public void stopEncoding() {
        VInternalLog.i("VEEngine", "stopEncoding");

        if (mEditor != null) {
            if (mIsEncoding) {
                mIsEncoding = false;
                VEWakeLockUtil.releaseWakeLock();
            }
            mEditor.cancel();

            mState = PLAY_STATE.PAUSE;
        }
    }

    /**
     * Replaces any existing trim item with a new one from the trim bar's start to end positions.
     * makeEngine uses the front and rear positions instead.
     */
    public void videoTrim() {
        if (mEditor != null) {
            int front = mEditData.getTrimBarInfo().getTrimStartPos();
            int rear = mEditData.getTrimBarInfo().getTrimEndPos();

            int trimId = mItemDataManager.getTrimItemId();

            if (trimId != -1) {
                VInternalLog.d(TAG, "trimId:" + trimId);
                mEditor.removeItem(trimId);

                mItemDataManager.removeTrimItem();
            }

            trimId = 0;

            try {
                if (mOriginalUri != null && mFD != null) {
                    trimId = mEditor.addItem(mFD);
                } else {
                    trimId = mEditor.addItem(mPaths.get(0));
                }

                VInternalLog.d(TAG, "trimId:" + trimId);

                mItemDataManager.setTrimItemData(trimId, front, rear);
                mEditor.setTrim(trimId, front, rear);
            } catch (IOException e) {
                VInternalLog.e(TAG, "e:" + e);
            }
        }
    }

    public void getMainThumbnails(VEThumbnailsManager.onThumbnailLoadListener listener) {
        if (mThumbnailsManager != null) {
            mThumbnailsManager.getMainThumbnails(listener);
        }
    }

    /**
     * Trimmed, start, end and play thumbnail loads are skipped for over-FHD content. The matching
     * get methods then return main thumbnails, so listeners still get a result.
     */
    public void loadTrimmedThumbnails(int frontTime, int rearTime) {
        if (mIsOverFHDContent == false && mThumbnailsManager != null) {
            mThumbnailsManager.loadTrimmedThumbnails(frontTime, rearTime);
        }
    }

    public void getTrimmedThumbnails(VEThumbnailsManager.onThumbnailLoadListener listener) {
        if (mIsOverFHDContent == false) {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.getTrimmedThumbnails(listener);
            }
        } else {
            getMainThumbnails(listener);
        }
    }

    public void loadStartThumbnails(int endTime, int updateType) {
        if (mIsOverFHDContent == false) {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.loadStartThumbnails(endTime, updateType);
            }
        }
    }

    public void getStartThumbnails(VEThumbnailsManager.onThumbnailLoadListener listener) {
        if (mIsOverFHDContent == false) {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.getStartThumbnails(listener);
            }
        } else {
            getMainThumbnails(listener);
        }
    }

    public void loadEndThumbnails(int startTime, int updateType) {
        if (mIsOverFHDContent == false) {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.loadEndThumbnails(startTime, updateType);
            }
        }
    }

    public void getEndThumbnails(VEThumbnailsManager.onThumbnailLoadListener listener) {
        if (mIsOverFHDContent == false) {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.getEndThumbnails(listener);
            }
        } else {
            getMainThumbnails(listener);
        }
    }

    public void loadPlayThumbnails(int updateWidth, int updateHeight) {
        if (mIsOverFHDContent == false) {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.loadPlayThumbnails(updateWidth, updateHeight);
            }
        }
    }

    public void getPlayThumbnails(VEThumbnailsManager.onThumbnailLoadListener listener) {
        if (mIsOverFHDContent == false) {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.getPlayThumbnails(listener);
            }
        } else {
            getMainThumbnails(listener);
        }
    }

    /**
     * Cancellation is skipped for over-FHD content because those loads were never started.
     */
    public void cancelLoadThumbnail() {
        if (mIsOverFHDContent == false) {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.cancelLoadingThumbnails();
            }
        }
    }

    /**
     * Falls back to the edit data's front and rear positions when no trim item is recorded,
     * returning [front, rear].
     */
    public int[] getTrimmedTime() {
        int[] time = mItemDataManager.getTrimmedTime();
        if (time == null) {
            time = new int[2];

            time[0] = mEditData.getTrimBarInfo().getFrontTrimPos();
            time[1] = mEditData.getTrimBarInfo().getRearTrimPos();
        }

        return time;
    }

    /**
     * Nulls the manager, so later thumbnail calls do nothing until makeEngine or a reset creates a
     * new one.
     */
    public void releaseThumbnailBitmap() {
        if (mThumbnailsManager != null) {
            mThumbnailsManager.releaseThumbnailBitmap();
            mThumbnailsManager.releaseRetriever();
            mThumbnailsManager = null;
        }
    }

    public boolean isSaving() {
        return mIsEncoding;
    }

    /**
     * True when some instance has initialized the shared flag while this one has not. For example,
     * with engine A initialized and engine B not, B returns true.
     */
    public boolean isUsingEngineOnOtherApp() {
        VInternalLog.d(TAG, "mIsInit:" + mIsInit);
        VInternalLog.d(TAG, "sIsInit:" + sIsInit);

        if (sIsInit && !mIsInit) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Removes any trim item. When the cut range (rightLimit = trim start, leftLimit = trim end)
     * touches neither outer edge, the two kept pieces are added and saved to a cache file; it
     * returns true and completion arrives in mCenterTrimInfoListener. For example, front 0, start
     * 3000, end 6000 and rear 10000 save 0–3000 plus 6000–10000. Otherwise one piece is kept as a
     * trim item and false is returned.
     */
    public boolean centerTrim() {
        int rightLimit = mEditData.getTrimBarInfo().getTrimStartPos();
        int leftLimit = mEditData.getTrimBarInfo().getTrimEndPos();

        int front = mEditData.getTrimBarInfo().getFrontTrimPos();
        int rear = mEditData.getTrimBarInfo().getRearTrimPos();

        int trimId = mItemDataManager.getTrimItemId();

        if (trimId != -1) {
            VInternalLog.d(TAG, "trimId:" + trimId);
            mEditor.removeItem(trimId);
            mItemDataManager.removeTrimItem();
        }

        if (rightLimit != front && leftLimit != rear) {
            mIsEncoding = true;

            try {
                int trimId1 = mEditor.addItem(mPaths.get(0));
                VInternalLog.d(TAG, "trimId1:" + trimId1);
                mEditor.setTrim(trimId1, front, rightLimit);
                int trimId2 = mEditor.addItem(mPaths.get(0));
                VInternalLog.d(TAG, "trimId2:" + trimId2);
                mEditor.setTrim(trimId2, leftLimit, rear);

                // Alternates the cache name so the save never writes over the file currently used
                // as input.
                if (mPaths.get(0).contains("temp1.mp4") == false) {
                    mCacheUri = mContext.getCacheDir().getAbsolutePath() + "/temp1.mp4";
                } else {
                    mCacheUri = mContext.getCacheDir().getAbsolutePath() + "/temp2.mp4";
                }

                VInternalLog.d(TAG, "CacheUri:" + mCacheUri);

                // Swapped before save so progress and done events go to the center-trim handler,
                // which restores mInfoListener afterwards.
                mEditor.setOnInfoListener(mCenterTrimInfoListener);
                mEditor.save(mCacheUri);

                return true;
            } catch (IOException e) {
                mIsEncoding = false;

                VInternalLog.e(TAG, "e:" + e);

                return false;
            }
        } else {
            // Only one side remains, so keep it as a single trimmed item.
            if (rightLimit == front) {
                rightLimit = rear;
            } else if (leftLimit == rear) {
                leftLimit = front;
            } else {
                leftLimit = 0;
                rightLimit = 0;
            }

            mThumbnailsManager.loadTrimmedThumbnails(leftLimit, rightLimit);

            try {
                trimId = mEditor.addItem(mPaths.get(0));

                VInternalLog.d(TAG, "trimId:" + trimId);

                mItemDataManager.setTrimItemData(trimId, leftLimit, rightLimit);
                mEditor.setTrim(trimId, leftLimit, rightLimit);
            } catch (IOException e) {
                VInternalLog.e(TAG, "e:" + e);
            }

            // No encoding was started, so the result reports no error and no success with a null
            // path.
            mActivityInterface.onCenterTrimEncodingDone(false, false, null);

            return false;
        }
    }

    /**
     * Has effect only after an editor exists, so it must be called after initialization.
     */
    public void setPreviewSurfaceHolder(SurfaceHolder holder) {
        VInternalLog.d(TAG, "");

        if (mEditor != null) {
            mEditor.setDisplay(holder);
        }
    }

    public VEItemDataManager getItemDataManager() {
        return mItemDataManager;
    }

    /**
     * Reads the frame rate of item 0.
     */
    public int getFps() {
        if (mEditor != null) {
            return mEditor.getFPS(0);
        } else {
            return 0;
        }
    }

    public void setMergePreviewSurfaceHolder(SurfaceHolder holder) {
        VInternalLog.d(TAG, "setMergePreviewSurfaceHolder");

        if (mEditor != null) {
            mEditor.setMergePreviewDisplay(holder);
        }
    }


    /**
     * Same gating as videoResume. The editor is resumed before the merge preview starts playing.
     */
    public boolean mergePreviewPlay() {
        VInternalLog.d(TAG, "mergePreviewPlay");
        if (mActivityInterface.onTryToPlay() && mEditor != null
                && mState != PLAY_STATE.PLAY) {
            VInternalLog.i("VEEngine", "VEEngine.resume");
            mEditor.resume();
            mState = PLAY_STATE.PLAY;

            mEditor.playMergePreview();


            ((Activity) mContext).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            return true;
        }

        return false;
    }

    /**
     * The screen flag is cleared even when the merge preview was not playing.
     */
    public void mergePreviewPause() {
        VInternalLog.d(TAG, "mergePreviewPlay");
        if (mEditor != null && mState == PLAY_STATE.PLAY) {
            mEditor.pauseMergePreview();
            mState = PLAY_STATE.PAUSE;
        }

        ((Activity) mContext).getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Main event handler, installed by makeEngine and restored after a center trim. It translates
     * editor events into state changes and listener calls.
     */
    private MediaEditor.OnInfoListener mInfoListener =  new MediaEditor.OnInfoListener() {

        public void onInfo(MediaEditor mp, int what, int extra) {
            switch (what) {
                case 101:
                    VInternalLog.d(VEEngine.TAG, "MEDIA_EDITOR_INFO_PROGRESS_PERCENT:" + extra);

                    mActivityInterface.onEncodingProgress(extra);
                    break;
                case 102:
                    int done = 0;
                    VInternalLog.d(VEEngine.TAG, "MEDIA_EDITOR_INFO_PROGRESS_DONE:" + extra);

                    // The wake lock is released only if encoding is still flagged, so it is not
                    // released twice after stopEncoding.
                    done = extra;
                    if (mIsEncoding) {
                        VEWakeLockUtil.releaseWakeLock();
                    }
                    mIsEncoding = false;

                    // After a mode-2 export, the trim item is removed from the editor and from the
                    // item data.
                    if(mEncodingMode == 2
                            && mEditor != null) {
                        int trimId = mItemDataManager.getTrimItemId();

                        if (trimId != -1) {
                            VInternalLog.d(TAG, "trimId:" + trimId);
                            mEditor.removeItem(trimId);

                            mItemDataManager.removeTrimItem();
                        }
                    }

                    // A done value of -1010 goes to onKeyFrameError instead of onEncodingDone.
                    if (extra == -1010) {
                        mActivityInterface.onKeyFrameError();
                    } else {
                        // Any extra other than 0 is passed as isError true.
                        mActivityInterface.onEncodingDone((done==0)?false:true);
                    }
                    break;
                case 201:
                    VInternalLog.d(VEEngine.TAG, "MEDIA_EDITOR_INFO_PLAYER_START");

                    mActivityInterface.onPlayStart();
                    break;
                case 202:
                    VInternalLog.d(VEEngine.TAG, "MEDIA_EDITOR_INFO_PLAYER_END");

                    // The state becomes PAUSE rather than STOP, so videoResume can restart and
                    // videoStop still stops the editor.
                    mState = PLAY_STATE.PAUSE;

                    mActivityInterface.onPlayEnd();

                    ((Activity) mContext).getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case 203:
                    VInternalLog.d(VEEngine.TAG,"MEDIA_EDITOR_INFO_PLAYER_STATUSCHANGE:" + extra);

                    if (extra == 1001) {
                        mState = PLAY_STATE.PLAY;
                    } else if (extra == 1002) {
                        mState = PLAY_STATE.PAUSE;
                    }

                    mActivityInterface.onStateChange(0, extra);
                    break;
                case 204: {
                    // mPreviewTime always follows the reported time. The listener is told only
                    // while playing and with no seek pending, so playback ticks don't override a
                    // seek that has not been confirmed yet.
                    if(extra != mPreviewTime) {
                        mPreviewTime = extra;
                        if (PLAY_STATE.PLAY.equals(mState)) {
                            synchronized(mSeekQueue) {
                                if (mSeekQueue.isEmpty()) {
                                    mActivityInterface.onTimeChange(extra);
                                }
                            }
                        } else {
                            VInternalLog.d(VEEngine.TAG, "Not playing, do NOT callback, time:" + extra);
                        }
                    }
                }
                    break;
                case 205: {
                    if (mSetFirstTimePreview) {
                        mActivityInterface.setFirstPreviewDone();
                    }
                    mSetFirstTimePreview = false;

                    // Finds the first queued seek matching the confirmed time and removes it with
                    // all earlier ones; with no match the queue is emptied. Example: [1000, 2000,
                    // 3000] confirmed at 2000 leaves [3000]; confirmed at 2500 leaves [].
                    synchronized(mSeekQueue) {
                        int index = 0;
                        VInternalLog.d(VEEngine.TAG, "mSeekQueue.size():" + mSeekQueue.size());
                        for (; index < mSeekQueue.size(); index++) {
                            if (mSeekQueue.get(index).getSeekTime() == extra) {
                                break;
                            }
                        }

                        VInternalLog.d(VEEngine.TAG, "index:" + index);

                        if (index < mSeekQueue.size()) {
                            for (; index >= 0; index--) {
                                mSeekQueue.remove(index);
                            }
                        } else {
                            mSeekQueue.clear();
                        }

                        VInternalLog.d(VEEngine.TAG, "mSeekQueue.isEmpty():" + mSeekQueue.isEmpty());
                    }
                }
                    break;
                // Events 206 and 207 are ignored.
                case 206:
                case 207:
                    break;
                default:
                    VInternalLog.d(VEEngine.TAG, "NOT supported function");
                    break;
            }

            return;
        }

    };

    /**
     * Handles events only during a center-trim save. Its done event rebuilds the editor input
     * either from the cache file or from the previous input.
     */
    private MediaEditor.OnInfoListener mCenterTrimInfoListener =  new MediaEditor.OnInfoListener() {

        public void onInfo(MediaEditor mp, int what, int extra) {
            switch (what) {
                case 101:
                    VInternalLog.d(VEEngine.TAG, "MEDIA_EDITOR_INFO_PROGRESS_PERCENT:" + extra);

                    mActivityInterface.onCenterTrimEncodingProgress(extra);
                    break;
                case 102:
                    int done = 0;
                    VInternalLog.d(VEEngine.TAG, "MEDIA_EDITOR_INFO_PROGRESS_DONE:" + extra);

                    done = extra;
                    // Encoding is cleared and the main listeners are restored before the editor is
                    // rebuilt, so later events reach mInfoListener.
                    mIsEncoding = false;

                    if (mEditor != null) {
                        mEditor.setOnInfoListener(mInfoListener);
                        mEditor.setOnErrorListener(mErrorListener);
                    }

                    // On success the cache file becomes the only input. The editor gets one trim
                    // item spanning 0 to the duration of item 0, and thumbnails are rebuilt from
                    // the Uri when one is set, else from the new path.
                    if (mCacheUri != null && done == 0) {
                        mIsEncoding = false;
                        mPaths.clear();
                        mPaths.add(mCacheUri);

                        mItemDataManager.clearAll();

                        if (mEditor != null) {
                            VInternalLog.d(TAG, "reset");
                            mEditor.reset();
                        } else {
                            mEditor = MediaEditor.getInstance();
                            mEditor.setOnInfoListener(mInfoListener);
                            mEditor.setOnErrorListener(mErrorListener);
                        }

                        try {
                            mEditor.setInputItem(mPaths.get(0));

                            int trimId = mEditor.addItem(mPaths.get(0));
                            VInternalLog.d(TAG, "trimId:" + trimId + ",getDuration:"
                                    + mEditor.getDuration(0));

                            mItemDataManager.setTrimItemData(trimId, 0, mEditor
                                    .getDuration(0));
                            mEditor.setTrim(trimId, 0, mEditor.getDuration(0));
                        } catch (Exception e) {
                            VInternalLog.e(TAG, "Exception e:" + e.toString());
                        }

                        if (mThumbnailsManager != null) {
                            mThumbnailsManager.releaseThumbnailBitmap();
                            mThumbnailsManager.releaseRetriever();
                        }

                        if (mOriginalUri != null) {
                            mThumbnailsManager = new VEThumbnailsManager(mContext, mOriginalUri);
                        } else {
                            mThumbnailsManager = new VEThumbnailsManager(mPaths.get(0));
                        }

                        if (VEThumbnailsManager.THUMBNAIL_LOAD_STATE.NOT_LOADING.equals(mThumbnailsManager.getMainThumbnailsLoadingState())
                                || VEThumbnailsManager.THUMBNAIL_LOAD_STATE.LOADING_FAIL.equals(mThumbnailsManager.getMainThumbnailsLoadingState())) {
                            mThumbnailsManager.loadFirstTimeMainThumbnails();
                        }
                    } else {
                        // On failure, or with no cache path, the previous input is reloaded with
                        // the saved front and rear trim.
                        if (mEditor != null) {
                            VInternalLog.d(TAG, "reset");
                            mEditor.reset();
                        } else {
                            mEditor = MediaEditor.getInstance();
                            mEditor.setOnInfoListener(mInfoListener);
                            mEditor.setOnErrorListener(mErrorListener);
                        }

                        try {
                            mEditor.setInputItem(mPaths.get(0));

                            int trimId = mEditor.addItem(mPaths.get(0));

                            VInternalLog.d(TAG, "trimId:" + trimId);

                            mItemDataManager.setTrimItemData(trimId, mEditData
                                    .getTrimBarInfo().getFrontTrimPos(), mEditData
                                    .getTrimBarInfo().getRearTrimPos());
                            mEditor.setTrim(trimId, mEditData.getTrimBarInfo().getFrontTrimPos(),
                                    mEditData.getTrimBarInfo().getRearTrimPos());
                        } catch (IOException e) {
                            VInternalLog.e(TAG, "e:" + e);
                        }

                        // The preview time is clamped into [start, end). With start 2000, end 8000
                        // and preview 9000, the seek goes to 2000.
                        if (mPreviewTime < mEditData.getTrimBarInfo().getTrimStartPos()
                                || mPreviewTime >= mEditData.getTrimBarInfo().getTrimEndPos()) {
                            mPreviewTime = mEditData.getTrimBarInfo().getTrimStartPos();
                        }

                        mEditor.seek(mPreviewTime);
                    }

                    mCacheUri = null;

                    // Passes isError from the done value, true for success, and mPaths.get(0),
                    // which is the cache file after success or the previous input otherwise.
                    mActivityInterface.onCenterTrimEncodingDone(((done==0)?false:true), true, mPaths.get(0));
                    break;
                case 203:
                    VInternalLog.d(VEEngine.TAG,"MEDIA_EDITOR_INFO_PLAYER_STATUSCHANGE:" + extra);

                    if (extra == 1001) {
                        mState = PLAY_STATE.PLAY;
                    } else if (extra == 1002) {
                        mState = PLAY_STATE.PAUSE;
                    }

                    mActivityInterface.onStateChange(0, extra);
                    break;
                default:
                    VInternalLog.d(VEEngine.TAG, "NOT supported function");
                    break;
            }

            return;
        }

    };

    /**
     * Handles preview-merge events. On done, a negative value reports init failure. Otherwise the
     * cache file becomes the input and is reported, followed by init success. mFinishInit is set
     * in both cases.
     */
    private MediaEditor.OnInfoListener mPreviewMergeInfoListener =  new MediaEditor.OnInfoListener() {

        public void onInfo(MediaEditor mp, int what, int extra) {
            switch (what) {
                case 101:
                    VInternalLog.d(VEEngine.TAG, "MEDIA_EDITOR_INFO_PROGRESS_PERCENT:" + extra);
                    break;
                case 102:
                    VInternalLog.d(VEEngine.TAG, "MEDIA_EDITOR_INFO_PROGRESS_DONE:" + extra);
                    if(extra < 0) {
                        mActivityInterface.onEngineInitialized(-1);
                    } else {
                        if (mCacheUri != null) {
                            mPaths.clear();
                            mPaths.add(mCacheUri);
                            mActivityInterface.onPreviewMergineDone(mCacheUri);
                            mActivityInterface.onEngineInitialized(0);
                        }
                    }

                    mFinishInit = true;
                    break;

                case 203:
                    VInternalLog.d(VEEngine.TAG,"MEDIA_EDITOR_INFO_PLAYER_STATUSCHANGE:" + extra);

                    if (extra == 1001) {
                        mState = PLAY_STATE.PLAY;
                    } else if (extra == 1002) {
                        mState = PLAY_STATE.PAUSE;
                    }

                    mActivityInterface.onStateChange(0, extra);
                    break;
                case 201:
                    VInternalLog.d(VEEngine.TAG, "MEDIA_EDITOR_INFO_PLAYER_START");

                    mActivityInterface.onPlayStart();
                    break;
                case 202:
                    VInternalLog.d(VEEngine.TAG, "MEDIA_EDITOR_INFO_PLAYER_END");

                    mState = PLAY_STATE.PAUSE;

                    mActivityInterface.onPlayEnd();

                    ((Activity) mContext).getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                // Merge-preview time is stored but not forwarded to the listener.
                case 204:
                    if(extra != mPreviewTime) {
                        mPreviewTime = extra;
                    }
                    break;
                default:
                    VInternalLog.d(VEEngine.TAG, "NOT supported function:" + what);
                    break;
            }

            return;
        }

    };

    public int getAudioBitPerSample() {
        return mAudioBitPerSample;
    }

    /**
     * method for thread control.
     */
    public boolean setMetadataRetrieverThreadAbort() {
        // Only sets the abort flag on a running thread, and returns whether one was running.
        if (mMetaThreadstartInitialize != null && mMetaThreadstartInitialize.isAlive()) {
            VInternalLog.d(TAG, "engine metadata thread working. Abort");
            mMetaThreadstartInitialize.setAbort(true);
            return true;
        } else {
            VInternalLog.d(TAG, "engine metadata thread not in progress");
            return false;
        }
    }

    /**
     * False when no initialization thread has been created.
     */
    public boolean isMetadataRetrieverThreadLoadDone() {
        if (mMetaThreadstartInitialize != null) {
            return mMetaThreadstartInitialize.isLoadDone();
        } else {
            return false;
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * engine, so init results are delivered on that thread.
     */
    private Handler mMetadataRetrieverHandler = new MetadataRetrieverHandler(this);

    /**
     * Static, holding only a weak reference, so queued messages don't keep the engine alive;
     * messages are dropped once it has been collected.
     */
    private static final class MetadataRetrieverHandler extends Handler {
        WeakReference<VEEngine> wr;

        MetadataRetrieverHandler(final VEEngine engine) {
            wr = new WeakReference<VEEngine>(engine);
        }

        @Override
        public void handleMessage(Message msg) {

            final VEEngine engine = wr.get();
            if (engine == null) {
                return;
            }
            VInternalLog.d(TAG, "msg what : " + msg.what);
            if (msg.what == MSG_THREAD_ABORT) {
                // Nothing is reported when initialization was aborted.
                VEEngineListener listener = engine.mActivityInterface;
            } else if (msg.what == MSG_METADATA_DONE_STARTINIT) {
                // The listener is assigned on the worker thread, so it can still be null here.
                if (engine.mActivityInterface != null) {
                    engine.mActivityInterface.onEngineInitialized(msg.arg1);
                }
            }
        }
    }

    /**
     * Forwards every editor error unchanged to the listener.
     */
    private MediaEditor.OnErrorListener mErrorListener = new MediaEditor.OnErrorListener() {

        public void onError(MediaEditor mp, int what, int extra) {
            mActivityInterface.onMediaError(what, extra);
        }

    };
}
