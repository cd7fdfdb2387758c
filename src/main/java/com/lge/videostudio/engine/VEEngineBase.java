/*
 * Drives a video editor engine for a preview-and-export screen. It builds clip data from a
 * restored backup list or from file paths, creates the engine, and waits for the first thumbnails
 * and the engine's minimum init. It then builds a project with theme, fonts, background music,
 * cine effect and filter, and reports progress and results to a VEEngineListener. UI seeks go
 * through videoSeek and videoSeekIDROnly, which start one engine seek at a time and park the rest
 * in mSeekQueue; the engine's set-time callbacks drain that queue and resume playback a seek
 * interrupted. mProject is rebuilt in several places (makeProject, setClipToProject,
 * useAllClipForMakeVideo, center-trim completion), mostly by creating a new project, adding clips,
 * setProject, per-clip setup, crop mode and an update. makeEngine must run before makeProject,
 * which does nothing while mEngine is null.
 */
package com.lge.videostudio.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.lge.pickmeinterface.parceldata.IHighlightInfo;
import com.lge.videostudio.R;
import com.lge.videostudio.engine.data.MakeVideoInfo;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorClip;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngine;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngineView;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorProject;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorClipInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorEngineListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorInitListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorMinimumInitListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorOnSurfaceChangeListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorProjectInterface;
import com.lge.videostudio.midlayer.visualsearch.LGVSListenerInterface;
import com.lge.videostudio.midlayer.visualsearch.VideoSummarizer;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VEWakeLockUtil;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lanlaza.nexeditorsdk.nexCrop;
import com.lanlaza.nexeditorsdk.nexFont;
import com.lanlaza.nexeditorsdk.nexOverlayFilter;
import com.lanlaza.scmbsdk.nxSCMBEntry;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VEEngineBase {
    public static final String TAG = "VEEngine";

    /**
     * Playback state, mirrored from engine callbacks and from the play, pause, resume and stop
     * calls. It starts at NONE so onStateChange can tell the very first engine transition apart
     * and skip forwarding it to the listener.
     */
    protected PLAY_STATE mState = PLAY_STATE.NONE;
    /**
     * The project currently bound to mEngine. It is replaced wholesale whenever the clip set
     * changes: clearAllClips on the old instance, then a new one. Many methods null-check it
     * because it stays null until makeProject or setClipToProject runs.
     */
    protected LGVideoEditorProject mProject = null;
    protected LGVideoEditorProject mHighLightProject = null;
    protected LGVideoEditorProject mCenterTrimEncodingProject = null;
    protected LGVideoEditorEngine mEngine = null;
    protected LGVideoEditorEngineView mEngineView = null;

    /**
     * Last preview position. Seeks update it even while the surface is not ready, so
     * onSurfaceChanged can redraw that frame later. In single-clip overflow preview it is relative
     * to the selected clip, and useAllClipForMakeVideo shifts it by the clip's project start time
     * when switching.
     */
    protected int mPreviewTime;
    /**
     * Manager for the clip being shown. It is re-pointed to bundle entry 0, the selected index or
     * the trimmed index, depending on which flow last touched it.
     */
    protected VEThumbnailsManager mThumbnailsManager;
    /**
     * One thumbnails manager per clip, kept in the same order as mClipManager so removeClip and
     * moveClipPosition can apply the same index to both lists.
     */
    protected VEThumbnailsManagerBundle mThumbnailsManagerBundle;
    public VEClipManager mClipManager;
    /**
     * True while an export or summarization runs. It blocks pause, stop and the surface-change
     * reseek, and is cleared by the encoding-done and summarizer-done callbacks.
     */
    protected boolean mIsEncoding = false;
    protected boolean mIsInit = false;
    /**
     * Passed to every VEClipData built in this class.
     */
    protected boolean mIsSnap = true;
    /**
     * When false, no thumbnail load is started, and makeEngine's minimum-init callback starts
     * makeProject directly instead of waiting for the thumbnail-done callback.
     */
    protected boolean mIsUseThumbnails;
    /**
     * Set when a seek paused active playback. The seek-drain callbacks and playThumbUp read it to
     * resume once the queue empties. videoPause clears it, so videoSeek sets it only after
     * pausing.
     */
    protected boolean mIsPlayingWhenSeek = false;
    /**
     * While the seek thumb is held, queue drains do not resume playback; playThumbUp makes that
     * decision on release.
     */
    protected boolean mIsPlayThumbDown = false;
    /**
     * False until the engine reports its first surface change. Seeks requested before that only
     * record mPreviewTime.
     */
    protected boolean mIsPreviewSurfaceCreated = false;
    /**
     * Wall-clock creation time of this instance. It is copied to the static sEngineCreatedTime
     * only when makeEngine succeeds, so callers can compare it with getInitEngineCreatedTime.
     */
    protected long mEngineCreatedTime;

    /**
     * Set once onEngineInitialized has been sent, either on the error path of makeEngine or at the
     * end of a makeProject path.
     */
    protected boolean mFinishInit = false;
    protected boolean mSetFirstTimePreview = true;

    protected String mTitle;
    protected String mSignature;

    protected VEEngineListener mActivityInterface;
    /**
     * Built by createTempClipForCreateMovie with mAddContentThumbnailLoadListener.
     * addTempClipToMainForCreateMovie moves its managers into mThumbnailsManagerBundle and then
     * drops this reference.
     */
    protected VEThumbnailsManagerBundle mTempThumbnailsManagerBundleForAddContent; // 컨텐츠 추가용 임시 썸네일매니저
    protected VEClipManager mTempClipManagerForAddContent; // 컨텐츠 추가용 임시 클립매니저
    protected boolean mIsOverFullExportLimit = false;

    public enum PLAY_STATE {
        STOP, PLAY, PAUSE, NONE
    }

    protected String mBGMPath;
    protected int mBGMStartTime;
    protected int mBGMEndTime;
    protected int mBGMType;
    protected String mThemeAssetID;
    protected String mThemeID;
    protected int mTextEffectType;
    protected String mTextEffectName;
    protected String mTextEffectID;
    protected int mRecordedVolume;
    protected int mBGMVolume;
    /**
     * Init result sent through onEngineInitialized. It is 0 on success, -1 when no file path
     * produced a clip, and -7 when clip validation returned 2 outside triple-shot mode.
     */
    protected int mResultCode;
    protected int mBGMID;
    /**
     * Input paths for a fresh init. makeEngine reads them only when no backup clip list exists.
     * Center-trim completion overwrites them with the single cached file.
     */
    protected ArrayList<String> mFilePaths;
    protected VEEditData mEditData;
    /**
     * When set, the next theme completion inside makeProject skips projectUpdate once and clears
     * the flag.
     */
    protected boolean mIsThemeDeleteMode = false;
    /**
     * Shared across instances. It holds the creation time of the last instance whose makeEngine
     * succeeded.
     */
    protected static long sEngineCreatedTime;
    protected static boolean sIsInit;

    /**
     * Path of a center-trim cache file. When it is present at center-trim encoding-done it
     * replaces all clips; that callback always resets it to null.
     */
    protected String mCacheUri;

    protected Context mContext;

    /**
     * Above this many pending seeks, the drain callbacks thin the queue to about half before
     * taking the next entry.
     */
    protected static final int SEEK_QUEUE_SIZE_MAX = 12;
    /**
     * Drag delta passed to the previous videoSeek call. A sign flip between calls discards pending
     * seeks, because the queued targets lie in the old direction.
     */
    protected float mPrevSeekDiff = 0;
    /**
     * Pending seek targets, used only while an engine seek is in flight. The list is also its own
     * lock across UI calls and engine callbacks.
     */
    protected ArrayList<SeekData> mSeekQueue;
    /**
     * True from the moment one engine seek is issued until a set-time callback finds the queue
     * empty.
     */
    protected boolean mIsSeeking = false;
    /**
     * In overflow create-movie mode, true while the project holds every clip instead of only the
     * selected one. It is toggled only through useAllClipForMakeVideo.
     */
    protected boolean mIsUseAllClipForMakeVideo = false;

    private nexOverlayFilter mOverlayFilter = null;

    protected VideoSummarizer mVideoSummarizer;
    /**
     * Font for title and signature overlays; setFontForEngine replaces it from the text-effect
     * info.
     */
    protected Typeface mTypeface = Typeface.DEFAULT;

    /**
     * Only stores state; no engine work happens here. makeEngine runs later through
     * mMakeEngineHandler and calls mEditData and mActivityInterface, so both must be set before
     * that message is handled.
     */
    public VEEngineBase(Context context, VEClipManager clipManager, boolean isUseThumbnails) {
        mContext = context;
        mSeekQueue = new ArrayList<SeekData>();
        mClipManager = clipManager;
        mIsUseThumbnails = isUseThumbnails;
        mEngineCreatedTime = System.currentTimeMillis();
    }

    /**
     * Returns 0 when there are no clips; otherwise it returns the clip manager's own validation
     * code. makeEngine treats 2 as an error outside triple-shot mode. On 1 the thumbnails bundle
     * is revalidated and mThumbnailsManager is re-pointed to index 0; the changed flag is only
     * logged.
     */
    public int checkClipValidate() {
        int validateResult = 0;
        if (mClipManager != null && mClipManager.getClipCount() > 0) {
            validateResult = mClipManager.checkValidate();
            VLog.d(TAG, "validateResult:" + validateResult);
            if (validateResult == 1) {
                if (mIsUseThumbnails && mThumbnailsManagerBundle != null) {
                    boolean isThumbnailsManagerChanged = mThumbnailsManagerBundle.checkValidate();
                    VLog.d(TAG, "isThumbnailsManagerChanged:" + isThumbnailsManagerChanged);
                    mThumbnailsManager = mThumbnailsManagerBundle.getThumbnailsManager(0);
                }
            }
        }

        return validateResult;
    }

    /**
     * Builds clip data and the engine, then hands off to makeProject through engine and thumbnail
     * callbacks. Clips come from the highlight backup, else the plain backup, else mFilePaths. On
     * any nonzero mResultCode it reports that code at once and builds no project.
     */
    protected void makeEngine() {
        mResultCode = 0;

        boolean isTirleShot = false;
        if (mEditData != null && mEditData.getClipInfo() != null) {
            isTirleShot = mEditData.getClipInfo().isTripleShotMode();
        }
        // Created before any clip work, so mEngine exists even when init ends with an error code.
        // makeProject returns at once if this step has not run.
        mEngine = new LGVideoEditorEngine(mContext, isTirleShot);
        boolean isSupported = true;
        int validateResult = 0;

        // The highlight backup takes priority over the plain backup. Both lists come from the clip
        // manager, and isEmpty is called on them directly.
        ArrayList<VEClipData> backupList = mClipManager.getHighlightBackupClipData();
        if (backupList.isEmpty()) {
            VLog.i(TAG, "highlight backup is empty");
            backupList = mClipManager.getBackupClipData();
        }
        boolean isTirleShotWhenInit = false;
        boolean isExternalSaveWhenInit = false;
        if (mEditData != null && mEditData.getClipInfo() != null) {
            isTirleShotWhenInit = mEditData.getClipInfo().isTripleShotMode();
            isExternalSaveWhenInit = mEditData.getClipInfo().isExternalSaveServiceWorking();
            VLog.d(TAG, "isTirleShot : " + isTirleShotWhenInit + "  isExternalSave : " + isExternalSaveWhenInit);
        }
        // Restore path: the clips already live in mClipManager, so only validation, ratio mode and
        // highlight trims are redone here.
        if (backupList != null && backupList.size() != 0) {
            validateResult = checkClipValidate();
            // Validation result 2 ends init with -7 unless the clip info reports triple-shot mode;
            // in that mode the restore carries on.
            if (!isTirleShotWhenInit && validateResult == 2) {
                mResultCode = -7;
            } else {
                if (backupList.size() == 0) {
                    VLog.e(TAG, "no Clip data");
                    return;
                }
                VEClipData data = backupList.get(0);
                if (data != null) {
                    String path = data.getClipPath();
                    if (path != null) {
                        int _mode = -1;

                        if (mEditData != null && mEditData.getClipInfo() != null) {
                            _mode = mEditData.getClipInfo().getCameraMode();
                        }
                        // The ratio mode is derived from the first backup clip's path and the
                        // camera mode, which is -1 when there is no clip info. removeClip and
                        // moveClipPosition repeat this when the first clip changes.
                        LGVideoEditorEngine.computeRatioMode(path, _mode);
                    } else {
                        VLog.d(TAG, "Path is null");
                    }
                } else {
                    VLog.d(TAG, "First data is null");
                }

                // Re-applies auto-highlight trims only when the event number, the highlight source
                // and the highlight flag are all set. The flag is reset to -1 at the end of
                // makeEngine, so one flag setting drives this at most once.
                if (mEditData.getMakeVideoInfo().getAutoHilightEventNumber() != -1 && mActivityInterface.getAutoHighlight() != null &&
                        mActivityInterface.getAutoHighlightFlag() != -1) {
                    for (int i = 0; i < mClipManager.getTotalClip().size(); i ++) {
                        final VEClipData data1 = mClipManager.getClipData(i);
                        // Fallback trim covers the first 3000 of the clip, or the whole clip if
                        // shorter: duration 1800 gives end 1800, duration 10000 gives end 3000.
                        // Highlight info with neither time equal to -1 overrides it.
                        int orig_endPos = Math.min(3000, data1.getDuration());
                        IHighlightInfo info = mActivityInterface.getAutoHighlight().getReceivedAutoHighlightInfo(i);
                        if (info != null && info.getStartTime() != -1 && info.getEndTime() != -1) {
                            VLog.d(TAG, "_start time : " + info.getStartTime() + " end time : " + info.getEndTime());
                            data1.setStartTime((int)info.getStartTime());
                            data1.setEndTime((int)info.getEndTime());
                        } else {
                            VLog.d(TAG, "default time set index : " + i);
                            data1.setStartTime(0);
                            data1.setEndTime(orig_endPos);
                        }
                    }
                }
            }
        } else {
            // Fresh path: a path becomes a clip only if the file exists and its native clip loads.
            // Unsupported entries are skipped without being reported.
            if (mFilePaths != null) {
                // Pixel-count threshold; a clip whose width times height exceeds it counts as over
                // the full-export limit.
                int fullSizelimit = VEUtils.getFullExportLimitation(mContext);
                boolean computeInfo = false;
                VEClipData data;
                for (int i = 0; i < mFilePaths.size(); i++) {
                    data = null;
                    String path = mFilePaths.get(i);
                    VLog.d(TAG, "[path]:" + path + " [mIsSnap]: " + mIsSnap);
                    isSupported = true;
                    if (path != null && new File(path).exists()) {
                        data = new VEClipData(path, mIsSnap);
                        if (data.getNativeClip() != null) {
                            boolean existFullExportLimitation = false;
                            // Example: with a limit of 2000000, a 1920×1080 clip gives 2073600 and
                            // is over; a 1280×720 clip gives 921600 and is not.
                            if (data.getNativeClip().getWidth() * data.getNativeClip().getHeight() > fullSizelimit) {
                                existFullExportLimitation = true;
                            }
                            // In slide-show and overflow modes an over-limit clip of type 4 is
                            // dropped, and only when the limit is positive. In every other mode an
                            // over-limit clip is kept but switches the whole edit to trim-only
                            // mode.
                            if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW
                                || mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                                if (fullSizelimit > 0 && data.getNativeClip().getClipType() == 4 && existFullExportLimitation) {
                                    isSupported = false;
                                }
                            } else if (existFullExportLimitation) {
                                VLog.d(TAG, "Trim only mode");
                                mEditData.setCurrentMode(VEConstants.MODE_TRIM_ONLY);
                            }
                        } else {
                            isSupported = false;
                        }
                    } else {
                        isSupported = false;
                    }

                    VLog.d(TAG, "isSupported: "+isSupported);
                    if (isSupported) {
                        // The ratio mode comes from the first supported path only; computeInfo
                        // stops later clips from recomputing it.
                        if (computeInfo == false) {
                            int _mode = -1;

                            if (mEditData != null && mEditData.getClipInfo() != null) {
                                _mode = mEditData.getClipInfo().getCameraMode();
                            }
                            LGVideoEditorEngine.computeRatioMode(path, _mode);
                            computeInfo = true;
                        }

                        mClipManager.addFirstInitClip(data);

                        // Slide-show clips get short segments. With highlight info the highlight
                        // trims apply; otherwise only clips of type 4 are trimmed to 0..min(3000,
                        // duration).
                        if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW) {

                            int orig_endPos = Math.min(3000, data.getDuration());
                            if (mEditData.getMakeVideoInfo().getAutoHilightEventNumber() != -1 && mActivityInterface.getAutoHighlight() != null) {
                                IHighlightInfo info = mActivityInterface.getAutoHighlight().getReceivedAutoHighlightInfo(i);
                                if (info != null && info.getStartTime() != -1 && info.getEndTime() != -1) {
                                    VLog.d(TAG, "start time : " + info.getStartTime() + " end time : " + info.getEndTime());
                                    data.setStartTime((int)info.getStartTime());
                                    data.setEndTime((int)info.getEndTime());
                                } else {
                                    VLog.d(TAG, "default time set index : " + i);
                                    data.setStartTime(0);
                                    data.setEndTime(orig_endPos);
                                }
                            } else {
                                if (data.getClipType() == 4) {
                                    VLog.d(TAG, "Video type on make video.");
                                    data.setStartTime(0);
                                    data.setEndTime(orig_endPos);
                                }
                            }
                        }
                    }
                }
                // -1 means no valid clip. The check is skipped when triple-shot and external-save
                // are both active, so that case continues with zero clips.
                if (!(isTirleShotWhenInit && isExternalSaveWhenInit) && mClipManager.getClipCount() == 0) {
                    mResultCode = -1; // there are no valid clip.
                }
            }
        }

        // Runs on every path that gets this far, so highlight trims are not reapplied by a later
        // makeEngine.
        mActivityInterface.setAutoHighlightFlag(-1);

        // Marks init as done on both the success and error paths.
        mIsInit = true;
        sIsInit = true;

        if (mResultCode == 0) {

            // Built only when absent, so a bundle that already exists is kept. There is one
            // manager per clip in clip-manager order, and mThumbnailsManager points at the
            // selected index.
            if (mThumbnailsManagerBundle == null && mClipManager.getTotalClip() != null && mClipManager.getTotalClip().size() > 0) {
                mThumbnailsManagerBundle = new VEThumbnailsManagerBundle(mFirstMainThumbnailLoadListener);
                for (VEClipData data : mClipManager.getTotalClip()) {
                    VEThumbnailsManager manager = new VEThumbnailsManager(data);
                    mThumbnailsManagerBundle.addThumbnailsManager(manager);
                }
                int selectedIndex = mEditData.getMakeVideoInfo().getSelectedIndex();

                mThumbnailsManager = mThumbnailsManagerBundle.getThumbnailsManager(selectedIndex);
            }

            // When loading completes, mFirstMainThumbnailLoadListener starts makeProject. A bundle
            // that has already finished loading is not reloaded.
            if (mIsUseThumbnails && mThumbnailsManagerBundle != null && !mThumbnailsManagerBundle.isAllManagerLoadingDone()) {
                mThumbnailsManagerBundle.loadFirstMainThumbnails();
            }
            // Add-content clips staged before this init also start their thumbnail loads here.
            if (mIsUseThumbnails && mTempThumbnailsManagerBundleForAddContent != null && mTempThumbnailsManagerBundleForAddContent.getTotalManagerCount() > 0) {
                mTempThumbnailsManagerBundleForAddContent.loadFirstMainThumbnails();
            }
            sEngineCreatedTime = mEngineCreatedTime;

            // All engine events go to mInnerInterface until center-trim encoding swaps the
            // handler; mCenterTrimEncodingListener puts it back when that encoding ends.
            mEngine.setEventHandler(mInnerInterface);
            mEngine.setOnsurfaceChangeListener(mVideoSurfacechange);
            mEngine.setInitListener(new LGVideoEditorInitListenerInterface() {
                public void run() {
                    VLog.d(TAG, "Full loading done");
                }
            });
            // With thumbnails in use, this starts makeProject only if every thumbnail manager has
            // already finished; otherwise onThumbnailLoadingDone starts it. Without thumbnails it
            // always starts makeProject.
            mEngine.setMinimumInitListener(new LGVideoEditorMinimumInitListenerInterface()
            {
                public void run()
                {
                    VLog.d(TAG, "Minimum loading done");
                    if (mIsUseThumbnails) {
                        if (mThumbnailsManagerBundle.isAllManagerLoadingDone()) {
                            makeProject(mFilePaths, mTitle, mSignature, mBGMPath, mThemeAssetID, mBGMID, mBGMStartTime, mBGMEndTime, mRecordedVolume, mBGMVolume);
                        } else {
                            VLog.d(TAG, "Thumbnails still loading");
                        }
                    } else {
                        makeProject(mFilePaths, mTitle, mSignature, mBGMPath, mThemeAssetID, mBGMID, mBGMStartTime, mBGMEndTime, mRecordedVolume, mBGMVolume);
                    }
                }
            });

        } else {
            // Error path: the activity receives the failure code directly, and no project or
            // engine listener is set up.
            mActivityInterface.onEngineInitialized(mResultCode);
            mFinishInit = true;
        }
    }

    /**
     * Defers makeEngine to a handler message. The weak reference lets the engine be collected
     * while a message is pending; a message that arrives after that only logs.
     */
    private static final class MakeEngineHandler extends Handler {
        WeakReference<VEEngineBase> wr;

        MakeEngineHandler(VEEngineBase base) {
            wr = new WeakReference<VEEngineBase>(base);
        }

        /**
         * Any message runs makeEngine; the message contents are ignored.
         */
        public void handleMessage(Message msg) {
            VEEngineBase base = wr.get();
            if (base != null) {
                base.makeEngine();
            }
            else {
                VLog.d(TAG, "eg null");
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs this object, so makeEngine runs on that
     * thread.
     */
    protected Handler mMakeEngineHandler = new MakeEngineHandler(this);

    /**
     * Summarizer callbacks, forwarded to the activity's highlight hooks.
     */
    protected LGVSListenerInterface mLGVSListenerInterface = new LGVSListenerInterface() {

        @Override
        public void processDone(boolean isError, int errorValue) {
            // Ends the encoding state before telling the activity, so pause, stop and surface
            // reseeks work again inside its callback.
            mIsEncoding = false;
            mActivityInterface.onHighlightDone(isError, errorValue);
        }

        @Override
        public void progressUpdate(int percent) {
            VLog.d(TAG, "percent = " + percent);
            mActivityInterface.onHighlightProgress(percent);

        }

        @Override
        public void processCancel() {
            VLog.i(TAG, "Cancel video summarizer process, release resource");
        }

    };

    /**
     * Surface callbacks from the engine view.
     */
    private LGVideoEditorOnSurfaceChangeListenerInterface mVideoSurfacechange = new LGVideoEditorOnSurfaceChangeListenerInterface() {

        @Override
        public void onSurfaceChanged() {
            VLog.i(TAG);
            mIsPreviewSurfaceCreated = true;
            // Redraws the last preview frame on each surface change unless playback or encoding is
            // running. Seeks requested before the surface existed take effect here.
            if (mState != PLAY_STATE.PLAY && !mIsEncoding) {
                videoForceSeek(mPreviewTime);
            }
        }

        @Override
        public void onExtraEvent(int event) {
        }
    };

    /**
     * Main engine event sink. It keeps mState in sync, drains the seek queue and forwards events
     * to the activity.
     */
    private LGVideoEditorEngineListenerInterface mInnerInterface = new LGVideoEditorEngineListenerInterface() {

        @Override
        public void onEncodingDone(boolean result, int reason) {
            // Releases the wake lock and the encoding flag first, so the activity can start
            // playback or another export from its callback.
            VEWakeLockUtil.releaseWakeLock();
            mIsEncoding = false;
            if (mThumbnailsManager != null) {
                mThumbnailsManager.setReadyToSaveListener(null);
            }
            // A successful overflow create-movie export returns the preview to the single selected
            // clip.
            if (result && mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW && mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                useAllClipForMakeVideo(false);
            }
            mActivityInterface.onEncodingDone(result, reason);
        }

        @Override
        public void onEncodingProgress(int progress) {
            mActivityInterface.onEncodingProgress(progress);
        }

        // Sets STOP, forwards the end of playback, and lets the screen turn off again when the
        // context is an Activity.
        @Override
        public void onPlayEnd() {
            VLog.i(TAG, "onPlayEnd from engine");
            mState = PLAY_STATE.STOP;
            mActivityInterface.onPlayEnd();
            if (mContext instanceof Activity) {
                VLog.d(TAG, "mState : " + mState);
                if (mState != PLAY_STATE.PLAY) {
                    ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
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

        // The engine finished one seek. If more targets are pending, the next one is issued at
        // once; otherwise seeking ends and playback a seek interrupted resumes, unless the thumb
        // is still held.
        @Override
        public void onSetTimeDone(int time) {
            VLog.d(TAG, "onSetTimeDone:" + time);
            if (mEngine != null) {
                synchronized (mSeekQueue) {
                    VLog.d(TAG, "mSeekQueue.size():" + mSeekQueue.size());
                    if (mSeekQueue.isEmpty()) {
                        mIsSeeking = false;
                        if (mIsPlayingWhenSeek && !mIsPlayThumbDown) {
                            VLog.d(TAG, "queue is empty. resume");
                            videoResume();
                        }
                    } else {
                        VLog.d(TAG, "mSeekQueue.isEmpty():" + mSeekQueue.isEmpty());
                        VLog.d(TAG, "mIsPlayingWhenSeek:" + mIsPlayingWhenSeek);
                        VLog.d(TAG, "mIsPlayThumbDown:" + mIsPlayThumbDown);
                        // Drop every other pending seek when the queue grows too long
                        if (mSeekQueue.size() > SEEK_QUEUE_SIZE_MAX) {
                            // Removes odd indices from the second-to-last entry downward, keeping
                            // index 0 and the newest entry. With 14 entries, indices 11, 9, 7, 5,
                            // 3 and 1 go, leaving 8 (old 0, 2, 4, 6, 8, 10, 12, 13). Walking
                            // downward keeps the lower indices valid while removing.
                            for (int i = mSeekQueue.size() - 2; i >= 0; i--) {
                                if (i % 2 != 0) {
                                    mSeekQueue.remove(i);
                                }
                            }
                        }
                        // The oldest remaining target goes first. SeekData's I-frame flag selects
                        // seekIDROnly; otherwise a normal seek is issued.
                        SeekData data = mSeekQueue.remove(0);
                        if (data.isIframeSeek()) {
                            VLog.d(TAG, "Seek iframe:" + data.getSeekTime());
                            mEngine.seekIDROnly(data.getSeekTime());
                        } else {
                            VLog.d(TAG, "Seek pframe:" + data.getSeekTime());
                            mEngine.seek(data.getSeekTime());
                        }
                    }
                }
                // Called after every completed seek while an engine exists, including the first
                // one after init.
                mActivityInterface.setFirstPreviewDone();
            }
            mActivityInterface.onSetTimeDone();
        }

        // Only error code 85 is retried, with the next queued target or, when nothing is queued,
        // mPreviewTime. Any other code leaves mIsSeeking unchanged and sends no activity callback.
        @Override
        public void onSetTimeFail(int error) {
            VLog.d(TAG, "onSetTimeFail:" + error);
            if (mEngine != null && error == 85) {
                synchronized (mSeekQueue) {
                    if (!mSeekQueue.isEmpty()) {
                        SeekData data = mSeekQueue.remove(0);
                        if (data.isIframeSeek()) {
                            VLog.d(TAG, "Seek retry iframe:" + data.getSeekTime());
                            mEngine.seekIDROnly(data.getSeekTime());
                        } else {
                            VLog.d(TAG, "Seek retry pframe:" + data.getSeekTime());
                            mEngine.seek(data.getSeekTime());
                        }
                    } else {
                        mEngine.seek(mPreviewTime);
                    }
                }
            }
        }

        // Same drain as onSetTimeDone, but without the activity's first-preview and set-time
        // notifications.
        @Override
        public void onSetTimeIgnored() {
            synchronized (mSeekQueue) {
                VLog.d(TAG, "mSeekQueue.size():" + mSeekQueue.size());
                if (mSeekQueue.isEmpty()) {
                    mIsSeeking = false;
                    if (mIsPlayingWhenSeek && !mIsPlayThumbDown) {
                        VLog.d(TAG, "queue is empty. resume");
                        videoResume();
                    }
                } else {
                    VLog.d(TAG, "mSeekQueue.isEmpty():" + mSeekQueue.isEmpty());
                    VLog.d(TAG, "mIsPlayingWhenSeek:" + mIsPlayingWhenSeek);
                    VLog.d(TAG, "mIsPlayThumbDown:" + mIsPlayThumbDown);
                    // Drop every other pending seek when the queue grows too long
                    if (mSeekQueue.size() > SEEK_QUEUE_SIZE_MAX) {
                        for (int i = mSeekQueue.size() - 2; i >= 0; i--) {
                            if (i % 2 != 0) {
                                mSeekQueue.remove(i);
                            }
                        }
                    }
                    SeekData data = mSeekQueue.remove(0);
                    if (data.isIframeSeek()) {
                        VLog.d(TAG, "Seek iframe:" + data.getSeekTime());
                        mEngine.seekIDROnly(data.getSeekTime());
                    } else {
                        VLog.d(TAG, "Seek pframe:" + data.getSeekTime());
                        mEngine.seek(data.getSeekTime());
                    }
                }
            }
        }

        // Maps engine state 1 to PAUSE and 2 to PLAY; other values leave mState unchanged. The
        // onEngineAdjustStarted true/false pair brackets the whole handling.
        @Override
        public void onStateChange(int oldState, int newState) {
            VLog.i(TAG, "onStateChange oldState :" + oldState + " newState :" + newState);
            if (mActivityInterface != null) {
                mActivityInterface.onEngineAdjustStarted(true);
            }
            // Captured before mState changes, so the first transition out of NONE is not
            // forwarded.
            boolean wasNone = mState == PLAY_STATE.NONE;
            if (newState == 1) {
                mState = PLAY_STATE.PAUSE;
                // Pausing an all-clip overflow preview returns to the single selected clip and
                // redraws at the converted preview time. It is skipped during encoding so the
                // export's project is not swapped.
                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW && mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE
                        && mIsUseAllClipForMakeVideo && !mIsEncoding) {
                    useAllClipForMakeVideo(false);
                    videoForceSeek(mPreviewTime);
                }
            } else if (newState == 2) {
                mState = PLAY_STATE.PLAY;
            }
            if (!wasNone && mActivityInterface != null) {
                mActivityInterface.onStateChange(oldState, newState);
            }
            if (mActivityInterface != null) {
                mActivityInterface.onEngineAdjustStarted(false);
            }
        }

        // Preview time follows the engine only while playing, so ticks arriving after a pause
        // cannot overwrite a seek target.
        @Override
        public void onTimeChange(int time) {
            if (PLAY_STATE.PLAY.equals(mState)) {
                mPreviewTime = time;
                mActivityInterface.onTimeChange(time);
            } else {
                VLog.d(TAG, "Not playing, do NOT callback, time:" + time);
            }
        }

        // During encoding, cache progress is reported through the highlight progress hook.
        @Override
        public void onProgressThumbnailCaching(int progress, int total) {
            if (mIsEncoding) {
                mActivityInterface.onHighlightProgress(progress);
            }
        }

        @Override
        public void onExtraEvent(int event) {
        }

        @Override
        public void onSeekStateChanged(boolean isSeeking) {
        }
    };

    /**
     * Listener used for makeEngine's first thumbnail load.
     */
    protected VEThumbnailsManagerBundle.onFirstMainThumbnailListener mFirstMainThumbnailLoadListener = new VEThumbnailsManagerBundle.onFirstMainThumbnailListener() {
        @Override
        public void onThumbnailLoadingStart(int total) {
            if (mActivityInterface != null) {
                mActivityInterface.onFirstMainThumbnailLoadingStart(total);
            }
        }

        @Override
        public void onThumbnailLoadingProgress(int total, int done) {
            if (mActivityInterface != null) {
                mActivityInterface.onFirstMainThumbnailLoadingProgress(total, done);
            }
        }

        @Override
        public void onThumbnailLoadingFail(int position) {
            VLog.d(TAG, "First thumbnail loading failed:" + position);
            // A clip whose first thumbnail fails is removed from the clip manager when that index
            // still exists; the thumbnails bundle entry is left in place here.
            if (mClipManager != null && mClipManager.getClipCount() > position) { // Remove fail clip
                mClipManager.removeClipData(position);
            }
        }

        @Override
        public void onThumbnailLoadingDone(int nSuccessCount) {
            // With at least one success, mThumbnailsManager points at the first manager and the
            // project is built. Zero successes reports -1 as the init result and builds nothing.
            if (nSuccessCount > 0) {
                VLog.d(TAG, "thumbnail loading done. makeProject");
                mThumbnailsManager = mThumbnailsManagerBundle.getThumbnailsManager(0);
                if (mActivityInterface != null) {
                    mActivityInterface.onFirstMainThumbnailLoadingDone(nSuccessCount);
                }
                makeProject(mFilePaths, mTitle, mSignature, mBGMPath, mThemeAssetID, mBGMID, mBGMStartTime, mBGMEndTime, mRecordedVolume, mBGMVolume);
            } else {
                if (mActivityInterface != null) {
                    mActivityInterface.onEngineInitialized(-1);
                }
            }
        }
    };

    /**
     * Listener for the single-clip bundle built after center-trim encoding.
     */
    protected VEThumbnailsManagerBundle.onFirstMainThumbnailListener mCenterTrimThumbnailLoadListener = new VEThumbnailsManagerBundle.onFirstMainThumbnailListener() {
        @Override
        public void onThumbnailLoadingStart(int total) {
            if (mActivityInterface != null) {
                mActivityInterface.onFirstMainThumbnailLoadingStart(total);
            }
        }

        @Override
        public void onThumbnailLoadingProgress(int total, int done) {
            if (mActivityInterface != null) {
                mActivityInterface.onFirstMainThumbnailLoadingProgress(total, done);
            }
        }

        @Override
        public void onThumbnailLoadingFail(int position) {
        }

        @Override
        public void onThumbnailLoadingDone(int nSuccessCount) {
            if (mProject == null) { // Center trim 이 끝난 뒤 썸네일 로딩은 성공했지만 프로젝트가 만들어지지 않았을 경우
                VLog.d(TAG, "mProject is null. make project");
                makeProject(mFilePaths, mTitle, mSignature, mBGMPath, mThemeAssetID, mBGMID, mBGMStartTime, mBGMEndTime, mRecordedVolume, mBGMVolume);
            }
            // Sent whether or not a project was built above.
            if (mActivityInterface != null) {
                mActivityInterface.onFirstMainThumbnailLoadingDone(nSuccessCount);
            }
        }
    };

    /**
     * Listener for thumbnails of clips staged by createTempClipForCreateMovie; it only forwards to
     * the add-content hooks.
     */
    protected VEThumbnailsManagerBundle.onFirstMainThumbnailListener mAddContentThumbnailLoadListener = new VEThumbnailsManagerBundle.onFirstMainThumbnailListener() {
        @Override
        public void onThumbnailLoadingStart(int total) {
            if (mActivityInterface != null) {
                mActivityInterface.onAddContentThumbnailLoadingStart(total);
            }
        }

        @Override
        public void onThumbnailLoadingProgress(int total, int done) {
            if (mActivityInterface != null) {
                mActivityInterface.onAddContentThumbnailLoadingProgress(total, done);
            }
        }

        @Override
        public void onThumbnailLoadingFail(int position) {
            if (mActivityInterface != null) {
                mActivityInterface.onAddContentThumbnailLoadingFail(position);
            }
        }

        @Override
        public void onThumbnailLoadingDone(int nSuccessCount) {
            if (mActivityInterface != null) {
                mActivityInterface.onAddContentThumbnailLoadingDone(nSuccessCount);
            }
        }
    };

    /**
     * Builds mProject from the backup clip list, applies theme, crop mode, fonts, BGM, cine effect
     * and filter, then reports onEngineInitialized. The other parameters pass through to the font
     * and BGM helpers; filePaths is not read. It does nothing until mEngine exists.
     */
    protected void makeProject(ArrayList<String> filePaths, final String title, final String signature, final String bgmPath, final String assetId, final int bgmNumber, final int bgmStartTime, final int bgmEndTime, final int recordedVol, final int bgmVol) {
        if (mEngine != null) {
            // The view is created once and reused across rebuilds, while setView is repeated on
            // each call.
            if (mEngineView == null) {
                mEngineView = new LGVideoEditorEngineView(mContext);
                VLog.d(TAG, "Create EngineView");
            }

            mEngine.setView(mEngineView);

            VLog.d(TAG, "make project");
            // The previous project's clips are cleared before that project is dropped.
            if (mProject != null) {
                mProject.clearAllClips();
            }
            mProject = new LGVideoEditorProject(mContext);

            // Same source choice as makeEngine: the highlight backup when it is non-empty, else
            // the plain backup.
            ArrayList<VEClipData> backupList = mClipManager.getHighlightBackupClipData();
            if (backupList.isEmpty()) {
                VLog.i(TAG, "highlight backup is empty");
                backupList = mClipManager.getBackupClipData();
            }

            if (backupList != null && backupList.size() > 0) {
                VLog.d(TAG, "backup size:" + backupList.size());

                // Overflow create-movie previews only the selected clip; useAllClipForMakeVideo
                // later swaps in every clip.
                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW && mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                    int selectedIndex = mEditData.getMakeVideoInfo().getSelectedIndex();
                    VLog.d(TAG, "selected index:" + selectedIndex);
                    // The selected index must lie within the backup list, because ArrayList.get
                    // throws for any other index.
                    VEClipData data = backupList.get(selectedIndex);
                    mProject.addClip(data.getNativeClip());
                    if (data.getClipType() == 4) {
                        // Type 4 clips start untrimmed at default speed in the single-clip path.
                        // Unlike the loop below, the speed is not codec-checked here.
                        data.setTrim(-1, -1);
                        data.setSpeed(-1);
                    }

                } else {

                    for (VEClipData data : backupList) {
                        if (data != null) {
                            VLog.d(TAG, "data add to project");
                            mProject.addClip(data.getNativeClip());
                            if (data.getClipType() == 4) {
                                data.setTrim(-1, -1);
                                // If the codec check changes the stored speed, the new speed is
                                // kept; if it returns the same value, speed is reset to -1. For
                                // example, 50 checked to 100 keeps 100, and 50 checked to 50
                                // becomes -1.
                                int codecCheckedSpeed = VEUtils.getCodecCheckedSpeed(mContext, data.getClipVideoCodec(), data.getSpeed());
                                if (codecCheckedSpeed != data.getSpeed()) {
                                    VLog.d(TAG, "Codec checked speed : " + codecCheckedSpeed);
                                    data.setSpeed(codecCheckedSpeed);
                                } else {
                                    data.setSpeed(-1);
                                }

                            }
                        }
                    }
                }

                // The engine receives the project before per-clip settings are applied; the later
                // projectUpdate pushes those settings.
                mEngine.setProject(mProject);

                // Every clip's effect is set to "None", and image clips (type 1) get a duration.
                for (int i = 0; i < mProject.getTotalClipCount(); i++) {
                    mProject.getClip(i).setEffect("None");
                    if (mProject.getClip(i).getClipType() == 1) {
                        int imageDuration = 3000;
                        // With an auto-highlight event, each image takes the clip-manager duration
                        // at the same index; otherwise it gets 3000.
                        if (mEditData.getMakeVideoInfo().getAutoHilightEventNumber() != -1) {
                            imageDuration = mClipManager.getClipData(i).getDuration();
                            VLog.d(TAG, "[" + i + "] clip is image. setImageDuration:" + imageDuration);
                            mProject.getClip(i).setImageClipDuration(imageDuration);
                        } else {
                            VLog.d(TAG, "[" + i + "] clip is image. setImageDuration:" + imageDuration);
                            mProject.getClip(i).setImageClipDuration(imageDuration);
                        }
                    }

                }
            }

            String themeId = assetId;

            // The theme is set synchronously for the none theme or when the clip info's total time
            // is at most 1800000. Longer projects with any other theme use setThemeIDAsync. The
            // second operand reduces to the total-time check.
            if ("com.lge.theme.none".equalsIgnoreCase(themeId) || (!"com.lge.theme.none".equalsIgnoreCase(themeId) && mEditData.getClipInfo().getTotalTime() <= 1800000)) {
                boolean isSuccess = mProject.setThemeID(themeId, mEngine);

                setClipCropMode();

                boolean isBgmExpired = false;

                // When the theme cannot be set, a type -2 BGM whose ID matches one of the theme's
                // installed asset items is cleared and reported as expired. Style info is then
                // cleared and the theme is reported as expired.
                if (!isSuccess) {
                    String bgmId = mEditData.getBgmInfo().getBgmId();
                    if (bgmId != null && (mBGMType == -2)) {
                        nexAssetPackageManager assetPktMgr = nexAssetPackageManager.getAssetPackageManager(mContext);
                        List<nexAssetPackageManager.Item> installedAssetItems = assetPktMgr.getInstalledAssetItemsByAssetID(themeId);
                        for (nexAssetPackageManager.Item assetItem : installedAssetItems) {
                            if (bgmId.equalsIgnoreCase(assetItem.id())) {
                                isBgmExpired = true;
                                break;
                            }
                        }
                        if (isBgmExpired) {
                            if (mActivityInterface != null) {
                                mEditData.getBgmInfo().clear();
                                mActivityInterface.onSetExpiredBgm(false);
                            }
                        }
                    }
                    if (mActivityInterface != null) {
                        mEditData.getStyleInfo().clear();
                        mActivityInterface.onSetExpiredTheme();
                    }
                }

                // Overlays are added after the theme so they land on the project whose theme is
                // already set.
                setFontForEngine(title, signature);

                // An expired theme BGM is already cleared, so BGM setup is skipped.
                // setBGMForEngine also sets both volumes, and those calls are skipped with it.
                if (!isBgmExpired) {
                    setBGMForEngine(mBGMType, bgmPath, bgmStartTime, bgmEndTime, recordedVol, bgmVol);
                }

                // Pushes clips, theme, crop, overlays and BGM to the engine before init is
                // reported.
                projectUpdate();

                if (mActivityInterface != null) {
                    mActivityInterface.onEngineInitialized(mResultCode);
                }
                mFinishInit = true;
            } else {
                VLog.d(TAG, "init themID : " + themeId);
                if (mActivityInterface != null) {
                    mActivityInterface.onSetThemeAsyncStarted();
                }
                // Async theme: the runnable finishes the setup and reports init. When
                // setThemeIDAsync returns false, the block below runs the same expiry handling
                // synchronously instead.
                if (!mProject.setThemeIDAsync(themeId, mEngine, new Runnable() {

                    @Override
                    public void run() {
                        // Everything is skipped if the project was dropped before the theme
                        // finished.
                        if (mProject != null) {
                            setClipCropMode();
                            setFontForEngine(title, signature);
                            setBGMForEngine(mBGMType, bgmPath, bgmStartTime, bgmEndTime, recordedVol, bgmVol);
                            // Theme deletion mode is one-shot: it skips a single update, then the
                            // flag is cleared.
                            if (!mIsThemeDeleteMode) {
                                projectUpdate(); // Change theme
                            } else {
                                mIsThemeDeleteMode = false;
                            }

                            mActivityInterface.onEngineInitialized(mResultCode);
                            mFinishInit = true;
                        }
                    }
                })) {
                    // Same expiry checks as the synchronous failure branch, followed by the same
                    // setup sequence and init report.
                    boolean isBgmExpired = false;
                    String bgmId = mEditData.getBgmInfo().getBgmId();
                    if (bgmId != null && (mBGMType == -2)) {
                        nexAssetPackageManager assetPktMgr = nexAssetPackageManager.getAssetPackageManager(mContext);
                        List<nexAssetPackageManager.Item> installedAssetItems = assetPktMgr.getInstalledAssetItemsByAssetID(themeId);
                        for (nexAssetPackageManager.Item assetItem : installedAssetItems) {
                            if (bgmId.equalsIgnoreCase(assetItem.id())) {
                                isBgmExpired = true;
                                break;
                            }
                        }
                        if (isBgmExpired) {
                            if (mActivityInterface != null) {
                                mEditData.getBgmInfo().clear();
                                mActivityInterface.onSetExpiredBgm(false);
                            }
                        }
                    }
                    if (mActivityInterface != null) {
                        mEditData.getStyleInfo().clear();
                        mActivityInterface.onSetExpiredTheme();
                    }

                    setClipCropMode();
                    setFontForEngine(title, signature);
                    if (!isBgmExpired) {
                        setBGMForEngine(mBGMType, bgmPath, bgmStartTime, bgmEndTime, recordedVol, bgmVol);
                    }
                    if (!mIsThemeDeleteMode) {
                        projectUpdate(); // Change theme
                    } else {
                        mIsThemeDeleteMode = false;
                    }

                    if (mActivityInterface != null) {
                        mActivityInterface.onEngineInitialized(mResultCode);
                    }
                    mFinishInit = true;
                }
            }

            // Applied as soon as the theme call returns; on the async path this can be before the
            // theme callback has run.
            if (mEditData.getCineEffectInfo().isCineEdited()) {
                setCineEffectForEngineInit();
            }

            // The filter needs its own projectUpdate, since the theme paths may already have sent
            // theirs.
            if (mEditData.getFilterInfo().isFilterEdited()) {
                setFilter(mEditData.getFilterInfo().getFilterId());
                projectUpdate();
            }
        }
    }

    /**
     * Sets mTypeface from the edit data's text-effect info, then adds title and signature
     * overlays, with the branch chosen by mTextEffectType. Empty strings add nothing; the title
     * spans 0..3000 and the signature spans 0 to total time.
     */
    private void setFontForEngine(final String title, final String signature){
        mTypeface = VEUtils.getTypefaceByTextEffect(mContext, mEditData.getTextEffectInfo().getTextEffectType(), mEditData.getTextEffectInfo().getTextEffectName(), mEditData.getTextEffectInfo().getPairFontID());
        switch (mTextEffectType) {
            case 0:
                // "".equalsIgnoreCase is true only for an empty string, so any other value, null
                // included, goes on to setOverlayTextFont.
                if (!"".equalsIgnoreCase(title)) {
                    VLog.d(TAG, "init title : " + title + " mTextEffectName : " + mTextEffectName);
                    setOverlayTextFont(0, 3000, title, "TITLE", mTypeface);
                }

                if (!"".equalsIgnoreCase(signature)) {
                    VLog.d(TAG, "init signature : " + signature + mProject.getTotalTime());
                    setOverlayTextFont(0, getTotalTime(), signature, "SIGNATURE", mTypeface);
                }
                break;
            case 1:
                // Type 1 uses a downloaded asset, looked up by ID and checked for expiry. An
                // expired asset falls back to overlay text with mTypeface and clears the
                // text-effect info. Otherwise the title goes through the engine's downloaded-font
                // call and the signature uses the pair font.
                String textEffectId = mEditData.getTextEffectInfo().getTextEffectID();
                    nexAssetPackageManager assetPktMgr = nexAssetPackageManager.getAssetPackageManager(mContext);
                    nexAssetPackageManager.Item assetPkgItem = assetPktMgr.getInstalledAssetItemById(textEffectId);
                    boolean ret = nexAssetPackageManager.checkExpireAsset(assetPkgItem.packageInfo());

                    if (ret) { // if downloaded font is expired
                        if (mActivityInterface != null) {
                            mActivityInterface.onSetExpiredTextEffect();
                        }
                        mTextEffectName = "";
                        mEditData.getTextEffectInfo().clear();
                        if (!"".equalsIgnoreCase(title)) {
                            VLog.d(TAG, "init title : " + title + " mTextEffectName : " + mTextEffectName);
                            setOverlayTextFont(0, 3000, title, "TITLE", mTypeface);
                        }

                        if (!"".equalsIgnoreCase(signature)) {
                            VLog.d(TAG, "init signature : " + signature + mProject.getTotalTime());
                            setOverlayTextFont(0, getTotalTime(), signature, "SIGNATURE", mTypeface);
                        }
                    } else {
                        if (!"".equalsIgnoreCase(title)) {
                            VLog.d(TAG, "Download font : " + mTextEffectID);
                            setTextEffect(title, mTextEffectID, mContext);
                        }

                        if (!"".equalsIgnoreCase(signature)) {
                            VLog.d(TAG, "init signature by download font : " + signature + mProject.getTotalTime() + "fontID : " + nexFont.getTypeface(mContext, mEditData.getTextEffectInfo().getPairFontID()));
                            // The signature is drawn only when the pair font resolves to a
                            // Typeface.
                            Typeface tf = nexFont.getTypeface(mContext, mEditData.getTextEffectInfo().getPairFontID());
                            if (tf != null) {
                                setSignatureFontByDownloadFont(signature, tf);
                            }
                        }
                    }
                break;
            // Same overlays as type 0; any other type adds none.
            case 2:
                if (!"".equalsIgnoreCase(title)) {
                    VLog.d(TAG, "init title : " + title + " mTextEffectName : " + mTextEffectName);
                    setOverlayTextFont(0, 3000, title, "TITLE", mTypeface);
                }

                if (!"".equalsIgnoreCase(signature)) {
                    VLog.d(TAG, "init signature : " + signature + mProject.getTotalTime());
                    setOverlayTextFont(0, getTotalTime(), signature, "SIGNATURE", mTypeface);
                }

                break;
        }
    }

    /**
     * Checks whether the selected audio asset has expired, then applies the BGM by type and always
     * sets both volumes.
     */
    private void setBGMForEngine(int type, final String path, final int startTime, final int endTime, final int recordedVol,
            final int bgmVol) {
        VLog.d(TAG, "init bgmType : " + type);
        boolean isBgmExpired = false;
        String bgmId = mEditData.getBgmInfo().getBgmId();
        // Only nonzero types with a BGM ID are checked against installed audio assets, and the
        // first item with a matching ID decides.
        if (bgmId != null && type != 0){
            nexAssetPackageManager assetPktMgr = nexAssetPackageManager.getAssetPackageManager(mContext);
            List<nexAssetPackageManager.Item> installedAssetItems = assetPktMgr.getInstalledAssetItems(nexAssetPackageManager.Category.audio);
            for (int i = 0; i < installedAssetItems.size(); ++i) {
                nexAssetPackageManager.Item assetItem = installedAssetItems.get(i);
                if (bgmId.equalsIgnoreCase(assetItem.id())) {
                    if (nexAssetPackageManager.checkExpireAsset(assetItem.packageInfo())) {
                        if (mActivityInterface != null) {
                            mEditData.getBgmInfo().clear();
                            mActivityInterface.onSetExpiredBgm(true);
                        }
                        isBgmExpired = true;
                    }
                    break;
                }
            }
        }

        if (!isBgmExpired) {
            // Type 0 means no BGM: the current BGM is cleared and volume 100 is stored in the edit
            // data.
            if (type == 0) {
                mEditData.getBgmInfo().setBgmVolume(100);
                setBGM(null, -1, -1);
            } else if (type == -2) {
                // Type -2 needs a path; without one, no BGM is set.
                if (path == null) {
                    VLog.i(TAG, "warning b_path null");
                } else {
                    setBGM(path, startTime, endTime);

                }
            } else if (type == -1 || type == -3 || type == -5) {
                // For these types a null path still calls setBGM, which then only clears the
                // current BGM. Any other type leaves the existing BGM untouched.
                setBGM(path, startTime, endTime);
            }
        }

        VLog.d(TAG, "init bgmPath : " + path);
        VLog.d(TAG, "Recorded Volume : " + recordedVol);
        VLog.d(TAG, "BGM Volume : " + bgmVol);
        // Runs even when the BGM has expired.
        setBGMVolume(recordedVol, bgmVol);
    }

    /**
     * Applies a downloaded font by ID to the given text; it is a no-op without an engine.
     */
    public void setTextEffect(String effectName, String effectId, Context context) {
        if (mEngine != null) {
            mEngine.setDownloadedFont(effectName, effectId, context);
        }
    }

    /**
     * Replaces the project's BGM. It always clears the current BGM and deletes internal files
     * under the slomo_music name first, so a null or unsupported path leaves the project with no
     * BGM.
     */
    public void setBGM(String path, int beginTime, int endTime) {
        if (mEngine != null && mProject != null) {
            VLog.i(TAG, "[path] :" + path);
            mProject.setBGMPath(null, 0, true);
            VEUtils.deleteInternalFiles(mContext, "slomo_music", null);
            if (path != null) {
                // Such a name is resolved to an internal path by VEUtils before loading.
                if (path.startsWith("slomo_music")) {
                    VLog.d(TAG, "set slomo music");
                    path = VEUtils.getSlomoMusicPath(mContext, mContext, path);
                    VLog.d(TAG, "internal path : " + path);
                }
                // Null means the path cannot be used as audio, and the BGM stays cleared.
                LGVideoEditorClip clip = LGVideoEditorClip.getSupportedClip(path);

                if (clip != null) {
                    VLog.d(TAG, "bgm duration:" + clip.getAudioDuration());
                    int duration = clip.getAudioDuration();

                    // Trims are clamped to the audio duration. With duration 60000, an end of -1
                    // becomes 60000; a begin of 70000 then exceeds the end and becomes 0, giving
                    // 0..60000.
                    if (endTime < 0 || endTime > duration) {
                        endTime = duration;
                    }
                    if (beginTime < 0 || beginTime > endTime) {
                        beginTime = 0;
                    }

                    VLog.d(TAG, "bgm startTime" + beginTime + ", endTime:" + endTime);
                    mProject.setBGMPathTrim(path, beginTime, endTime, true);
                }
            }
        }
    }

    /**
     * Adds a white text overlay whose position, size and wrap width depend on type and the
     * engine's current ratio mode. It stores the text in mTitle or mSignature even when no overlay
     * is added, and isStyleChanged reads those fields.
     */
    public void setOverlayTextFont(int beginTime, int endTime, String input, String type, Typeface font) {
        if (mEngine != null) {
            if (mProject != null) {
                VLog.d(TAG, "which: " + type + "  text: " + input + " getCurrentRatioMode() : " + mEngine.getCurrentRatioMode());
                int x = -1;
                int y = -1;
                int size = -1;
                int where = -1;
                int width = -1;

                // Title: size 65 with a fixed x, y and width for each ratio mode 0 to 10; for
                // example, mode 1 uses x 360, y 640 and width 700.
                if ("TITLE".equals(type)) {
                    mTitle = input;
                    switch (mEngine.getCurrentRatioMode()) {
                        case 0:
                            x = 640;
                            y = 360;
                            size = 65;
                            width = 1260;
                            where = 0;
                            break;
                        case 1:
                            x = 360;
                            y = 640;
                            size = 65;
                            width = 700;
                            where = 0;
                            break;
                        case 2:
                            x = 720;
                            y = 360;
                            size = 65;
                            width = 1260;
                            where = 0;
                            break;
                        case 3:
                            x = 360;
                            y = 720;
                            size = 65;
                            width = 700;
                            where = 0;
                            break;
                        case 4:
                            x = 360;
                            y = 360;
                            size = 65;
                            width = 700;
                            where = 0;
                            break;
                        case 5:
                            x = 780;
                            y = 360;
                            size = 65;
                            width = 1540;
                            where = 0;
                            break;
                        case 6:
                            x = 360;
                            y = 780;
                            size = 65;
                            width = 700;
                            where = 0;
                            break;
                        case 7:
                            x = 756;
                            y = 360;
                            size = 65;
                            width = 1492;
                            where = 0;
                            break;
                        case 8:
                            x = 360;
                            y = 756;
                            size = 65;
                            width = 700;
                            where = 0;
                            break;
                        case 9:
                            x = 820;
                            y = 360;
                            size = 65;
                            width = 1620;
                            where = 0;
                            break;
                        case 10:
                            x = 360;
                            y = 820;
                            size = 65;
                            width = 700;
                            where = 0;
                            break;
                        // An unknown ratio mode leaves x at -1, which skips the overlay below.
                        default:
                            break;
                    }
                } else if ("SIGNATURE".equals(type)) {
                    // Signature: size 35, x computed by VEUtils from text, size, mode and font,
                    // and y a per-mode base minus VESettings' Y margin.
                    mSignature = input;
                    size = 35;
                    x = VEUtils.getSignatureXcoordinates(input, size, mEngine.getCurrentRatioMode(), font);
                    where = 1;
                    switch (mEngine.getCurrentRatioMode()) {
                        case 0:
                            y = 720 - VESettings.getYMargin();
                            width = 1230;
                            break;
                        case 1:
                            y = 1280 - VESettings.getYMargin();
                            width = 670;
                            break;
                        case 2:
                            y = 720 - VESettings.getYMargin();
                            width = 1230;
                            break;
                        case 3:
                            y = 1440 - VESettings.getYMargin();
                            width = 670;
                            break;
                        case 4:
                            y = 720 - VESettings.getYMargin();
                            width = 670;
                            break;
                        case 5:
                            y = 720 - VESettings.getYMargin();
                            width = 1510;
                            break;
                        case 6:
                            y = 1560 - VESettings.getYMargin();
                            width = 670;
                            break;
                        case 7:
                            y = 720 - VESettings.getYMargin();
                            width = 1462;
                            break;
                        case 8:
                            y = 1512 - VESettings.getYMargin();
                            width = 670;
                            break;
                        case 9:
                            y = 720 - VESettings.getYMargin();
                            width = 1590;
                            break;
                        case 10:
                            y = 1640 - VESettings.getYMargin();
                            width = 670;
                            break;
                        default:
                            break;
                    }
                }

                // Needs a known position and a non-empty, non-negative span; for example, begin 0
                // and end 0 (an empty project) adds nothing.
                if (x != -1 && endTime > beginTime && beginTime >= 0) {
                    mProject.setOverlayText(x, y, beginTime, endTime, size, Color.rgb(255, 255, 255), input, where, font, width);
                }
            }
        }
    }

    /**
     * Adds the signature overlay with a downloaded font, spanning 0 to total time plus 1000. It
     * uses the same per-mode y and width as setOverlayTextFont but does not store mSignature.
     */
    public void setSignatureFontByDownloadFont(String input, Typeface font){
        if (mEngine != null) {
            int size = 35;
            int x = VEUtils.getSignatureXcoordinates(input, size, mEngine.getCurrentRatioMode(), font);
            int y = -1;
            int width = 1230;

            switch (mEngine.getCurrentRatioMode()) {
                case 0:
                    y = 720 - VESettings.getYMargin();
                    width = 1230;
                    break;
                case 1:
                    y = 1280 - VESettings.getYMargin();
                    width = 670;
                    break;
                case 2:
                    y = 720 - VESettings.getYMargin();
                    width = 1230;
                    break;
                case 3:
                    y = 1440 - VESettings.getYMargin();
                    width = 670;
                    break;
                case 4:
                    y = 720 - VESettings.getYMargin();
                    width = 670;
                    break;
                case 5:
                    y = 720 - VESettings.getYMargin();
                    width = 1510;
                    break;
                case 6:
                    y = 1560 - VESettings.getYMargin();
                    width = 670;
                    break;
                case 7:
                    y = 720 - VESettings.getYMargin();
                    width = 1462;
                    break;
                case 8:
                    y = 1512 - VESettings.getYMargin();
                    width = 670;
                    break;
                case 9:
                    y = 720 - VESettings.getYMargin();
                    width = 1590;
                    break;
                case 10:
                    y = 1640 - VESettings.getYMargin();
                    width = 670;
                    break;
                // An unknown mode keeps y at -1, so nothing is added.
                default:
                    width = -1;
                    break;
            }
            if(y != -1)
                mProject.setSignatureFontByDownloadFont(x, y, 0, this.getTotalTime()+1000, size, Color.rgb(255, 255, 255), input, width, font);
        }
    }

    /**
     * Returns the rect reshaped to the aspect ratio of the current ratio mode, but only when a
     * theme or text overlay is in use; otherwise it is returned unchanged. The rect passed in is
     * modified in place.
     */
    protected Rect getSaveFileResolution(Rect rect) {
        VLog.i(TAG);
        if (mEngine != null && isStyleChanged()) {
            float savedWidthRatio = 16;
            float savedHeightRatio = 9;
            // Orientation of the first clip in the manager, or -1 with none, which takes the else
            // branches. An orientation other than 0 or 180 swaps the ratio pair.
            int clipOrientation = getFirstClipOrientation();
            VLog.i(TAG, "clip size (before) : width = " + rect.width() + " height = " + rect.height() + " orientation:" + clipOrientation);

            switch (mEngine.getCurrentRatioMode()) {
            case 0:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    savedWidthRatio = 16;
                    savedHeightRatio = 9;
                } else {
                    savedWidthRatio = 9;
                    savedHeightRatio = 16;
                }
                break;
            case 1:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    savedWidthRatio = 9;
                    savedHeightRatio = 16;
                } else {
                    savedWidthRatio = 16;
                    savedHeightRatio = 9;
                }
                break;
            case 2:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    savedWidthRatio = 2;
                    savedHeightRatio = 1;
                } else {
                    savedWidthRatio = 1;
                    savedHeightRatio = 2;
                }
                break;
            case 3:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    savedWidthRatio = 1;
                    savedHeightRatio = 2;
                } else {
                    savedWidthRatio = 2;
                    savedHeightRatio = 1;
                }
                break;
            case 4:
                savedWidthRatio = 1;
                savedHeightRatio = 1;
                break;
            case 5:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    savedWidthRatio = 19.5F;
                    savedHeightRatio = 9;
                } else {
                    savedWidthRatio = 9;
                    savedHeightRatio = 19.5F;
                }
                break;
            case 6:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    savedWidthRatio = 9;
                    savedHeightRatio = 19.5F;
                } else {
                    savedWidthRatio = 19.5F;
                    savedHeightRatio = 9;
                }
                break;
            case 7:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    savedWidthRatio = 18.9F;
                    savedHeightRatio = 9;
                } else {
                    savedWidthRatio = 9;
                    savedHeightRatio = 18.9F;
                }
                break;
            case 8:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    savedWidthRatio = 9;
                    savedHeightRatio = 18.9F;
                } else {
                    savedWidthRatio = 18.9F;
                    savedHeightRatio = 9;
                }
                break;
            case 9:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    savedWidthRatio = 20.5F;
                    savedHeightRatio = 9;
                } else {
                    savedWidthRatio = 9;
                    savedHeightRatio = 20.5F;
                }
                break;
            case 10:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    savedWidthRatio = 9;
                    savedHeightRatio = 20.5F;
                } else {
                    savedWidthRatio = 20.5F;
                    savedHeightRatio = 9;
                }
                break;
            default:
                break;
            }

            // Both ratios are height over width. A clip taller than the target is widened, a wider
            // one is made taller, and equal ratios keep the size.
            float fClipRatio = (float)rect.height() / (float)rect.width();
            float fComputeRatio = savedHeightRatio / savedWidthRatio;
            VLog.i(TAG, "fClipRatio = " + fClipRatio + ", computeRatio = " + fComputeRatio);

            // Example: 1920×1080 in mode 0 with orientation 90 gives a 9:16 target. The clip ratio
            // 0.5625 is below 1.777, so height becomes (int)(1920×16/9) = 3413, and the even check
            // below raises it to 3414.
            if (fClipRatio > fComputeRatio) {
                int iNewWidth = (int)(rect.height() * savedWidthRatio / savedHeightRatio);
                rect.set(0, 0, iNewWidth, rect.height());
            } else if (fClipRatio < fComputeRatio) {
                int iNewHeight = (int)(rect.width() * savedHeightRatio / savedWidthRatio);
                rect.set(0, 0, rect.width(), iNewHeight);
            }

            // Each odd dimension is made even by adding 1.
            if (rect.width() % 2 != 0) {
                rect.set(0, 0, rect.width() + 1, rect.height());
            }

            if (rect.height() % 2 != 0) {
                rect.set(0, 0, rect.width(), rect.height() + 1);
            }
            VLog.i(TAG, "clip size (after) : width = " + rect.width() + " height = " + rect.height());
        }

        return rect;
    }

    /**
     * Same as the two-argument form with isTriple false.
     */
    protected Rect getSaveFileResolutionForImages(Rect rect) {
        return getSaveFileResolutionForImages(rect, false);
    }

    /**
     * Picks an output size from integer resources by ratio mode and first-clip orientation,
     * ignoring the incoming size. Triple-shot sizes take precedence over tier sizes.
     */
    protected Rect getSaveFileResolutionForImages(Rect rect, boolean isTriple) {

        int _205v9_width = 0;
        int _205v9_height = 0;
        int _195v9_width = 0;
        int _195v9_height = 0;
        int _189v9_width = 0;
        int _189v9_height = 0;
        int _16v9_width = 0;
        int _16v9_height = 0;
        int _2v1_width = 0;
        int _2v1_height = 0;

        // Tier bands: below 2 is low, 2 is mid, 3 is mid-high, and 4 or above is high.
        int appTier = VEUtils.getAppTierLevel();

        if (isTriple) {
            _205v9_width = mContext.getResources().getInteger(R.integer.create_movie_205v9_default_width_tripleshot);
            _205v9_height = mContext.getResources().getInteger(R.integer.create_movie_205v9_default_height_tripleshot);
            _195v9_width = mContext.getResources().getInteger(R.integer.create_movie_195v9_default_width_tripleshot);
            _195v9_height = mContext.getResources().getInteger(R.integer.create_movie_195v9_default_height_tripleshot);
            _189v9_width = mContext.getResources().getInteger(R.integer.create_movie_189v9_default_width_tripleshot);
            _189v9_height = mContext.getResources().getInteger(R.integer.create_movie_189v9_default_height_tripleshot);
            _16v9_width = mContext.getResources().getInteger(R.integer.create_movie_16v9_default_width_tripleshot);
            _16v9_height = mContext.getResources().getInteger(R.integer.create_movie_16v9_default_height_tripleshot);
            _2v1_width = mContext.getResources().getInteger(R.integer.create_movie_2v1_default_width_tripleshot);
            _2v1_height = mContext.getResources().getInteger(R.integer.create_movie_2v1_default_height_tripleshot);
        } else {
            if (appTier < 2) {
                _205v9_width = mContext.getResources().getInteger(R.integer.create_movie_205v9_default_width_lowtier);
                _205v9_height = mContext.getResources().getInteger(R.integer.create_movie_205v9_default_height_lowtier);
                _195v9_width = mContext.getResources().getInteger(R.integer.create_movie_195v9_default_width_lowtier);
                _195v9_height = mContext.getResources().getInteger(R.integer.create_movie_195v9_default_height_lowtier);
                _189v9_width = mContext.getResources().getInteger(R.integer.create_movie_189v9_default_width_lowtier);
                _189v9_height = mContext.getResources().getInteger(R.integer.create_movie_189v9_default_height_lowtier);
                _16v9_width = mContext.getResources().getInteger(R.integer.create_movie_16v9_default_width_lowtier);
                _16v9_height = mContext.getResources().getInteger(R.integer.create_movie_16v9_default_height_lowtier);
                _2v1_width = mContext.getResources().getInteger(R.integer.create_movie_2v1_default_width_lowtier);
                _2v1_height = mContext.getResources().getInteger(R.integer.create_movie_2v1_default_height_lowtier);
            } else if (appTier < 3) {
                _205v9_width = mContext.getResources().getInteger(R.integer.create_movie_205v9_default_width_midtier);
                _205v9_height = mContext.getResources().getInteger(R.integer.create_movie_205v9_default_height_midtier);
                _195v9_width = mContext.getResources().getInteger(R.integer.create_movie_195v9_default_width_midtier);
                _195v9_height = mContext.getResources().getInteger(R.integer.create_movie_195v9_default_height_midtier);
                _189v9_width = mContext.getResources().getInteger(R.integer.create_movie_189v9_default_width_midtier);
                _189v9_height = mContext.getResources().getInteger(R.integer.create_movie_189v9_default_height_midtier);
                _16v9_width = mContext.getResources().getInteger(R.integer.create_movie_16v9_default_width_midtier);
                _16v9_height = mContext.getResources().getInteger(R.integer.create_movie_16v9_default_height_midtier);
                _2v1_width = mContext.getResources().getInteger(R.integer.create_movie_2v1_default_width_midtier);
                _2v1_height = mContext.getResources().getInteger(R.integer.create_movie_2v1_default_height_midtier);
            } else if (appTier < 4) {
                _205v9_width = mContext.getResources().getInteger(R.integer.create_movie_205v9_default_width_midhightier);
                _205v9_height = mContext.getResources().getInteger(R.integer.create_movie_205v9_default_height_midhightier);
                _195v9_width = mContext.getResources().getInteger(R.integer.create_movie_195v9_default_width_midhightier);
                _195v9_height = mContext.getResources().getInteger(R.integer.create_movie_195v9_default_height_midhightier);
                _189v9_width = mContext.getResources().getInteger(R.integer.create_movie_189v9_default_width_midhightier);
                _189v9_height = mContext.getResources().getInteger(R.integer.create_movie_189v9_default_height_midhightier);
                _16v9_width = mContext.getResources().getInteger(R.integer.create_movie_16v9_default_width_midhightier);
                _16v9_height = mContext.getResources().getInteger(R.integer.create_movie_16v9_default_height_midhightier);
                _2v1_width = mContext.getResources().getInteger(R.integer.create_movie_2v1_default_width_midhightier);
                _2v1_height = mContext.getResources().getInteger(R.integer.create_movie_2v1_default_height_midhightier);
            } else {
                _205v9_width = mContext.getResources().getInteger(R.integer.create_movie_205v9_default_width_hightier);
                _205v9_height = mContext.getResources().getInteger(R.integer.create_movie_205v9_default_height_hightier);
                _195v9_width = mContext.getResources().getInteger(R.integer.create_movie_195v9_default_width_hightier);
                _195v9_height = mContext.getResources().getInteger(R.integer.create_movie_195v9_default_height_hightier);
                _189v9_width = mContext.getResources().getInteger(R.integer.create_movie_189v9_default_width_hightier);
                _189v9_height = mContext.getResources().getInteger(R.integer.create_movie_189v9_default_height_hightier);
                _16v9_width = mContext.getResources().getInteger(R.integer.create_movie_16v9_default_width_hightier);
                _16v9_height = mContext.getResources().getInteger(R.integer.create_movie_16v9_default_height_hightier);
                _2v1_width = mContext.getResources().getInteger(R.integer.create_movie_2v1_default_width_hightier);
                _2v1_height = mContext.getResources().getInteger(R.integer.create_movie_2v1_default_height_hightier);
            }
        }

        // Reads clip 0 from the clip manager, so at least one clip must exist.
        int clipOrientation = mClipManager.getClipData(0).getOrientation();
        switch (mEngine.getCurrentRatioMode()) {
            case 0:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    rect.set(0, 0, _16v9_width, _16v9_height);
                } else {
                    rect.set(0, 0, _16v9_height, _16v9_width);
                }
                break;
            case 1:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    rect.set(0, 0, _16v9_height, _16v9_width);
                } else {
                    rect.set(0, 0, _16v9_width, _16v9_height);
                }
                break;
            case 2:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    rect.set(0, 0, _2v1_width, _2v1_height);
                } else {
                    rect.set(0, 0, _2v1_height, _2v1_width);
                }
                break;
            case 3:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    rect.set(0, 0, _2v1_height, _2v1_width);
                } else {
                    rect.set(0, 0, _2v1_width, _2v1_height);
                }
                break;
            // Square mode uses the 16:9 height for both sides, whatever the orientation.
            case 4:
                rect.set(0, 0, _16v9_height, _16v9_height);
                break;
            case 5:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    rect.set(0, 0, _195v9_width, _195v9_height);
                } else {
                    rect.set(0, 0, _195v9_height, _195v9_width);
                }
                break;
            case 6:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    rect.set(0, 0, _195v9_height, _195v9_width);
                } else {
                    rect.set(0, 0, _195v9_width, _195v9_height);
                }
                break;
            case 7:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    rect.set(0, 0, _189v9_width, _189v9_height);
                } else {
                    rect.set(0, 0, _189v9_height, _189v9_width);
                }
                break;
            case 8:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    rect.set(0, 0, _189v9_height, _189v9_width);
                } else {
                    rect.set(0, 0, _189v9_width, _189v9_height);
                }
                break;
            case 9:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    rect.set(0, 0, _205v9_width, _205v9_height);
                } else {
                    rect.set(0, 0, _205v9_height, _205v9_width);
                }
                break;
            case 10:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    rect.set(0, 0, _205v9_height, _205v9_width);
                } else {
                    rect.set(0, 0, _205v9_width, _205v9_height);
                }
                break;
            // Unknown modes fall back to the 16:9 sizes.
            default:
                if (clipOrientation == 0 || clipOrientation == 180) {
                    rect.set(0, 0, _16v9_width, _16v9_height);
                } else {
                    rect.set(0, 0, _16v9_height, _16v9_width);
                }
                break;
        }

        VLog.i(TAG, "clip size (after) : width = " + rect.width() + " height = " + rect.height());
        return rect;
    }

    /**
     * True when the engine's project has a theme other than the none theme, or the last title or
     * signature is non-empty. It is false when there is no project.
     */
    private boolean isStyleChanged() {
        VLog.i(TAG);
        boolean isChanged = false;

        if (mEngine != null && mEngine.getProject() != null) {
            String themeId = mEngine.getProject().getThemeID();
            if (themeId != null && !"com.lge.theme.none".equals(themeId)) {
                isChanged = true;
            }

            if (mTitle != null && !mTitle.isEmpty()) {
                isChanged = true;
            }

            if (mSignature != null && !mSignature.isEmpty()) {
                isChanged = true;
            }
            VLog.i(TAG, "isStyleChanged = " + isChanged);
        }

        return isChanged;
    }

    /**
     * Size of the first usable clip: the clip manager's first clip when it reports both sizes,
     * otherwise project clips from index onward, skipping panorama images.
     */
    protected Rect getClipSizeFromProject(LGVideoEditorProjectInterface project, int index) {
        int width = getFirstClipWidth();
        int height = getFirstClipHeight();
        Rect rect;

        if (width == -1 || height == -1) {
            int totalClipLength = project.getTotalClipCount();
            VLog.i(TAG, "total clip length = " + totalClipLength);
            // Stops at the first non-panorama clip or at the last clip, so an all-panorama project
            // gives the last clip's size. index must be in range on entry.
            do {
                width = project.getClip(index).getWidth();
                height = project.getClip(index).getHeight();

                rect = new Rect(0, 0, width, height);
                index++;

                // if the firstClip is Panarama image file, skip and use the next one
            } while (isPanoramaImage(width, height) && (index < totalClipLength));
        } else {
            rect = new Rect(0, 0, width, height);
        }

        VLog.i(TAG, "first clip size : width = " + rect.width() + " height = " + rect.height());

        return rect;
    }

    /**
     * While the play thumb is held, seek drains do not resume playback.
     */
    public void playThumbDown() {
        mIsPlayThumbDown = true;
    }

    /**
     * On release, playback resumes only if no seek is running or queued and a seek had interrupted
     * playback.
     */
    public void playThumbUp() {
        mIsPlayThumbDown = false;

        if (!mIsSeeking && mSeekQueue.isEmpty() && mIsPlayingWhenSeek) {
            VLog.d(TAG, "playThumbUp:queue is empty. resume");
            videoResume();
        }
    }

    /**
     * The activity can refuse playback through onTryToPlay. The screen is kept on while playing.
     */
    public boolean videoPlay() {
        if (mActivityInterface.onTryToPlay() && mEngine != null) {
            VLog.i(TAG, "VEEngine.play");
            mEngine.play();
            mState = PLAY_STATE.PLAY;
            if (mContext instanceof Activity) {
                ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            return true;
        }
        return false;
    }

    /**
     * Pauses unless encoding, and also leaves any all-clip overflow preview. The
     * onEngineAdjustStarted true/false pair wraps the call so the activity can tell engine-driven
     * changes apart.
     */
    public void videoPause() {
        if (mActivityInterface != null) {
            mActivityInterface.onEngineAdjustStarted(true);
        }

        if (!mIsEncoding && mEngine != null) {
            VLog.i(TAG, "VEEngine.pause");
            mEngine.pause();
            mState = PLAY_STATE.PAUSE;
            // Clearing this stops a later seek drain from resuming; videoSeek sets it again after
            // calling this method.
            mIsPlayingWhenSeek = false;
            if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW && mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE && mIsUseAllClipForMakeVideo) {
                useAllClipForMakeVideo(false);
            }
        }
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (mActivityInterface != null) {
            mActivityInterface.onEngineAdjustStarted(false);
        }

    }

    /**
     * Same as videoPause, except that it stops asynchronously and sets STOP.
     */
    public void videoStop() {
        if (mActivityInterface != null) {
            mActivityInterface.onEngineAdjustStarted(true);
        }

        if (!mIsEncoding && mEngine != null) {
            VLog.i(TAG, "VEEngine.stopAsync");
            mEngine.stopAsync();
            mState = PLAY_STATE.STOP;
            mIsPlayingWhenSeek = false;
            if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW && mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE && mIsUseAllClipForMakeVideo) {
                useAllClipForMakeVideo(false);
            }
        }

        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (mActivityInterface != null) {
            mActivityInterface.onEngineAdjustStarted(false);
        }
    }

    /**
     * Resumes if the activity allows playback. In overflow create-movie single-clip preview, when
     * the trim covers the whole selected clip, it first switches to all clips and reseeks so
     * playback can continue past that clip.
     */
    public boolean videoResume() {
        if (mActivityInterface != null) {
            mActivityInterface.onEngineAdjustStarted(true);
        }

        boolean ret = false;
        if (mActivityInterface != null && mActivityInterface.onTryToPlay() && mEngine != null) {
            VLog.i(TAG, "VEEngine.resume");
            mIsPlayingWhenSeek = false;
            VLog.i(TAG, "getMakeVideoMode:" + mEditData.getMakeVideoInfo() + ", getCurrentMode:" + mEditData.getCurrentMode() + ",mIsUseAllClipForMakeVideo:" + mIsUseAllClipForMakeVideo);
            if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW && mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE && !mIsUseAllClipForMakeVideo) {
                int selectedIndex = mEditData.getMakeVideoInfo().getSelectedIndex();
                ArrayList<VEClipData> _totalClip = mClipManager.getTotalClip();
                int clipDuration = _totalClip.get(selectedIndex).getDuration();
                // Equality means the full clip is selected: duration 5000 with trim 0..5000
                // switches, while trim 500..5000 does not.
                int trimAreaDuration = mEditData.getTrimBarInfo().getTrimEndPos() - mEditData.getTrimBarInfo().getTrimStartPos();
                VLog.i(TAG, "clipDuration:" + clipDuration + ", trimAreaDuration:" + trimAreaDuration);
                if (clipDuration == trimAreaDuration) { // 원본 전체가 트림된 경우
                    useAllClipForMakeVideo(true);
                    videoForceSeek(mPreviewTime);
                }
            }
            mEngine.resume();
            mState = PLAY_STATE.PLAY;
            ret = true;
            if (mContext instanceof Activity) {
                ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        if (mActivityInterface != null) {
            mActivityInterface.onEngineAdjustStarted(false);
        }
        return ret;
    }

    /**
     * Seek for scrubbing. It clamps to total time, starts an engine seek if none is running and
     * otherwise queues the target; engine callbacks drain the queue.
     */
    public void videoSeek(int time, float diff) {
        if (mEngine != null && mProject != null) {
            VLog.d(TAG, "videoSeek:" + time + ", diff:" + diff + ", mPrevSeekDiff:" + mPrevSeekDiff);

            if (time > mProject.getTotalTime()) {
                time = mProject.getTotalTime();
            }

            // A diff of 0 (a forced seek) always clears the queue, and so does a sign change, e.g.
            // previous +3.0 and now -1.5. Clearing mIsSeeking lets this call issue a seek at once
            // even if one is still running.
            if (diff == 0 || (diff > 0 && mPrevSeekDiff < 0) || (diff < 0 && mPrevSeekDiff > 0)) {
                VLog.d(TAG, "Direction changed. clear queue");
                synchronized (mSeekQueue) {
                    mSeekQueue.clear();
                }
                mIsSeeking = false;
            }

            // Before the surface exists only mPreviewTime is recorded, and onSurfaceChanged seeks
            // there later.
            if (mIsPreviewSurfaceCreated) {
                if (mState == PLAY_STATE.PLAY) {
                    // Order matters: videoPause clears the resume flag, so it is set after the
                    // pause.
                    videoPause();
                    mIsPlayingWhenSeek = true;
                }

                synchronized (mSeekQueue) {
                    if (mEngineView.isAvailable()) {
                        // If the view is not available the target is dropped, but mPreviewTime
                        // still moves.
                        if (mIsSeeking) {
                            mSeekQueue.add(new SeekData(time, false));
                        } else {
                            mIsSeeking = true;
                            mEngine.seek(time);
                        }
                    }
                }
            }

            // Recorded even when no seek was issued.
            mPrevSeekDiff = diff;
            mPreviewTime = time;
        }
    }

    /**
     * Always clears pending seeks and issues a fresh one.
     */
    public void videoForceSeek(int time) {
        videoSeek(time, 0);
    }

    /**
     * Jumps to 0 with an I-frame-only seek, bypassing the queue and mIsSeeking.
     */
    public void videoForceSeekIDR0() {
        if (mEngine != null && mIsPreviewSurfaceCreated) {
            VLog.d(TAG, "videoForceSeekIDR0");
            mEngine.seekIDROnly(0);
            mPreviewTime = 0;
        }
    }

    /**
     * I-frame-only seek for coarse scrubbing. It is skipped when the move stays within one
     * seek-point interval of the first clip.
     */
    public void videoSeekIDROnly(int time) {
        if (mEngine != null && mProject != null) {
            int interval = mProject.getClip(0).getSeekPointInterval();
            VLog.d(TAG, "videoSeekIDROnly:" + time + ", mIsPreviewSurfaceCreated:" + mIsPreviewSurfaceCreated + ", total:" + mProject.getTotalTime());
            if (time > mProject.getTotalTime()) {
                time = mProject.getTotalTime();
            }
            VLog.d(TAG, "seekPointInterval:" + interval + ", mPreviewTime:" + mPreviewTime + ",time:" + time);
            // Example with interval 200 and preview 1000: target 1150 (a move of 150) is skipped,
            // while 1300 (a move of 300) seeks. An interval above 300 never skips.
            if (interval > 300 || Math.abs(time - mPreviewTime) > interval) {
                if (mIsPreviewSurfaceCreated) {
                    if (mState == PLAY_STATE.PLAY) {
                        videoPause();
                        mIsPlayingWhenSeek = true;
                    }

                    synchronized (mSeekQueue) {
                        // A pending I-frame seek replaces the whole queue, so only the newest
                        // coarse target is kept.
                        if (mIsSeeking) {
                            mSeekQueue.clear();
                            VLog.d(TAG, "i frame seek. queue add:" + time);
                            mSeekQueue.add(new SeekData(time, true));
                        } else {
                            mIsSeeking = true;
                            mEngine.seekIDROnly(time);
                        }
                    }
                }
                // Left unchanged when the move was skipped.
                mPreviewTime = time;
            }
        }
    }

    /**
     * -1 when there is no project.
     */
    public int getTotalTime() {
        if (mProject != null) {
            return mProject.getTotalTime();
        }
        return -1;
    }

    /**
     * Passed straight to the engine as the project-level audio volumes.
     */
    public void setBGMVolume(int recordedVol, int bgmVol) {
        if (mEngine != null) {
            VLog.d(TAG, "recordedVol:" + recordedVol + ", bgmVol:" + bgmVol);
            mEngine.setTotalAudioVolumeProject(recordedVol, bgmVol);
        }
    }

    /**
     * Pushes pending project changes to the engine.
     */
    public void projectUpdate() {
        if (mEngine != null) {
            // set to Project
            mEngine.updateProject();
        }
    }

    /**
     * 0 when there is no engine.
     */
    public int getRatioMode() {
        int ratioMode = 0;

        if (mEngine != null) {
            ratioMode = mEngine.getCurrentRatioMode();
        }

        return ratioMode;
    }

    /**
     * Removes the clip and its thumbnails manager and returns the index to select next: the
     * previous one when the last clip was removed, else the same index. With 3 clips, removing 2
     * gives 1 and removing 0 gives 0. An out-of-range index is returned unchanged; no clip manager
     * returns -1.
     */
    public int removeClip(int index) {
        int pos = -1;
        if (mThumbnailsManagerBundle != null) {
            mThumbnailsManagerBundle.removeThumbnailsManager(index);
        }

        if (mClipManager != null) {
            int totalClipCount = mClipManager.getClipCount();
            VLog.d(TAG, "totalClipCount:" + totalClipCount);
            if (totalClipCount > index) {
                if (index == totalClipCount - 1) {
                    pos = index - 1;
                } else {
                    pos = index;
                }
                VLog.d(TAG, "pos:" + index + ", next pos:" + pos);
                mClipManager.removeClipData(index);

                // The ratio mode follows the first clip, so losing it recomputes the mode from the
                // new first clip.
                if (index == 0 && mClipManager.getClipCount() > 0) {
                    VLog.d(TAG, "first clip removed. compute mode");
                    String path = mClipManager.getClipData(0).getClipPath();
                    int _mode = -1;

                    if (mEditData != null && mEditData.getClipInfo() != null) {
                        _mode = mEditData.getClipInfo().getCameraMode();
                    }
                    LGVideoEditorEngine.computeRatioMode(path, _mode);
                }
            } else {
                pos = index;
            }
        }

        return pos;
    }

    /**
     * Keeps the bundle and the clip manager in the same order, and recomputes the ratio mode when
     * position 0 is involved.
     */
    public void moveClipPosition(int oldPosition, int newPosition) {
        if (mThumbnailsManagerBundle != null) {
            mThumbnailsManagerBundle.moveThumbnailsManagerPosition(oldPosition, newPosition);

        }

        if (mClipManager != null) {
            mClipManager.moveClipPosition(oldPosition, newPosition);

            if (oldPosition == 0 || newPosition == 0) {
                VLog.d(TAG, "first clip changed. compute mode");
                String path = mClipManager.getClipData(0).getClipPath();
                int _mode = -1;

                if (mEditData != null && mEditData.getClipInfo() != null) {
                    _mode = mEditData.getClipInfo().getCameraMode();
                }

                LGVideoEditorEngine.computeRatioMode(path, _mode);
            }
        }
    }

    /**
     * Stages new clips and their thumbnail managers apart from the main lists, replacing any set
     * staged earlier.
     */
    public void createTempClipForCreateMovie(ArrayList<String> filePathList) {
        mTempClipManagerForAddContent = new VEClipManager();
        mTempThumbnailsManagerBundleForAddContent = new VEThumbnailsManagerBundle(mAddContentThumbnailLoadListener);

        for (int i = 0; i < filePathList.size(); i++) {
            VEClipData clipData = new VEClipData(filePathList.get(i), mIsSnap);
            mTempClipManagerForAddContent.addFirstInitClip(clipData);
            VEThumbnailsManager thumbnailsManager = new VEThumbnailsManager(clipData);
            mTempThumbnailsManagerBundleForAddContent.addThumbnailsManager(thumbnailsManager);
        }

        if (mIsUseThumbnails) {
            mTempThumbnailsManagerBundleForAddContent.loadFirstMainThumbnails();
        }
    }

    /**
     * Moves staged clips and thumbnail managers into the main lists and leaves both staged
     * references null. A clip moves only if it has a native clip and its path resolves to a
     * content URI.
     */
    public void addTempClipToMainForCreateMovie() {
        if (mTempClipManagerForAddContent != null && mTempClipManagerForAddContent.getClipCount() > 0) {

            ArrayList<VEClipData> totalClip = mTempClipManagerForAddContent.getTotalClip();
            for (int i = 0; i < totalClip.size(); i++) {
                VEClipData clipData = totalClip.get(i);
                if (clipData.getNativeClip() != null) {
                    String path = clipData.getClipPath();

                    // Paths with no content URI are dropped.
                    if (VEUtils.getUriFromFilePath(mContext.getContentResolver(), path) != null) {
                        mClipManager.addFirstInitClip(clipData);

                    }
                }
            }

            mTempClipManagerForAddContent.clearAll();
            mTempClipManagerForAddContent = null;
        }

        // Managers move under the same URI check and are appended after the main bundle's existing
        // managers.
        if (mTempThumbnailsManagerBundleForAddContent != null && mTempThumbnailsManagerBundleForAddContent.getTotalManagerCount() > 0) {
            for (int i = 0; i < mTempThumbnailsManagerBundleForAddContent.getTotalManagerCount(); i++) {
                VEThumbnailsManager manager = mTempThumbnailsManagerBundleForAddContent.getThumbnailsManager(i);
                if (manager != null) {
                    VEClipData clipData = manager.getClipData();
                    if (clipData != null) {
                        String path = clipData.getClipPath();

                        if (VEUtils.getUriFromFilePath(mContext.getContentResolver(), path) != null) {
                            mThumbnailsManagerBundle.addThumbnailsManager(manager);
                        }
                    }
                }
            }

            mTempThumbnailsManagerBundleForAddContent = null;
        }
    }

    /**
     * Removes one staged clip and its manager at the same index, each only when in range.
     */
    public void removeOneClipForCreateMove(int index) {
        if (mTempClipManagerForAddContent != null && mTempClipManagerForAddContent.getClipCount() > index) {
            mTempClipManagerForAddContent.removeClipData(index);
        }

        if (mTempThumbnailsManagerBundleForAddContent != null) {
            if (mTempThumbnailsManagerBundleForAddContent.getTotalManagerCount() > index) {
                mTempThumbnailsManagerBundleForAddContent.removeThumbnailsManager(index);
            }
        }
    }

    /**
     * Cancels staged thumbnail loads before dropping the staged lists.
     */
    public void clearTempClipForCreateMovie() {
        if (mTempClipManagerForAddContent != null) {
            mTempClipManagerForAddContent.clearAll();
            mTempClipManagerForAddContent = null;
        }

        if (mTempThumbnailsManagerBundleForAddContent != null) {
            for (int i = 0; i < mTempThumbnailsManagerBundleForAddContent.getTotalManagerCount(); i++) {
                VEThumbnailsManager manager = mTempThumbnailsManagerBundleForAddContent.getThumbnailsManager(i);
                if (manager != null) {
                    manager.cancelLoadingThumbnail();
                }

            }
            mTempThumbnailsManagerBundleForAddContent.clearAll();
            mTempThumbnailsManagerBundleForAddContent = null;
        }
    }

    /**
     * Rebuilds the project with only the backup clip at trimIndex, resets its trim and speed if it
     * is type 4, applies crop mode and updates. An out-of-range index only logs.
     */
    public void setClipToProject(int trimIndex) {
        if (mClipManager != null && mClipManager.getBackupClipData() != null && mClipManager.getBackupClipData().size() > trimIndex) {
            VLog.d(TAG, "clipIndex:" + trimIndex);
            if (mProject != null) {
                mProject.clearAllClips();
            }
            mProject = new LGVideoEditorProject(mContext);
            VEClipData clipData = mClipManager.getBackupClipData().get(trimIndex);

            mProject.addClip(clipData.getNativeClip());
            if (clipData.getClipType() == 4) {
                clipData.setTrim(-1, -1);
                clipData.setSpeed(-1);
            }

            if (mEngine != null) {
                mEngine.setProject(mProject);
            } else {
                VLog.e(TAG, "Engine null");
            }

            for (int i = 0; i < mProject.getTotalClipCount(); i++) {
                mProject.getClip(i).setEffect("None");
                if (mProject.getClip(i).getClipType() == 1) {
                    VLog.d(TAG, "[" + i + "] clip is image. setImageDuration:" + mClipManager.getClipData(i).getDuration());
                    mProject.getClip(i).setImageClipDuration(mClipManager.getClipData(i).getDuration());
                }
            }

            setClipCropMode();

            projectUpdate();
        } else {
            VLog.e(TAG, "Invalid clip index:" + trimIndex + ", mClipManager:" + mClipManager);
            if (mClipManager != null) {
                VLog.e(TAG, "mClipManager.getBackupClipData():" + mClipManager.getBackupClipData());
                if (mClipManager.getBackupClipData() != null) {
                    VLog.e(TAG, "mClipManager.getBackupClipData().size():" + mClipManager.getBackupClipData().size());
                }
            }
        }

        // Runs on both paths, so the shown thumbnails follow trimIndex even when nothing was
        // rebuilt.
        mThumbnailsManager = mThumbnailsManagerBundle.getThumbnailsManager(trimIndex);
    }

    /**
     * Switches overflow preview between the selected clip alone and all clips, converting
     * mPreviewTime between clip-relative and project time. A call with the current value does
     * nothing.
     */
    public void useAllClipForMakeVideo(boolean useAllClip) {
        if (mEngine != null && mIsUseAllClipForMakeVideo != useAllClip) {
            mIsUseAllClipForMakeVideo = useAllClip;

            VLog.d(TAG, "useAllClip:" + useAllClip + ",previewTime before:" + mPreviewTime);
            if (useAllClip) {
                if (mProject != null) {
                    mProject.clearAllClips();
                }
                mProject = new LGVideoEditorProject(mContext);
                ArrayList<VEClipData> clipList = mClipManager.getTotalClip();
                // A negative selected index becomes 0.
                int selectedIndex = Math.max(0, mEditData.getMakeVideoInfo().getSelectedIndex());

                for (VEClipData data : clipList) {
                    mProject.addClip(data.getNativeClip());
                    if (data.getClipType() == 4) {
                        data.setTrim(-1, -1);
                        data.setSpeed(-1);
                    }
                }

                mEngine.setProject(mProject);

                for (int i = 0; i < mProject.getTotalClipCount(); i++) {
                    mProject.getClip(i).setEffect("None");
                    if (mProject.getClip(i).getClipType() == 1) {
                        VLog.d(TAG, "[" + i + "] clip is image. setImageDuration:3000");
                        mProject.getClip(i).setImageClipDuration(3000);
                    }
                }

                setClipCropMode();

                mEngine.updateProject();

                // Example: the selected clip starts at 5000 in the all-clip project and the
                // preview was at 1200 within it, so the preview becomes 6200.
                int prevTime = clipList.get(selectedIndex).getNativeClip().getProjectStartTime();
                mPreviewTime = mPreviewTime + prevTime;
            } else {
                int selectedIndex = 0;
                int prevTime = 0;

                if (mProject != null && mProject.getNativeProject() != null) {
                    // Inverse step: find the clip under the current time (a negative position
                    // becomes 0) and subtract its start; 6200 in a clip starting at 5000 gives
                    // 1200.
                    selectedIndex = Math.max(0, mProject.getNativeProject().getClipPosition(mPreviewTime));
                    prevTime = mProject.getClip(selectedIndex).getProjectStartTime();
                } else {
                    VLog.e(TAG, "mProject or getNativeProject() null");
                }

                // If that index is beyond the clip manager, the preview falls back to clip 0 at
                // time 0.
                if (selectedIndex >= mClipManager.getClipCount()) {
                    selectedIndex = 0;
                    mPreviewTime = 0;
                    prevTime = 0;
                }
                VEClipData clipData = mClipManager.getClipData(selectedIndex);
                if (mProject != null) {
                    mProject.clearAllClips();
                }
                mProject = new LGVideoEditorProject(mContext);

                mProject.addClip(clipData.getNativeClip());
                if (clipData.getClipType() == 4) {
                    clipData.setTrim(-1, -1);
                    clipData.setSpeed(-1);
                }

                // The time is converted before the new project is set; callers reseek, as
                // onStateChange does, to show it.
                mPreviewTime = mPreviewTime - prevTime;

                mEngine.setProject(mProject);

                for (int i = 0; i < mProject.getTotalClipCount(); i++) {
                    mProject.getClip(i).setEffect("None");
                    if (mProject.getClip(i).getClipType() == 1) {
                        VLog.d(TAG, "[" + i + "] clip is image. setImageDuration:3000");
                        mProject.getClip(i).setImageClipDuration(3000);
                    }
                }

                setClipCropMode();

                mEngine.updateProject();
            }

            VLog.d(TAG, "previewTime after:" + mPreviewTime);
        }
    }

    public LGVideoEditorProject getProject() {
        return mProject;
    }

    /**
     * Chooses each clip's crop mode, and the first matching rule wins. Slide show gets random pan,
     * triple shot outside overflow gets fill, and not-make-video mode gets fit. The none theme
     * gives pan to image clips and fit to the rest; anything else gets random pan.
     */
    protected void setClipCropMode() {
        VLog.d(TAG, "setClipCropMode. makeVideoMode:" + mEditData.getMakeVideoInfo().getMakeVideoMode() + ", asset id:" + mThemeAssetID);
        boolean isTriple = false;
        if (mEditData != null && mEditData.getClipInfo() != null) {
            isTriple = mEditData.getClipInfo().isTripleShotMode();
        }
        VLog.d(TAG, "isTriple : " + isTriple);
        if (mProject != null) {
            for (int i = 0; i < mProject.getTotalClipCount(); i++) {
                LGVideoEditorClipInterface clipInf = mProject.getClip(i);
                if (clipInf != null) {
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW) {
                        clipInf.getNativeClip().getCrop().randomizeStartEndPosition(false, nexCrop.CropMode.PAN_RAND);
                    }else if(mEditData.getMakeVideoInfo().getMakeVideoMode() != MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW && isTriple){
                        clipInf.getNativeClip().getCrop().randomizeStartEndPosition(false, nexCrop.CropMode.FILL);
                    }else if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_NOT_MAKE_VIDEO_MODE) {
                        clipInf.getNativeClip().getCrop().randomizeStartEndPosition(false, nexCrop.CropMode.FIT);
                    } else if ("com.lge.theme.none".equalsIgnoreCase(mThemeAssetID)) {
                        if (mProject.getClip(i).getClipType() == 1) {
                            clipInf.getNativeClip().getCrop().randomizeStartEndPosition(false, nexCrop.CropMode.PAN_RAND);
                        } else {
                            clipInf.getNativeClip().getCrop().randomizeStartEndPosition(false, nexCrop.CropMode.FIT);
                        }
                    } else {
                        clipInf.getNativeClip().getCrop().randomizeStartEndPosition(false, nexCrop.CropMode.PAN_RAND);
                    }
                }
            }
        }
    }

    /**
     * Creation time of the last instance that finished makeEngine successfully.
     */
    public long getInitEngineCreatedTime(){
        return sEngineCreatedTime;
    }

    public long getCurrentEngineCreatedTime(){
        return mEngineCreatedTime;
    }

    public int getFirstClipWidth() {
        int width = -1;
        if (mClipManager != null && mClipManager.getClipCount() > 0) {
            width = mClipManager.getClipData(0).getWidth();
        }

        return width;
    }

    public int getFirstClipHeight() {
        int height = -1;
        if (mClipManager != null && mClipManager.getClipCount() > 0) {
            height = mClipManager.getClipData(0).getHeight();
        }

        return height;
    }

    public int getFirstClipOrientation() {
        int orientation = -1;
        if (mClipManager != null && mClipManager.getClipCount() > 0) {
            orientation = mClipManager.getClipData(0).getOrientation();
        }

        return orientation;
    }

    /**
     * Cine-effect wrappers; each is a no-op without an engine. setCineEffectForEngineInit calls
     * them in a fixed order.
     */
    public void setCineEffect(String Id, boolean isCineVideo){
        if(mEngine != null){
            mEngine.setCineEffect(Id, isCineVideo);
        }
    }

    public void setVignetteOverlay(int value){
        if(mEngine != null){
            mEngine.setVignetteOverlay(value);
        }
    }

    public void setVignetteEngineDone(int value){
        if(mEngine != null){
            mEngine.setVignetteEngineDone(value);
        }
    }

    public void setCineEffectStrengthDone(int value){
        if(mEngine != null){
            mEngine.setCineEffectStrengthDone(value);
        }
    }

    public void setCineEffectOverlay(int value){
        if(mEngine != null){
            mEngine.setCineEffectOverlay(value);
        }
    }

    public void initCineEffect(){
        if(mEngine != null){
            mEngine.initCineEffect();
        }
    }

    public void removeCineEffects() {
        VLog.d(TAG);
        if (mEngine != null) {
            mEngine.removeCine();
        }
    }

    /**
     * Reapplies saved cine settings in order: init, effect, strength, vignette overlay, vignette
     * done, then update.
     */
    public void setCineEffectForEngineInit(){
        VLog.d(TAG, "effect id  : " + mEditData.getCineEffectInfo().getmCineEffectId() + " strength : " +
                mEditData.getCineEffectInfo().getStrength() + " vignette : " +  mEditData.getCineEffectInfo().getVignette()
                + " time : " + mPreviewTime);

        initCineEffect();
        setCineEffect(mEditData.getCineEffectInfo().getmCineEffectId(), mEditData.getClipInfo().getIsCineVideo());
        // The engine receives the stored strength multiplied by 1000, e.g. 3 becomes 3000.
        setCineEffectStrengthDone(mEditData.getCineEffectInfo().getStrength() * 1000);
        setVignetteOverlay(mEditData.getCineEffectInfo().getVignette());
        setVignetteEngineDone(mEditData.getCineEffectInfo().getVignette());

        projectUpdate();
    }

    public void setFilter(String filterId){
        if(mEngine != null){
            mEngine.setFilter(filterId);
        }
    }

    /**
     * Reads slow-motion segments from the first clip's file into the five speed-bar slots. It
     * returns false only for an empty entry array; a null result or a missing engine returns true
     * with no changes.
     */
    public boolean loadMetaDataForSlowmo(){
        nxSCMBEntry[] entry = null;
        if (mEngine != null){
            entry = mEngine.loadSCMB(mClipManager.getClipData(0).getClipPath(), mProject.getNativeProject());
        }

        if(entry != null && mProject != null){
            if(entry.length == 0){
                VLog.d(TAG, "loadSCMB - entry null");
                return false;
            }else{
                for(int i = 0; i < entry.length; i++){

                    if(i == 0){
                        mEditData.getSlomoSpeedBarInfo().setSpeed1StartPos((int)entry[0].getStartMs());
                        mEditData.getSlomoSpeedBarInfo().setSpeed1EndPos((int)entry[0].getEndMs());

                        // Speeds 12, 25, 50 and 100 are kept, and anything else becomes 12.
                        // Entries beyond the fifth are only logged.
                        if(entry[0].getSpeed() == 12 || entry[0].getSpeed() == 25 || entry[0].getSpeed() == 50 || entry[0].getSpeed() == 100){
                            mEditData.getSlomoSpeedBarInfo().setSpeed1(entry[0].getSpeed());
                        }else{
                            mEditData.getSlomoSpeedBarInfo().setSpeed1(12);
                        }

                    }else if (i == 1){
                        mEditData.getSlomoSpeedBarInfo().setSpeed2StartPos((int)entry[1].getStartMs());
                        mEditData.getSlomoSpeedBarInfo().setSpeed2EndPos((int)entry[1].getEndMs());

                        if(entry[1].getSpeed() == 12 || entry[1].getSpeed() == 25 ||
                           entry[1].getSpeed() == 50 || entry[1].getSpeed() == 100){
                            mEditData.getSlomoSpeedBarInfo().setSpeed2(entry[1].getSpeed());
                        }else{
                            mEditData.getSlomoSpeedBarInfo().setSpeed2(12);
                        }

                    }else if (i == 2){
                        mEditData.getSlomoSpeedBarInfo().setSpeed3StartPos((int)entry[2].getStartMs());
                        mEditData.getSlomoSpeedBarInfo().setSpeed3EndPos((int)entry[2].getEndMs());

                        if(entry[2].getSpeed() == 12 || entry[2].getSpeed() == 25 ||
                           entry[2].getSpeed() == 50 || entry[2].getSpeed() == 100){
                            mEditData.getSlomoSpeedBarInfo().setSpeed3(entry[2].getSpeed());
                        }else{
                            mEditData.getSlomoSpeedBarInfo().setSpeed3(12);
                        }
                    }else if (i == 3){
                        mEditData.getSlomoSpeedBarInfo().setSpeed4StartPos((int)entry[3].getStartMs());
                        mEditData.getSlomoSpeedBarInfo().setSpeed4EndPos((int)entry[3].getEndMs());

                        if(entry[3].getSpeed() == 12 || entry[3].getSpeed() == 25 ||
                           entry[3].getSpeed() == 50 || entry[3].getSpeed() == 100){
                            mEditData.getSlomoSpeedBarInfo().setSpeed4(entry[3].getSpeed());
                        }else{
                            mEditData.getSlomoSpeedBarInfo().setSpeed4(12);
                        }
                    }else if (i == 4){
                        mEditData.getSlomoSpeedBarInfo().setSpeed5StartPos((int)entry[4].getStartMs());
                        mEditData.getSlomoSpeedBarInfo().setSpeed5EndPos((int)entry[4].getEndMs());

                        if(entry[4].getSpeed() == 12 || entry[4].getSpeed() == 25 ||
                           entry[4].getSpeed() == 50 || entry[4].getSpeed() == 100){
                            mEditData.getSlomoSpeedBarInfo().setSpeed5(entry[4].getSpeed());
                        }else{
                            mEditData.getSlomoSpeedBarInfo().setSpeed5(12);
                        }
                    }
                    VLog.d(TAG, "loadSCMB : speed[" + i + "]" + entry[i].getSpeed() + ", start - " + entry[i].getStartMs() + ", end - " + entry[i].getEndMs());
                }
            }
        }

        return true;
    }

    /**
     * Adds every segment to the extended speed bar; speeds other than 12, 25 and 50 are stored as
     * 12.
     */
    public boolean loadMetaDataForExtendedSpeedBar() {
        nxSCMBEntry[] entry = null;
        if (mEngine != null) {
            entry = mEngine.loadSCMB(mClipManager.getClipData(0).getClipPath(), mProject.getNativeProject());
        }

        if (entry != null && mProject != null) {
            if (entry.length == 0) {
                VLog.d(TAG, "loadSCMB - entry null");
                return false;
            } else {
                for (int i = 0; i < entry.length; i++) {
                    if (entry[i].getSpeed() == 12 || entry[i].getSpeed() == 25) {
                        mEditData.getExtendedSpeedBarInfo().addSpeedInfo((int) entry[i].getStartMs(), (int) entry[i].getEndMs(), entry[i].getSpeed());
                    } else if (entry[i].getSpeed() == 50) {
                        mEditData.getExtendedSpeedBarInfo().addSpeedInfo((int) entry[i].getStartMs(), (int) entry[i].getEndMs(), entry[i].getSpeed());
                    } else {
                        mEditData.getExtendedSpeedBarInfo().addSpeedInfo((int) entry[i].getStartMs(), (int) entry[i].getEndMs(), 12);
                    }
                    VLog.d(TAG, "loadSCMB : speed[" + i + "]" + entry[i].getSpeed() + ", start - " + entry[i].getStartMs() + ", end - " + entry[i].getEndMs());
                }

                VLog.d(TAG, "loadSCMB : mEditData.getExtendedSpeedBarInfo() size : " + mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size());
            }
        }

        return true;
    }

    /**
     * Writes one array slot per clip of the native project. A slot is filled only for speeds from
     * 12 up to 99; the rest stay null.
     */
    public void saveMetaDataForSlowmo(){
        if (mEngine != null && mProject != null) {
            nxSCMBEntry[] entry = new nxSCMBEntry[mProject.getNativeProject().getTotalClipCount(true)];
            for(int i = 0; i <  mProject.getNativeProject().getTotalClipCount(true); i++){
                int sp = mProject.getNativeProject().getClip(i, true).getVideoClipEdit().getSpeedControl();
                if(sp < 100 && sp >= 12){
                    entry[i] = new nxSCMBEntry(
                            sp,
                            mProject.getNativeProject().getClip(i, true).getVideoClipEdit().getStartTrimTime(),
                            mProject.getNativeProject().getClip(i, true).getVideoClipEdit().getEndTrimTime());
                }
            }
            mEngine.saveSCMB(entry, mProject.getNativeProject());
        }
    }

    /**
     * True as soon as one of the first five file segments differs from its speed-bar slot; false
     * when none differ or nothing could be loaded.
     */
    public boolean isSlomoDataChanged(){
        nxSCMBEntry[] entry = null;
        if (mEngine != null && mProject != null) {
            entry = mEngine.loadSCMB(mClipManager.getClipData(0).getClipPath(), mProject.getNativeProject());
        }

        if (entry != null && mProject != null) {
            for (int i = 0; i < entry.length; i++) {
                if (i == 0) {
                    if (compareSpeedData(mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos(), mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos(),
                                         mEditData.getSlomoSpeedBarInfo().getSpeed1(), entry[i])) {
                        return true;
                    }
                } else if (i == 1) {
                    if (compareSpeedData(mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos(), mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos(),
                                         mEditData.getSlomoSpeedBarInfo().getSpeed2(), entry[i])) {
                        return true;
                    }
                } else if (i == 2) {
                    if (compareSpeedData(mEditData.getSlomoSpeedBarInfo().getSpeed3StartPos(), mEditData.getSlomoSpeedBarInfo().getSpeed3EndPos(),
                                         mEditData.getSlomoSpeedBarInfo().getSpeed3(), entry[i])) {
                        return true;
                    }
                } else if (i == 3) {
                    if (compareSpeedData(mEditData.getSlomoSpeedBarInfo().getSpeed4StartPos(), mEditData.getSlomoSpeedBarInfo().getSpeed4EndPos(),
                                         mEditData.getSlomoSpeedBarInfo().getSpeed4(), entry[i])) {
                        return true;
                    }
                } else if (i == 4) {
                    if (compareSpeedData(mEditData.getSlomoSpeedBarInfo().getSpeed5StartPos(), mEditData.getSlomoSpeedBarInfo().getSpeed5EndPos(),
                                         mEditData.getSlomoSpeedBarInfo().getSpeed5(), entry[i])) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true on a difference. Start and end are compared as ints, and speeds 12, 25 and 50
     * must match exactly. Any other file speed counts as equal only when the bar speed is 12.
     */
    private boolean compareSpeedData(int vStart, int vEnd, int  vSpeed, nxSCMBEntry entry){
        if(vStart != (int) entry.getStartMs()){
            return true;
        }else if(vEnd != (int) entry.getEndMs()){
            return true;
        }else if(entry.getSpeed() == 12 || entry.getSpeed() == 25 || entry.getSpeed() == 50){
            if(vSpeed != entry.getSpeed()){
                return true;
            }
        }else if(vSpeed != 12){
            return true;
        }
        return false;
    }

    public Typeface getTypeface(){
        return mTypeface;
    }

    public void setTypeface(Typeface typeface){
        mTypeface = typeface;
    }

    /**
     * True while an engine seek is in flight.
     */
    public boolean isSeeking(){
        return mIsSeeking;
    }

    // Height/width ratio below 3:7 is treated as a panorama
    private boolean isPanoramaImage(int width, int height) {
        // Example: 4000×1000 gives 0.25, a panorama; 1920×1080 gives 0.5625, not one.
        return (float) height / width < 0.42857143F;
    }

    /**** Center trim encoding ***/
    protected LGVideoEditorEngineListenerInterface mCenterTrimEncodingListener = new LGVideoEditorEngineListenerInterface() {

        // Installed by the center-trim flow. It forwards playback events to mInnerInterface and
        // routes encoding progress and completion to the center-trim hooks.
        @Override
        public void onTimeChange(int arg0) {
            mInnerInterface.onTimeChange(arg0);
        }

        @Override
        public void onStateChange(int arg0, int arg1) {
            mInnerInterface.onStateChange(arg0, arg1);
        }

        @Override
        public void onSetTimeIgnored() {
            mInnerInterface.onSetTimeIgnored();
        }

        @Override
        public void onSetTimeFail(int arg0) {
            mInnerInterface.onSetTimeFail(arg0);
        }

        @Override
        public void onSetTimeDone(int arg0) {
            mInnerInterface.onSetTimeDone(arg0);
        }

        @Override
        public void onSeekStateChanged(boolean arg0) {
            mInnerInterface.onSeekStateChanged(arg0);
        }

        @Override
        public void onProgressThumbnailCaching(int arg0, int arg1) {
            mInnerInterface.onProgressThumbnailCaching(arg0, arg1);
        }

        @Override
        public void onPlayStart() {
            mInnerInterface.onPlayStart();
        }

        @Override
        public void onPlayFail(int arg0, int arg1) {
            mInnerInterface.onPlayFail(arg0, arg1);
        }

        @Override
        public void onPlayEnd() {
            mInnerInterface.onPlayEnd();
        }

        @Override
        public void onExtraEvent(int arg0) {
            mInnerInterface.onExtraEvent(arg0);
        }

        @Override
        public void onEncodingProgress(int arg0) {
            mActivityInterface.onCenterTrimEncodingProgress(arg0);
        }

        // Hands events back to mInnerInterface and then, depending on result and reason, either
        // swaps in the cached trimmed file or restores the previous preview.
        @Override
        public void onEncodingDone(boolean result, int reason) {
            VEWakeLockUtil.releaseWakeLock();
            if (mEngine != null) {
                if (mThumbnailsManager != null) {
                    mThumbnailsManager.setReadyToSaveListener(null);
                }
                mEngine.setEventHandler(mInnerInterface);
                // Cached-file case (cache set, result false, reason 0): the clips, thumbnails and
                // project clips are replaced by that one file, and a new bundle with the
                // center-trim listener loads its thumbnails.
                if (mCacheUri != null && !result && reason == 0) {
                    mIsEncoding = false;

                    mFilePaths.clear();
                    mFilePaths.add(mCacheUri);

                    mClipManager.clearAll();
                    mThumbnailsManagerBundle.clearAll();

                    mProject.clearAllClips();

                    String path = mFilePaths.get(0);
                    VLog.d(TAG, "[path]:" + path + " [mIsSnap]: " + mIsSnap);
                    VEClipData data = new VEClipData(path, mIsSnap);

                    // If the cached file yields no native clip, the clip and thumbnail lists stay
                    // empty and the project keeps no clips.
                    if (data.getNativeClip() != null) {
                        mClipManager.addFirstInitClip(data);

                        mThumbnailsManagerBundle = new VEThumbnailsManagerBundle(mCenterTrimThumbnailLoadListener);
                        VEThumbnailsManager manager = new VEThumbnailsManager(data);
                        mThumbnailsManagerBundle.addThumbnailsManager(manager);
                        mThumbnailsManager = manager;

                        if (mIsUseThumbnails && mThumbnailsManagerBundle != null) {
                            mThumbnailsManagerBundle.loadFirstMainThumbnails();
                        }

                        mProject.addClip(data.getNativeClip());

                        mEngine.setProject(mProject);
                        mEngine.updateProject();
                    }
                } else if (!result || reason != 29) {
                    // Any other failure, or any reason except 29, restores the project and reseeks
                    // the preview. With result true and reason 29 neither branch runs, and
                    // mIsEncoding is left as it was.
                    mIsEncoding = false;

                    mEngine.setProject(mProject);
                    projectUpdate();
                    mEngine.seek(mPreviewTime);

                }
            }
            // The cache path is dropped whatever happened, and the activity is told even when
            // mEngine is null.
            mCacheUri = null;
            mActivityInterface.onCenterTrimEncodingDone(result, reason, true);
        }
    };
}
