/*
 * Drives a video-editing engine to preview and save a collage built from a list of media files.
 * makeEngine filters the input paths into clips and registers listeners, and the engine's
 * minimum-init callback then runs makeProject, which loads the collage lists, builds or restores
 * the project, applies a collage and reports the result through onEngineInitialized. Preview seeks
 * share a locked queue: a seek is sent directly when none is in flight, otherwise it is queued,
 * and each done or ignored callback takes the next entry or resumes playback that a seek
 * interrupted. Play, pause, stop and resume update mState and the keep-screen-on flag, while
 * makeCollage encodes the output and holds a wake lock until the engine reports the encoding done.
 */
package com.lge.videostudio.collage;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.lge.videostudio.R;
import com.lge.videostudio.collage.collagelist.VECollageManager;
import com.lge.videostudio.collage.collagelist.VECollageWrapper;
import com.lge.videostudio.engine.SeekData;
import com.lge.videostudio.engine.VEClipData;
import com.lge.videostudio.engine.VEEngineBase;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngine;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngineView;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorProject;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorEngineListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorInitListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorMinimumInitListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorOnSurfaceChangeListenerInterface;
import com.lge.videostudio.util.VEConfig;
import com.lge.videostudio.util.VEWakeLockUtil;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;
import com.lanlaza.nexeditorsdk.nexCollageInfo;
import com.lanlaza.nexeditorsdk.nexCollageInfoDraw;
import com.lanlaza.nexeditorsdk.nexCollageManager;
import com.lanlaza.nexeditorsdk.nexProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VECollageEngine {

    /**
     * Log tag used by every VLog call in this class.
     */
    private static final String TAG = "VECollageEngine";

    /**
     * Created in makeEngine and set to null by videoRelease, so every public method checks it
     * before use.
     */
    private LGVideoEditorEngine mEngine = null;

    /**
     * Created once on the first makeProject and reused afterwards; seeks are only sent while it
     * reports isAvailable().
     */
    private LGVideoEditorEngineView mEngineView = null;

    protected LGVideoEditorProject mProject = null;

    private Context mContext;

    /**
     * Playback state kept here as the engine reports changes; NONE until the first play or engine
     * state change, and onStateChange uses NONE to hold back its callback.
     */
    protected VEEngineBase.PLAY_STATE mState = VEEngineBase.PLAY_STATE.NONE;

    /**
     * Guards videoRelease and resetEngine, which do nothing while this is false, and feeds
     * isUsingEngineOnOtherApp.
     */
    private boolean mIsInit = false;

    /**
     * Set when a seek paused running playback, so that the last completed seek (or playThumbUp)
     * can resume it; pause and stop clear it.
     */
    protected boolean mIsPlayingWhenSeek = false;

    /**
     * Last requested or played position, in the engine's time units; it is the fallback seek
     * target and is replayed when the preview surface changes.
     */
    private int mPreviewTime;

    /**
     * Pending seeks, used as its own lock by every path that reads or changes it together with
     * mIsSeeking.
     */
    protected ArrayList<SeekData> mSeekQueue;
    /**
     * True from the moment a seek is sent to the engine until a done or ignored callback finds the
     * queue empty.
     */
    private boolean mIsSeeking = false;
    /**
     * Above this many pending seeks, the done and ignored callbacks thin the queue before sending
     * the next one.
     */
    protected static final int SEEK_QUEUE_SIZE_MAX = 12;
    /**
     * Stays false until the engine reports a surface change; until then videoSeekIDROnly only
     * records the time.
     */
    private boolean mIsPreviewSurfaceCreated = false;
    /**
     * Only clips whose file exists and whose native clip could be created; its size is the clip
     * count used to choose collages.
     */
    private ArrayList<VEClipData> mClipDataArr;
    private List<VECollageWrapper> mGridCollageList;
    private List<VECollageWrapper> mStaticCollageList;
    private List<VECollageWrapper> mDynamicCollageList;
    protected VECollageEngineListener mActivityInterface;
    private VECollageManager mCollageManager;
    private boolean mIsEncoding;
    /**
     * While true, the playback control thumb is held down, so finished seeks do not resume
     * playback by themselves.
     */
    protected boolean mIsPlayThumbDown = false;
    private nexCollageManager mKmCollageManager;

    /**
     * Keeps the listener that receives every engine event forwarded by this class; the engine
     * itself is not created until makeEngine.
     */
    public VECollageEngine(Context context, VECollageEngineListener activityInterface) {
        mContext = context;
        mActivityInterface = activityInterface;
        mSeekQueue = new ArrayList<>();
        mKmCollageManager = nexCollageManager.getCollageManager(context, context);
    }

    public boolean isSaving() {
        return mIsEncoding;
    }

    /**
     * Engine event handler registered in makeEngine; it runs the seek queue, tracks play state and
     * forwards events to mActivityInterface.
     */
    private LGVideoEditorEngineListenerInterface mInnerInterface =
            new LGVideoEditorEngineListenerInterface() {

                @Override
                public void onSetTimeFail(int arg) {
                    // On error code 85 the seek is retried: the oldest queued request if any,
                    // otherwise a normal seek to mPreviewTime. Other codes are only logged.
                    VLog.d(TAG, "onSetTimeFail:" + arg);
                    if (mEngine != null) {
                        if (arg == 85) {
                            if (mEngineView != null && mEngineView.isAvailable()) {
                                // The head of the queue is removed before the retry, so each
                                // queued entry is sent at most once from here.
                                synchronized (mSeekQueue) {
                                    if (!mSeekQueue.isEmpty()) {
                                        SeekData seekData = mSeekQueue.remove(0);
                                        if (seekData.isIframeSeek()) {
                                            VLog.d(TAG,
                                                    "Seek retry iframe:" + seekData.getSeekTime());
                                            mEngine.seekIDROnly(seekData.getSeekTime());
                                        } else {
                                            VLog.d(TAG,
                                                    "Seek retry pframe:" + seekData.getSeekTime());
                                            mEngine.seek(seekData.getSeekTime());
                                        }
                                    } else {
                                        mEngine.seek(mPreviewTime);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onSetTimeDone(int arg1) {
                    // A finished seek either ends the seek cycle or starts the next queued one, so
                    // at most one seek is in flight at a time.
                    VLog.d(TAG, "onSetTimeDone:" + arg1);
                    synchronized (mSeekQueue) {
                        VLog.d(TAG, "mSeekQueue.size():" + mSeekQueue.size());
                        // Queue empty: the seek cycle ends, and playback that a seek paused
                        // resumes unless the user still holds the play thumb.
                        if (mSeekQueue.isEmpty()) {
                            mIsSeeking = false;
                            if (mIsPlayingWhenSeek) {
                                if (!mIsPlayThumbDown) {
                                    VLog.d(TAG, "queue is empty. resume");
                                    videoResume();
                                }
                            }
                        } else {
                            VLog.d(TAG, "mSeekQueue.isEmpty():" + mSeekQueue.isEmpty());
                            VLog.d(TAG, "mIsPlayingWhenSeek:" + mIsPlayingWhenSeek);
                            VLog.d(TAG, "mIsPlayThumbDown:" + mIsPlayThumbDown);
                            // Thinning example: with 14 entries, del runs from 12 down to 0 and
                            // removes the odd indices 11, 9, 7, 5, 3 and 1, leaving 8 entries; the
                            // last two (12 and 13) are never touched, so the newest target
                            // survives. Removing from the top down keeps the lower indices valid.
                            int delCount = mSeekQueue.size();
                            // Too many pending seeks: drop every other one to catch up
                            if (delCount > SEEK_QUEUE_SIZE_MAX) {
                                for (int del = delCount - 2; del >= 0; del--) {
                                    if (del % 2 != 0) {
                                        mSeekQueue.remove(del);
                                    }
                                }
                            }
                            if (mEngineView != null && mEngineView.isAvailable()) {
                                // mIsSeeking stays true here because another seek is being sent;
                                // the next done or ignored callback continues the cycle.
                                SeekData seekData = mSeekQueue.remove(0);
                                if (seekData.isIframeSeek()) {
                                    VLog.d(TAG,
                                            "Seek iframe:" + seekData.getSeekTime());
                                    mEngine.seekIDROnly(seekData.getSeekTime());
                                } else {
                                    VLog.d(TAG,
                                            "Seek pframe:" + seekData.getSeekTime());
                                    mEngine.seek(seekData.getSeekTime());
                                }
                            }
                        }
                    }
                    // Runs after the queue is handled, outside the lock, and also while seeks are
                    // still pending.
                    mActivityInterface.onSetTimeDone(arg1);
                }

                @Override
                public void onSetTimeIgnored() {
                    // Same queue handling as onSetTimeDone, for seeks the engine skipped, but
                    // without notifying the listener.
                    synchronized (mSeekQueue) {
                        VLog.d(TAG, "mSeekQueue.size():" + mSeekQueue.size());
                        if (mSeekQueue.isEmpty()) {
                            mIsSeeking = false;
                            if (mIsPlayingWhenSeek) {
                                if (!mIsPlayThumbDown) {
                                    VLog.d(TAG, "queue is empty. resume");
                                    videoResume();
                                }
                            }
                        } else {
                            VLog.d(TAG, "mSeekQueue.isEmpty():" + mSeekQueue.isEmpty());
                            VLog.d(TAG, "mIsPlayingWhenSeek:" + mIsPlayingWhenSeek);
                            VLog.d(TAG, "mIsPlayThumbDown:" + mIsPlayThumbDown);
                            if (mSeekQueue.size() > SEEK_QUEUE_SIZE_MAX) {
                                for (int del = mSeekQueue.size() - 2; del >= 0; del--) {
                                    if (del % 2 != 0) {
                                        mSeekQueue.remove(del);
                                    }
                                }
                            }
                            if (mEngineView != null && mEngineView.isAvailable()) {
                                SeekData seekData = mSeekQueue.remove(0);
                                if (seekData.isIframeSeek()) {
                                    VLog.d(TAG,
                                            "Seek iframe:" + seekData.getSeekTime());
                                    mEngine.seekIDROnly(seekData.getSeekTime());
                                } else {
                                    VLog.d(TAG,
                                            "Seek pframe:" + seekData.getSeekTime());
                                    mEngine.seek(seekData.getSeekTime());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onTimeChange(int arg) {
                    // Time updates are forwarded only while playing, so positions reported during
                    // seeks or after a pause do not move the UI.
                    if ((VEEngineBase.PLAY_STATE.PLAY).equals(mState)) {
                        mPreviewTime = arg;
                        mActivityInterface.onTimeChange(arg);
                    } else {
                        VLog
                                .d(TAG, "Not playing, do NOT callback, time:" + arg);
                    }
                }

                @Override
                public void onEncodingDone(boolean arg, int err) {
                    // Releases the wake lock taken in makeCollage and clears mIsEncoding, so
                    // release, reset and playback controls work again.
                    VEWakeLockUtil.releaseWakeLock();
                    mIsEncoding = false;
                    mActivityInterface.onEncodingDone(arg, err);
                }

                @Override
                public void onEncodingProgress(int arg) {
                    mActivityInterface.onEncodingProgress(arg);
                }

                @Override
                public void onPlayFail(int arg0, int arg1) {
                    VLog.d(TAG, "onPlayFail:arg0:" + arg0 + ",arg1:" + arg1);
                }

                @Override
                public void onPlayStart() {
                    VLog.i(TAG, "onPlayStart from engine");
                    mActivityInterface.onPlayStart();
                }

                @Override
                public void onPlayEnd() {
                    VLog.i(TAG, "onPlayEnd from engine");
                    // Marks playback stopped and removes the keep-screen-on flag that videoPlay or
                    // videoResume added.
                    mState = VEEngineBase.PLAY_STATE.STOP;
                    mActivityInterface.onPlayEnd();
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }

                @Override
                public void onStateChange(int oldState, int newState) {
                    VLog.i(TAG, "onStateChange oldState :" + oldState + " newState :"
                            + newState);
                    // Read before mState changes. For example, with mState NONE and newState 2,
                    // mState becomes PLAY, but the listener is not called because the flag was
                    // computed first.
                    boolean isSuppressCallback = (mState == VEEngineBase.PLAY_STATE.NONE);
                    // A new state of 1 moves to PAUSE only from PLAY, and a new state of 2 always
                    // moves to PLAY; any other value leaves mState unchanged.
                    if (mState == VEEngineBase.PLAY_STATE.PLAY
                            && newState == 1) {
                        mState = VEEngineBase.PLAY_STATE.PAUSE;
                    } else if (newState == 2) {
                        mState = VEEngineBase.PLAY_STATE.PLAY;
                    }
                    if (!isSuppressCallback) {
                        mActivityInterface.onStateChange(oldState, newState);
                    }
                }

                @Override
                public void onProgressThumbnailCaching(int currentPos, int duration) {
                }

                @Override
                public void onSeekStateChanged(boolean value) {
                }

                @Override
                public void onExtraEvent(int arg) {
                }
            };
    /**
     * Surface listener registered in makeEngine; it marks the preview surface ready and redraws
     * the current frame.
     */
    private LGVideoEditorOnSurfaceChangeListenerInterface mVideoSurfacechange =
            new LGVideoEditorOnSurfaceChangeListenerInterface() {

                @Override
                public void onSurfaceChanged() {
                    VLog.i(TAG);
                    mIsPreviewSurfaceCreated = true;
                    // A seek to the stored time refreshes the preview after the surface is created
                    // or resized; it is skipped while playing or encoding so neither is
                    // interrupted.
                    if (mState != VEEngineBase.PLAY_STATE.PLAY && !mIsEncoding) {
                        videoSeekIDROnly(mPreviewTime);
                    }
                }

                @Override
                public void onExtraEvent(int arg) {
                }
            };

    /**
     * Asks the engine to stop asynchronously and marks the state STOP; mIsEncoding stays true
     * until onEncodingDone.
     */
    public void stopEncoding() {
        VLog.i(TAG, "VEEngine.stopAsync");
        if (mEngine != null) {
            mEngine.stopAsync();
            mState = VEEngineBase.PLAY_STATE.STOP;
        }
    }

    /**
     * Creates a new engine and keeps only paths that exist on disk and yield a native clip. If
     * none remain, the listener gets -1 and no listeners are set; otherwise the project is built
     * later, when the engine's minimum-init callback runs makeProject.
     */
    public void makeEngine(ArrayList<String> inPathArry, String collageID, String collageData) {

        VLog.d(TAG, "collage id:" + collageID + ", collage data:" + collageData);
        ArrayList<String> pathList = new ArrayList<String>();
        mEngine = new LGVideoEditorEngine(mContext.getApplicationContext(), false);
        mClipDataArr = new ArrayList<VEClipData>();
        if (null != inPathArry && inPathArry.size() > 0) {
            for (int i = 0; i < inPathArry.size(); i++) {
                String path = inPathArry.get(i);
                if (path != null && new File(path).exists()) {
                    VEClipData clipData = new VEClipData(path, true);
                    if (clipData.getNativeClip() != null) {
                        VLog.d(TAG, "[path]:" + path);
                        mClipDataArr.add(clipData);
                        pathList.add(path);
                    }
                }
            }
        }
        mIsInit = true;
            
        // Tells the engine a collage session has started when the config asks for it; videoRelease
        // and resetEngine clear this again.
        if (VEConfig.isBlockMultiStartWithCollageModel(mContext)) {
            mEngine.setsCollageStarted(true);
        }

        if (mClipDataArr.size() > 0) {
            mIsInit = true;
            mEngine.setEventHandler(mInnerInterface);
            mEngine.setOnsurfaceChangeListener(mVideoSurfacechange);
            mEngine.setInitListener(new LGVideoEditorInitListenerInterface() {

                @Override
                public void run() {
                    VLog.d(TAG, "Full loading done");
                }
            });
            mEngine.setMinimumInitListener(new LGVideoEditorMinimumInitListenerInterface() {

                @Override
                public void run() {
                    VLog.d(TAG, "Minimum loading done");
                    makeProject(collageID, collageData);
                }
            });
        } else {
            mActivityInterface.onEngineInitialized(-1);
        }
    }

    /**
     * Runs on the engine's minimum-init callback. Ends with onEngineInitialized(0) on success, or
     * -10 when applying the collage throws.
     */
    private void makeProject(String collageID, String collageData) {
        // The manager and its first lists are created only once; after resetEngine sets it to
        // null, the next call builds them again from the current clip count.
        if (mCollageManager == null) {
            mCollageManager = new VECollageManager(mContext.getApplicationContext(), mClipDataArr.size(), new VECollageManager.OnCollageListUpdateListener() {
                // Refreshes the cached lists whenever the manager adds a collage, so the getters
                // return its current lists.
                @Override
                public void onCollageAdded(VECollageWrapper collage) {
                    mGridCollageList = mCollageManager.getGridCollageList();
                    mStaticCollageList = mCollageManager.getStaticCollages();
                    mDynamicCollageList = mCollageManager.getDynamicCollages();
                    if (mActivityInterface != null) {
                        mActivityInterface.onCollageAdded(collage);
                    }
                }
            });
            mCollageManager.loadFirstCollageList();
            mGridCollageList = mCollageManager.getGridCollageList();
            mStaticCollageList = mCollageManager.getStaticCollages();
            mDynamicCollageList = mCollageManager.getDynamicCollages();
        }

        mCollageManager.start();
        
        if (mEngineView == null) {
            mEngineView = new LGVideoEditorEngineView(mContext.getApplicationContext());
            VLog.d(TAG, "Create EngineView");
        }
        mEngine.setView(mEngineView);
        mProject = new LGVideoEditorProject(mContext.getApplicationContext());
        String id = collageID;
        // With no requested id, the first grid collage is used, else the first static one; at
        // least one of these lists must be non-empty.
        if (id == null) {
            if (mGridCollageList.size() > 0) {
                id = mGridCollageList.get(0).getCollage().id();
            } else {
                id = mStaticCollageList.get(0).getCollage().id();
            }
        }
        VLog.d(TAG, "Collage id:" + id + ", collage data:" + collageData);

        // Saved collage data restores the whole native project from its string, so the clips are
        // added one by one only for a new collage.
        if (collageData != null) {
            nexProject nProject = nexProject.createFromSaveString(collageData);
            mProject.setNativeProject(nProject);
        } else {
            for (int i = 0; i < mClipDataArr.size(); i++) {
                VEClipData clipData = mClipDataArr.get(i);
                mProject.addClip(clipData.getNativeClip());
            }
        }
        mEngine.setProject(mProject);
        try {
            mEngine.setCollage(id, collageData);
        } catch(NullPointerException e) {
            VLog.d(TAG, "setCollage null Exception restore to default collage");
            if (mActivityInterface != null) {
                mActivityInterface.onEngineInitialized(-10);
                return;
            }
        }
        mEngine.updateProject();
        if (mActivityInterface != null) {
            mActivityInterface.onEngineInitialized(0);
        }
    }

    /**
     * Applies another collage to the running engine; a null id returns false without calling it,
     * and the project is refreshed only when the engine reports a change.
     */
    public boolean setCollage(String id) {
        boolean refresh = false;
        if (null != id) {
            refresh = mEngine.setCollage(id, null);
            VLog.d(TAG, "result:" + refresh);
        }

        if (refresh) {
            mEngine.updateProject();
        }
        return refresh;
    }

    /**
     * Full teardown: clears clips, the seek queue and the project, releases the engine and stops
     * the collage manager. It does nothing while encoding or before makeEngine has run.
     */
    public void videoRelease() {
        if (mIsEncoding == true || mIsInit == false) {
            return;
        } else {
            if (mClipDataArr != null) {
                mClipDataArr.clear();
            }
            mIsInit = false;
        }
        synchronized (mSeekQueue) {
            mSeekQueue.clear();
        }
        mIsSeeking = false;
        if (mProject != null) {
            mProject.clearAllClips();
            mProject = null;
        }
        if (mEngine != null) {
            // The engine is released before the collage-session flag is cleared and the reference
            // dropped.
            mEngine.release();
            mEngine.setsCollageStarted(false);
            mEngine = null;
        }

        if (mCollageManager != null) {
            mCollageManager.stop();
        }
    }

    /**
     * Like videoRelease, but the engine stays alive and only its current collage is reset, and the
     * collage manager is dropped so that makeProject builds a new one.
     */
    public void resetEngine() {
        if (mIsEncoding == true || mIsInit == false) {
            return;
        } else {
            if (mClipDataArr != null) {
                mClipDataArr.clear();
            }
            mIsInit = false;
        }

        synchronized (mSeekQueue) {
            mSeekQueue.clear();
        }
        mIsSeeking = false;
        if (mProject != null) {
            mProject.clearAllClips();
            mProject = null;
        }

        if (mEngine != null) {
            mEngine.setsCollageStarted(false);
            mEngine.resetCurrentCollage();
        }

        if (mCollageManager != null) {
            mCollageManager.stop();
            mCollageManager = null;
        }
    }

    public boolean isUsingEngineOnOtherApp() {
        VLog.d(TAG, "isEngineAlive:" + LGVideoEditorEngine.isEngineAlive());
        VLog.d(TAG, "mIsInit:" + mIsInit);

        // True when some engine instance is alive although this object has not initialized its
        // own, or has released it.
        return LGVideoEditorEngine.isEngineAlive() && (mIsInit == false);
    }

    public boolean videoPlay() {
        boolean result = false;
        // The listener may refuse playback; then nothing changes and false is returned.
        if (mActivityInterface.onTryToPlay()) {
            if (mEngine != null) {
                VLog.i(TAG, "VEEngine.play");
                mEngine.play();
                mState = VEEngineBase.PLAY_STATE.PLAY;
                result = true;
                if (mContext instanceof Activity) {
                    ((Activity) mContext).getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
        return result;
    }

    /**
     * Clearing mIsPlayingWhenSeek stops a finishing seek from resuming playback. The screen-on
     * flag is cleared even while encoding, when the engine is left alone.
     */
    public void videoPause() {
        if (mIsEncoding != true) {
            if (mEngine != null) {
                VLog.i(TAG, "VEEngine.pause");
                mEngine.pause();
                mState = VEEngineBase.PLAY_STATE.PAUSE;
                mIsPlayingWhenSeek = false;
            }
        }
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Stops playback only when not encoding and after initialization, but always removes the
     * keep-screen-on flag.
     */
    public void videoStop() {
        if (mIsEncoding != true) {
            if (mIsInit) {
                if (mEngine != null) {
                    VLog.i(TAG, "VEEngine.stopAsync");
                    mEngine.stopAsync();
                    mState = VEEngineBase.PLAY_STATE.STOP;
                    mIsPlayingWhenSeek = false;
                }
            }
        }
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Also called from the seek callbacks to continue playback that a seek paused; it clears
     * mIsPlayingWhenSeek before resuming so the resume does not happen twice.
     */
    public boolean videoResume() {
        boolean result = false;
        if (mActivityInterface.onTryToPlay()) {
            if (mEngine != null) {
                VLog.i(TAG, "VEEngine.resume");
                mIsPlayingWhenSeek = false;
                mEngine.resume();
                mState = VEEngineBase.PLAY_STATE.PLAY;
                result = true;
                if (mContext instanceof Activity) {
                    ((Activity) mContext).getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }

        return result;
    }

    /**
     * Seeks the preview to a key frame, merging bursts of requests. Does nothing until the engine,
     * project and view exist.
     */
    public void videoSeekIDROnly(int seektime) {

        if (mEngine != null && mProject != null && mEngineView != null) {
            VLog.d(TAG, "videoSeekIDROnly:" + seektime + ", mIsPreviewSurfaceCreated:"
                    + mIsPreviewSurfaceCreated + ", total:" + mProject.getTotalTime());
            VLog.d(TAG, "available:" + mEngineView.isAvailable());
            // Clamps to the project length, for example a seek to 12000 with a total of 10000
            // becomes 10000; negative times are not clamped.
            if (seektime > mProject.getTotalTime()) {
                seektime = mProject.getTotalTime();
            }
            if (mIsPreviewSurfaceCreated) {
                // Running playback is paused for the seek, and the flag lets the last completed
                // seek resume it.
                if (mState == VEEngineBase.PLAY_STATE.PLAY) {
                    videoPause();
                    mIsPlayingWhenSeek = true;
                }
                synchronized (mSeekQueue) {
                    // While a seek is in flight, the queue is replaced by this one request, so
                    // only the latest position is sent when the current seek completes.
                    if (mIsSeeking) {
                        mSeekQueue.clear();
                        VLog.d(TAG,
                                "i frame seek. queue add:" + seektime);
                        mSeekQueue.add(new SeekData(seektime, true));
                    } else {
                        if (mEngineView.isAvailable()) {
                            mIsSeeking = true;
                            mEngine.seekIDROnly(seektime);
                        } else {
                            VLog.d(TAG,
                                    "EngineView is NOT available. DO NOT seek");
                        }
                    }
                }
            }
            // Recorded even when no seek was sent (surface not ready or view unavailable), so
            // onSurfaceChanged or a retry can seek here later.
            mPreviewTime = seektime;
        }
    }

    public LGVideoEditorEngineView getEngineView() {
        return mEngineView;
    }

    public VEEngineBase.PLAY_STATE getState() {
        return mState;
    }

    /**
     * Null when no engine exists.
     */
    public nexCollageManager.Collage getCurrentCollage() {
        nexCollageManager.Collage nexCollage = null;
        if(mEngine != null) {
            nexCollage = mEngine.getCurrentCollage();
        }
        return nexCollage;
    }

    /**
     * Null until makeProject has loaded the collage lists.
     */
    public List<VECollageWrapper> getGridCollageList() {
        return mGridCollageList;
    }

    public List<VECollageWrapper> getStaticCollages() {
        return mStaticCollageList;
    }

    public List<VECollageWrapper> getDynamicCollages() {
        return mDynamicCollageList;
    }

    public int getPreviewTime() {
        return mPreviewTime;
    }

    /**
     * Returns -1 when no engine exists.
     */
    public int getDuration()
    {
        int duration = -1;

        if (mEngine != null) {
            duration = mEngine.getDuration();
        }

        return duration;
    }

    /**
     * Starts encoding to outputPath under a wake lock; pending seeks are dropped first so no seek
     * callback drives the engine during the save. The lock is released in onEncodingDone.
     */
    public void makeCollage(String outputPath) {
        VLog.d(TAG, "makeCollage:" + outputPath);
        if (mEngine != null) {
            VEWakeLockUtil.acquireWakeLock(mContext.getApplicationContext());
            mIsEncoding = true;

            resetSeekWhenSaveCollage();

            mEngine.saveForMakeCollage(outputPath);
        }
    }

    /**
     * If a seek is in flight, the listener is told it finished at mPreviewTime so the UI is not
     * left waiting, and the queue and seeking flag are reset.
     */
    private void resetSeekWhenSaveCollage() {
        VLog.d(TAG);
        if (mIsSeeking) {
            if (mActivityInterface != null) {
                mActivityInterface.onSetTimeDone(mPreviewTime);
            }

            synchronized (mSeekQueue) {
                mSeekQueue.clear();
                mIsSeeking = false;
            }
        }
    }
    
    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Replaces the source of the collage cell whose tag matches tagId. An unsupported file shows a
     * toast and returns false; a missing engine or unmatched tag still returns true.
     */
    public boolean changeClipPath(int tagId, String path) {
        boolean result = true;

        if (mEngine != null) {
            VEClipData newClipData = new VEClipData(path, true);
            if (newClipData.getNativeClip() == null
                    || newClipData.getNativeClip().getNativeClip() == null) {
                VToast.show(mContext.getApplicationContext(), R.string.sp_UnsupportedFileType_SHORT);
                result = false;
                return result;
            }
            nexCollageManager.Collage collage = mEngine.getCurrentCollage();
            // Only drawable cells carry a tag; the loop stops at the first match, so duplicate
            // tags change only one cell.
            for (nexCollageInfo info : collage.getCollageInfos()) {
                if (info instanceof nexCollageInfoDraw) {
                    nexCollageInfoDraw drawInfo = (nexCollageInfoDraw) info;
                        if (drawInfo.getTagID() == tagId) {
                        VLog.d(TAG, "change clip : " + tagId);
                            drawInfo.changeSource(newClipData.getNativeClip().getNativeClip());
                        if (mActivityInterface != null) {
                            mActivityInterface.onCollageInfoChanged(info);
                        }
                        break;
                    }
                }

            }
        }
        return result;
    }

    public void deleteCollage(VECollageConstant.COLLAGE_TYPE type, String id) {

        if (mCollageManager != null) {
            mCollageManager.deleteCollage(type, id);
        }
    }

    public void checkDownloadCollage(String id) {

        if (mCollageManager != null) {
            mCollageManager.checkAddedAsset(id);
        }
    }

    public boolean isGridCollage(String id) {
        // The answer depends on the filtered clip count, so makeEngine must have run first.
        return VECollageUtils.isGridCollage(mClipDataArr.size(), id);
    }

    /**
     * Returns -1 before makeEngine has created the list, unlike getClipCount, which requires it.
     */
    public int getClipDataArrSize() {
        if (mClipDataArr != null)
            return mClipDataArr.size();
        VLog.d(TAG, "List NULL");
        return -1;
    }

    public int getClipCount() {
        return mClipDataArr.size();
    }

    /**
     * Marks the play thumb as pressed so that completed seeks do not resume playback while it is
     * held.
     */
    public void playThumbDown() {
        mIsPlayThumbDown = true;
    }

    /**
     * On release, playback that a seek interrupted resumes only when no seek is in flight and none
     * is queued; otherwise the last seek callback resumes it.
     */
    public void playThumbUp() {
        mIsPlayThumbDown = false;
        if (!mIsSeeking) {
            if (mSeekQueue.isEmpty() && mIsPlayingWhenSeek) {
                VLog.d(TAG, "playThumbUp:queue is empty. resume");
                videoResume();
            }
        }
    }
}
