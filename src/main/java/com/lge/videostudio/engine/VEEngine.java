/*
 * Runs an editing-engine session for a set of media files, from initialization through speed, trim
 * and slow-motion edits to encoding the result. The two-argument-list startInitialize starts a
 * worker thread that checks the files against the full-export limit and posts the outcome to a
 * Handler. That Handler either builds the engine at once or first checks a test clip and the UHD
 * capability. Edits rebuild the engine project from the clip manager: clear its clips, add newly
 * cut VEClipData segments, record them with backupClipData, then call updateProject. mIsEncoding
 * blocks re-initialization and release while a save runs, and mIsOverFullExportLimit turns the
 * thumbnail loaders into no-ops whose getters fall back to the main thumbnails.
 */
package com.lge.videostudio.engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.lge.videostudio.engine.data.ExtendedSpeedBarInfo;
import com.lge.videostudio.engine.data.MakeVideoInfo;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorClip;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngine;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngineView;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorProject;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorCheckerListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorClipInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorProjectInterface;
import com.lge.videostudio.midlayer.visualsearch.VideoSummarizer;
import com.lge.videostudio.util.VEThread;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VEWakeLockUtil;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexCrop;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Works on the fields mEngine, mProject, mClipManager, mEditData and the thumbnail managers, all
 * held by VEEngineBase. Most edit methods return without effect until both mEngine and mProject
 * are non-null.
 */
public class VEEngine extends VEEngineBase {

    /**
     * Posted by the limit-check worker when it finishes without being aborted. The Handler then
     * chooses between the resource check and a direct makeEngine call.
     */
    private final static int MSG_LIMIT_CHECK_DONE = 0;
    /**
     * Posted instead of MSG_LIMIT_CHECK_DONE when setMetadataRetrieverThreadAbort set the abort
     * flag before the worker finished. The listener is then told the metadata thread was aborted.
     */
    private final static int MSG_ABORTED = -1;

    /**
     * Static nested class, so it holds no implicit reference to the enclosing VEEngine. Pending
     * messages therefore keep the engine reachable only through the WeakReference below.
     */
    private static final class MetadataRetrieverHandler extends Handler {

        WeakReference<VEEngine> weakEngine;

        MetadataRetrieverHandler(VEEngine engine) {
            weakEngine = new WeakReference<VEEngine>(engine);
        }

        @Override
        public void handleMessage(Message msg) {
            final VEEngine engine = weakEngine.get();
            VLog.d("VEEngine", "msg what : " + msg.what);
            switch (msg.what) {
                // Outcome of the export-limit check. Over the limit, engine creation is gated on
                // two checks; under it, makeEngine runs right away on this Handler's thread.
                case MSG_LIMIT_CHECK_DONE:
                    if (engine.mIsOverFullExportLimit) {
                        VLog.d("VEEngine", "OverFullExportLimit. Check resource");
                        // Probes only the first path with the current snap flag. If no native clip
                        // can be made from it, the listener gets onEngineInitialized(-1) and no
                        // engine is built.
                        VEClipData testClip = new VEClipData(engine.mFilePaths.get(0), engine.mIsSnap);
                        if (testClip.getNativeClip() == null) {
                            engine.mActivityInterface.onEngineInitialized(-1);
                        } else {
                            // The capability check reports back through a callback. A result of 0
                            // lets initialization continue; any other value ends it with
                            // onEngineInitialized(-4).
                            LGVideoEditorEngine.checkUHD(new LGVideoEditorCheckerListenerInterface() {
                                @Override
                                public void onCheckerCapsResult(int result) {
                                    if (result == 0) {
                                        VLog.d("VEEngine", "result success");
                                        // Sends message 0 to mMakeEngineHandler instead of calling
                                        // makeEngine inline, so engine creation runs on that
                                        // handler's thread rather than on the thread that delivers
                                        // the checker callback.
                                        engine.mMakeEngineHandler.sendEmptyMessage(0);
                                    } else {
                                        VLog.e("VEEngine", "result fail");
                                        engine.mActivityInterface.onEngineInitialized(-4);
                                    }
                                }
                            });
                        }
                    } else {
                        engine.makeEngine();
                    }
                    break;
                case MSG_ABORTED:
                    engine.mActivityInterface.onEngineMetadataThreadAborted();
                    break;
            }
        }

    }

    /**
     * Created during field initialization with the no-argument Handler constructor, so it is tied
     * to the Looper of the thread that constructs VEEngine. Messages posted from the worker are
     * handled on that thread.
     */
    private Handler mMetadataRetrieverHandler = new MetadataRetrieverHandler(this);
    /**
     * Replaced by each call of the list-based startInitialize. The abort and load-done queries
     * read whichever thread was created last.
     */
    private VEThread mThreadForEngineMetadataRetriever;

    /**
     * Same as the three-argument constructor with isEngThread set to true.
     */
    public VEEngine(Context context, VEClipManager clipManager) {
        super(context, clipManager, true);
    }

    public VEEngine(Context context, VEClipManager clipManager, boolean isEngThread) {
        super(context, clipManager, isEngThread);
    }

    public PLAY_STATE getState() {
        return mState;
    }

    /**
     * A null list leaves everything unchanged. Otherwise the new paths replace mFilePaths, the
     * clip manager is emptied and the thumbnail bundle is dropped, so the next
     * startInitialize(VEEditData) creates a fresh bundle.
     */
    public void resetUri(ArrayList<String> arrPath) {
        if (arrPath != null) {
            mFilePaths = arrPath;
            if (mClipManager != null) {
                mClipManager.clearAll();
            }
            if (mThumbnailsManagerBundle != null) {
                mThumbnailsManagerBundle.clearAll();
                mThumbnailsManagerBundle = null;
                mThumbnailsManager = null;
            }
        }
    }

    public void setPreviewTime(int time) {
        this.mPreviewTime = time;
    }

    /**
     * Re-initializes with the clips already held, using settings from ved; mFilePaths and the
     * listener are reused. The selected clip's trim information is cleared and every clip is
     * re-added in its original order. Thumbnails are then reset or created, and makeEngine is
     * called synchronously with no limit check.
     */
    public void startInitialize(final VEEditData ved) {
        int pos = ved.getMakeVideoInfo().getSelectedIndex();
        // The clips are copied into arrTemp before clearAll so they survive it and can be added
        // back one by one through addFirstInitClip. pos must be a valid index into this list.
        if (mClipManager != null && mClipManager.getClipCount() > 0) {
            ArrayList<VEClipData> arrTemp = new ArrayList<VEClipData>();
            arrTemp.addAll(mClipManager.getTotalClip());
            VEClipData tempClipReset = arrTemp.get(pos);
            tempClipReset.trimedInfoClear();
            mClipManager.clearAll();
            for (int i = 0; i < arrTemp.size(); i++) {
                mClipManager.addFirstInitClip(arrTemp.get(i));
            }
        } else {
            // With no clips held, a new empty manager is created. In that case the bundle branch
            // below creates no thumbnail managers, because the clip list is empty.
            mClipManager = new VEClipManager();
        }

        // An existing bundle keeps the selected clip's original thumbnails and drops its derived
        // ones. Otherwise one manager is built per clip, the selected one becomes
        // mThumbnailsManager, and first main thumbnails start loading.
        if (mThumbnailsManagerBundle != null) {
            VEThumbnailsManager thumbnailsManager = mThumbnailsManagerBundle.getThumbnailsManager(pos);
            if (thumbnailsManager != null) {
                thumbnailsManager.clearExceptOriginal();
            }
        } else {
            int originalPos = ved.getMakeVideoInfo().getSelectedIndex();
            if (mThumbnailsManagerBundle == null && mClipManager.getTotalClip() != null
                    && mClipManager.getTotalClip().size() > 0) {
                mThumbnailsManagerBundle = new VEThumbnailsManagerBundle(mFirstMainThumbnailLoadListener);
                for (VEClipData clip : mClipManager.getTotalClip()) {
                    VEThumbnailsManager thumbnailsManager = new VEThumbnailsManager(clip);
                    mThumbnailsManagerBundle.addThumbnailsManager(thumbnailsManager);
                }
                mThumbnailsManager = mThumbnailsManagerBundle.getThumbnailsManager(originalPos);
                mThumbnailsManagerBundle.loadFirstMainThumbnails();
            }

            // Thumbnails for content being added are kicked off only when that temporary bundle
            // holds at least one manager.
            if (mTempThumbnailsManagerBundleForAddContent != null) {
                if (mTempThumbnailsManagerBundleForAddContent.getTotalManagerCount() > 0) {
                    mTempThumbnailsManagerBundleForAddContent.loadFirstMainThumbnails();
                }
            }
        }

        // Style, BGM and text-effect settings are copied from ved into fields before makeEngine
        // runs. mBGMID is taken from the BGM type getter, as in the other overload.
        mTitle = ved.getStyleInfo().getTitle();
        mSignature = ved.getStyleInfo().getSignature();
        mBGMPath = ved.getBgmInfo().getBgmPath();
        mBGMType = ved.getBgmInfo().getBgmType();
        mThemeID = ved.getStyleInfo().getTheme_id();
        mThemeAssetID = ved.getStyleInfo().getAssetID();
        mBGMID = ved.getBgmInfo().getBgmType();
        mBGMStartTime = ved.getBgmInfo().getBgmStartTime();
        mBGMEndTime = ved.getBgmInfo().getBgmEndTime();
        mRecordedVolume = ved.getBgmInfo().getRecordedVolume();
        mBGMVolume = ved.getBgmInfo().getBgmVolume();
        mTextEffectID = ved.getTextEffectInfo().getTextEffectID();
        mTextEffectName = ved.getTextEffectInfo().getTextEffectName();
        mTextEffectType = ved.getTextEffectInfo().getTextEffectType();
        this.mEditData = ved;

        makeEngine();
    }

    /**
     * Main entry for a new session. It returns silently while encoding, and with null filePaths it
     * only logs, so the listener is not stored. Otherwise it stores the settings and runs the
     * limit check on a worker thread, which reports through mMetadataRetrieverHandler.
     */
    public void startInitialize(VEEngineListener listener, final ArrayList<String> filePaths, final VEEditData ved,
                                boolean isSnap, boolean isThemeDeleteMode) {
        if (mIsEncoding) {
            VLog.i("VEEngine", "mIsEncoding = " + mIsEncoding);
            return;
        }

        if (filePaths != null) {
            this.mActivityInterface = listener;
            mFilePaths = filePaths;
            mTitle = ved.getStyleInfo().getTitle();
            mSignature = ved.getStyleInfo().getSignature();
            mBGMPath = ved.getBgmInfo().getBgmPath();
            mBGMType = ved.getBgmInfo().getBgmType();
            mThemeID = ved.getStyleInfo().getTheme_id();
            mThemeAssetID = ved.getStyleInfo().getAssetID();
            mBGMID = ved.getBgmInfo().getBgmType();
            mBGMStartTime = ved.getBgmInfo().getBgmStartTime();
            mBGMEndTime = ved.getBgmInfo().getBgmEndTime();
            mRecordedVolume = ved.getBgmInfo().getRecordedVolume();
            mBGMVolume = ved.getBgmInfo().getBgmVolume();
            mTextEffectID = ved.getTextEffectInfo().getTextEffectID();
            mTextEffectName = ved.getTextEffectInfo().getTextEffectName();
            mTextEffectType = ved.getTextEffectInfo().getTextEffectType();
            this.mIsSnap = isSnap;
            this.mEditData = ved;
            this.mIsThemeDeleteMode = isThemeDeleteMode;
            // The existing clip manager is kept if present. Only a missing one is replaced.
            if (mClipManager == null) {
                mClipManager = new VEClipManager();
            }

            // The worker runs the possibly slow isOverFullExportLimit check off the calling
            // thread. It marks itself load-done, then reads the abort flag once, so an abort set
            // mid-check still lets the check finish but changes which message is posted.
            mThreadForEngineMetadataRetriever = new VEThread(new Runnable() {
                @Override
                public void run() {
                    VLog.d("VEEngine", "limit checking thread start");
                    final ArrayList<String> paths = filePaths;
                    // Written on the worker thread and read by the Handler and the thumbnail
                    // methods once MSG_LIMIT_CHECK_DONE arrives.
                    mIsOverFullExportLimit = VEUtils.isOverFullExportLimit(paths, mContext);
                    // Set before the abort test, so isMetadataRetrieverThreadLoadDone reports true
                    // even when the run ends with MSG_ABORTED.
                    mThreadForEngineMetadataRetriever.setLoadDone(true);
                    if (mThreadForEngineMetadataRetriever.isAborted()) {
                        VLog.d("VEEngine", "aborted");
                        mMetadataRetrieverHandler.sendEmptyMessage(MSG_ABORTED);
                    } else {
                        mMetadataRetrieverHandler.sendEmptyMessage(MSG_LIMIT_CHECK_DONE);
                    }
                    VLog.d("VEEngine", "limit checking thread end");
                }
            });
            // If the main activity is already finishing, the thread is never started and no
            // initialization callback follows.
            if (!mActivityInterface.isMainActivityFinishing()) {
                mThreadForEngineMetadataRetriever.start();
            }
        } else {
            VLog.e("VEEngine", "uri is null");
        }

    }

    /**
     * Only raises the flag; the running limit check is not interrupted. It returns true only while
     * the thread is alive, so a call after the worker ended returns false and that run's message
     * is unchanged.
     */
    public boolean setMetadataRetrieverThreadAbort() {
        if (mThreadForEngineMetadataRetriever != null && mThreadForEngineMetadataRetriever.isAlive()) {
            VLog.d("VEEngine", "engine metadata thread working. Abort");
            mThreadForEngineMetadataRetriever.setAbort(true);
            return true;
        } else {
            VLog.d("VEEngine", "engine metadata thread not in progress");
            return false;
        }
    }

    /**
     * False when no worker was ever created, and also while one is still checking.
     */
    public boolean isMetadataRetrieverThreadLoadDone() {
        if (mThreadForEngineMetadataRetriever != null) {
            return mThreadForEngineMetadataRetriever.isLoadDone();
        }
        return false;
    }

    public boolean GetFinishInitializeState() {
        return mFinishInit;
    }

    public void SetFinishInitializeState(boolean mState) {
        mFinishInit = mState;
    }

    public LGVideoEditorEngineView getEngineView() {
        return mEngineView;
    }

    /**
     * Returns -1 as a "no project" marker rather than 0, so callers can tell an uninitialized
     * engine from an empty project.
     */
    public int getTotalClipCount() {
        if (mProject != null) {
            return mProject.getTotalClipCount();
        }
        return -1;
    }

    public int getTotalClipTime() {
        return mClipManager.getTotalClipTime();
    }

    public int getTotalClipOriginalTime() {
        return mClipManager.getTotalOriginalClipTime();
    }

    /**
     * True only when an engine exists and its ratio mode is 0 or 2. The mode is queried once per
     * comparison.
     */
    public boolean isRatioModeLand() {
        return (mEngine != null) && ((mEngine.getCurrentRatioMode() == 0)
            || (mEngine.getCurrentRatioMode() == 2));
    }

    public void setPlayingStateWhenSeek(Boolean b) {
        mIsPlayingWhenSeek = b;
    }

    public void removeBackupProject() {
        if (mProject != null) {
            mProject.removeBackupProject();
        }
    }

    public int getPreviewTime() {
        return mPreviewTime;
    }

    /**
     * Returns -1 when no project exists.
     */
    public int getDuration() {
        if (mProject != null) {
            return mProject.getTotalTime();
        }
        return -1;
    }

    /**
     * Reads mHighLightProject, which makeHighlight assigns. Calling this before makeHighlight has
     * created it dereferences a null field.
     */
    public int getHighlightDuration() {
        return mHighLightProject.getTotalTime();
    }

    /**
     * A false result from setThemeID falls back to the none theme ID and notifies the listener
     * about an expired theme. Crop mode is reapplied in both cases, since a theme change can
     * affect clip cropping.
     */
    public void setTheme(String assetID) {
        if (mProject != null) {
            VLog.d("VEEngine", "assetID : " + assetID);
            boolean result = mProject.setThemeID(assetID, mEngine);
            if (result) {
                mThemeAssetID = assetID;
            } else {
                mThemeAssetID = "com.lge.theme.none";
                if (mActivityInterface != null) {
                    mActivityInterface.onSetExpiredTheme();
                }
            }
            setClipCropMode();
        }
    }

    public void setBackupProject() {
        if (mProject != null) {
            mProject.setBackupProject();
        }
    }

    public void saveCurrentProjectForSetThemeAsync() {
        if (mProject != null) {
            mProject.saveCurrentProjectForSetThemeAsync();
        }
    }

    /**
     * Completion work runs in the runnable handed to setThemeIDAsync. It reapplies crop mode,
     * stores assetID and then runs the caller's runnable, so mThemeAssetID changes only when the
     * async theme apply completes.
     */
    public void setThemeAsync(final String assetID, final Runnable runnable) {
        if (mProject != null) {
            VLog.d("VEEngine", "assetID : " + assetID);
            if (mActivityInterface != null) {
                mActivityInterface.onSetThemeAsyncStarted();
            }
            boolean result = mProject.setThemeIDAsync(assetID, mEngine, new Runnable() {
                @Override
                public void run() {
                    setClipCropMode();
                    mThemeAssetID = assetID;
                    runnable.run();
                }
            });
            // An immediate false result switches to the none theme and notifies the listener. In
            // this path crop mode is reapplied only when a listener is set, and the caller's
            // runnable is not run by this method.
            if (!result) {
                mThemeAssetID = "com.lge.theme.none";
                if (mActivityInterface != null) {
                    mActivityInterface.onSetExpiredTheme();
                    setClipCropMode();
                }
            }
        }
    }

    public void cancelThemeAsync(boolean isSetThemeDone) {
        if (mProject != null) {
            mProject.cancelThemeSetAsync(isSetThemeDone, mEngine);
        }
    }

    /**
     * Clears both the project overlay and the cached title and signature strings, so a later
     * re-initialization does not bring the text back.
     */
    public void clearOverlayText() {
        if (mProject != null) {
            VLog.d("VEEngine", "clearOverlayText");
            mProject.clearOverlayText();
            mTitle = "";
            mSignature = "";
        }
    }

    /**
     * Clears the encoding flag first so that videoRelease's "not encoding" guard passes, even
     * while an encode is running.
     */
    public void videoForceRelease() {
        mIsEncoding = false;
        videoRelease();
    }

    /**
     * Teardown in two steps. Before initialization has finished the clips are dropped. The project
     * and engine are released only when initialized and not encoding, so a release requested
     * mid-save leaves the engine running.
     */
    public void videoRelease() {
        if (!mFinishInit) {
            if (mClipManager != null) {
                mClipManager.clearAll();
            }
        }

        VLog.d("VEEngine", "mIsEncoding : " + mIsEncoding + " mIsInit : " + mIsInit);
        if (!mIsEncoding && mIsInit) {
            mIsInit = false;
            // The static-looking flag and created time are reset together with mIsInit;
            // isUsingEngineOnOtherApp compares these two flags.
            sIsInit = false;
            sEngineCreatedTime = 0;
            if (mProject != null) {
                mProject.clearAllClips();
                mProject = null;
            }
            // Pending thumbnail extraction in both bundles is cancelled before mEngine.release(),
            // and the seeking flag is reset with the engine reference.
            if (mEngine != null) {
                if (mThumbnailsManagerBundle != null) {
                    mThumbnailsManagerBundle.cancelThumbnailsLoading();
                }
                if (mTempThumbnailsManagerBundleForAddContent != null) {
                    mTempThumbnailsManagerBundleForAddContent.cancelThumbnailsLoading();
                }
                mEngine.release();
                mEngine = null;
                mIsSeeking = false;
            }
        }
    }

    /**
     * Builds a one-clip project from the first input path, installs it on the engine and runs the
     * summarizer's fast mode to write a highlight to filePath. Encoding and wake-lock state are
     * set first and undone on each early exit shown.
     */
    public void makeHighlight(String filePath, int clipTimeType) {
        VLog.i("VEEngine");
        if (mEngine != null) {
            // Maps clipTimeType to the length passed to processFast: 4 gives 30, 5 gives 60, and
            // any other value keeps 15.
            int clipTime = 15;
            switch (clipTimeType) {
                case 4:
                    clipTime = 30;
                    break;
                case 5:
                    clipTime = 60;
                    break;
            }
            VEWakeLockUtil.acquireWakeLock(mContext.getApplicationContext());
            mIsEncoding = true;
            mHighLightProject = new LGVideoEditorProject(mContext);
            // The engine's project becomes the highlight project, replacing what mProject points
            // to on the engine side. mProject itself is not reassigned.
            LGVideoEditorClip clip = LGVideoEditorClip.getSupportedClip(mFilePaths.get(0).toString());
            if (clip != null) {
                mHighLightProject.addClip(clip);
                mEngine.setProject(mHighLightProject);
                mEngine.updateProject();

                mVideoSummarizer = new VideoSummarizer(mContext, mEngine);
                mVideoSummarizer.setListener(mLGVSListenerInterface);

                // The free storage size at the target path becomes the size argument for
                // processFast. An IllegalArgumentException aborts the highlight and releases the
                // wake lock and encoding flag.
                long fileSize;
                try {
                    fileSize = VEUtils.getFreeSizeInStorage(mContext, filePath);
                } catch (IllegalArgumentException e) {
                    VLog.e("VEEngine", e.getMessage());
                    VEWakeLockUtil.releaseWakeLock();
                    mIsEncoding = false;
                    return;
                }

                Rect saveResolution = getClipSizeFromProject(mHighLightProject, 0);
                saveResolution = getSaveFileResolution(saveResolution);
                int bitrate = getFirstClipBitrate();
                // A negative bitrate from the first clip is treated as unknown and replaced with
                // the fixed fallback 6291456.
                if (bitrate < 0) {
                    bitrate = 6291456;
                }
                mVideoSummarizer.processFast(clip, 1280,
                        720, clipTime, filePath,
                        saveResolution.width(), saveResolution.height(), bitrate, fileSize);
            } else {
                VLog.e("VEEngine", "clip is null");
                VEWakeLockUtil.releaseWakeLock();
                mIsEncoding = false;
            }
        }
    }

    /**
     * The wake lock is released in every case. The encoding flag is cleared and processing stopped
     * only when a summarizer was created.
     */
    public void stopMakingHighlight() {
        VLog.i("VEEngine");
        VEWakeLockUtil.releaseWakeLock();
        if (mVideoSummarizer != null) {
            mIsEncoding = false;
            mVideoSummarizer.setProcess(false);
        }
    }

    /**
     * Saves the current project for another client. type 1 is a slow-motion save with a filtered
     * resolution, 2 the HDR path and 3 the make-video path. Any other type computes size,
     * resolution and bitrate but saves nothing.
     */
    public void externalSave(String savePath, int type, int clientType) {

        VLog.d("VEEngine", "filePath:" + savePath + " type : " + type + " client : " + clientType);

        long fileSize;
        try {
            fileSize = VEUtils.getFreeSizeInStorage(mContext.getApplicationContext(), savePath);
        } catch (IllegalArgumentException e) {
            VLog.e("VEEngine", e.getMessage());
            return;
        }

        LGVideoEditorProjectInterface project = mEngine.getProject();
        Rect saveResolution = getClipSizeFromProject(project, 0);
        int bitrate = getFirstClipBitrate();
        int orientation = getFirstClipOrientation();

        saveResolution = getSaveFileResolution(saveResolution);

        // Speed-edited clips cap the bitrate by the first clip's pixel count. For example 1280x720
        // = 921600 < 1920*1080 caps it at 12582912; a larger first clip caps it at 17825792.
        if (mEditData.getTrimBarInfo().getIsClipSpeedEdited()) {
            if (mEditData.getClipInfo().getFirstClipWidth()
                    * mEditData.getClipInfo().getFirstClipHeight() < 1920 * 1080) {
                bitrate = Math.min(bitrate, 12582912);
            } else {
                bitrate = Math.min(bitrate, 17825792);
            }
        }

        // Runs after the cap because Math.min keeps a negative bitrate. For example, -1 stays -1
        // through the cap and only here becomes 6291456.
        if (bitrate < 0) {
            bitrate = 6291456;
        }
        VLog.d("VEEngine", "Save bitrate:" + bitrate);

        switch (type) {
            case 1:
                // Slow-motion saves pass the filtered resolution for both the source and the
                // output size pairs.
                Rect SlomoSaveResolution = VEUtils.filterSlomoSaveResolutionLimit(saveResolution, mContext);
                mEngine.save(savePath, SlomoSaveResolution.width(), SlomoSaveResolution.height(), SlomoSaveResolution.width(),
                        SlomoSaveResolution.height(), bitrate, fileSize, orientation);
                break;
            case 2:
                mEngine.save_hdr(savePath, saveResolution.width(), saveResolution.height(), bitrate, fileSize, true, orientation);
                break;
            case 3:

                // The unfiltered size is captured before saveResolution is reassigned, so
                // saveForMakeVideo receives both the source size and the adjusted output size.
                int targetWidth = saveResolution.width();
                int targetHeight = saveResolution.height();

                // clientType 0 marks the camera client. It selects the smaller fixed bitrate
                // 6291456, the camera variant of the image resolution filter and recording type
                // "LGTS"; other clients get 18874368 and "LGTH".
                boolean isClientCamera = (clientType == 0)? true : false;
                VLog.d("VEEngine", "isClientCamera : " + isClientCamera);

                int tripleBitrate = 6291456;
                if (!isClientCamera) {
                    tripleBitrate = 18874368;
                }
                saveResolution = getSaveFileResolutionForImages(saveResolution, isClientCamera);

                if (isClientCamera == true) {
                    VLog.d("VEEngine", "LGTS");
                    mEngine.setRecordingType("LGTS");
                } else {
                    VLog.d("VEEngine", "LGTH");
                    mEngine.setRecordingType("LGTH");
                }

                // The make-video mode from the edit data is passed through. This path uses
                // tripleBitrate and ignores the bitrate computed above.
                mEngine.saveForMakeVideo(savePath, targetWidth, targetHeight, saveResolution.width(),
                        saveResolution.height(), tripleBitrate, fileSize, mEditData.getMakeVideoInfo().getMakeVideoMode(), orientation);
                break;
        }
    }

    /**
     * Starts encoding the edited project. Image-built videos are encoded immediately. Slow-motion
     * and regular videos register a one-shot listener on mThumbnailsManager and encode only when
     * it reports ready to save; with no thumbnails manager no encode is started.
     */
    public void save(String savePath, final boolean isNeedOriginalResolution) {
        if (mEngine != null) {
            // Bitrate mode "2" and the wake lock are set before any branch, and mIsEncoding is
            // raised so release and re-initialization are blocked while the encode is pending.
            mEngine.setBitrateMode("2");
            VLog.d("VEEngine", "filePath:" + savePath + ", keepOriginalResolution:" + isNeedOriginalResolution);
            VEWakeLockUtil.acquireWakeLock(mContext);
            mIsEncoding = true;

            if (mEditData.getMakeVideoInfo().getIsMakeVideoFromImage()) {
                // In overflow make-video mode under the create-movie function, the project is
                // first switched to use every clip, unless that was already done.
                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW
                        && (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE && !mIsUseAllClipForMakeVideo)) {
                    useAllClipForMakeVideo(true);
                }
                long fileSize;
                try {
                    fileSize = VEUtils.getFreeSizeInStorage(mContext, savePath);
                } catch (IllegalArgumentException e) {
                    VLog.e("VEEngine", e.getMessage());
                    return;
                }

                // The first clip's size is read before the image resolution filter, so the encoder
                // gets both the source and the output dimensions.
                Rect resolution;
                resolution = getClipSizeFromProject(mEngine.getProject(), 0);
                int targetWidth = resolution.width();
                int targetHeight = resolution.height();

                resolution = getSaveFileResolutionForImages(resolution);

                // The bitrate depends only on the output pixel count. For example 1920x1080 =
                // 2073600 reaches the threshold and gets 17825792, while 1280x720 gets 12582912.
                int bitrate;
                int displaySize = resolution.width() * resolution.height();
                if (displaySize >= 2073600) {
                    bitrate = 17825792;
                } else {
                    bitrate = 12582912;
                }

                int orientation = getFirstClipOrientation();
                mEngine.saveForMakeVideo(savePath, targetWidth, targetHeight, resolution.width(),
                        resolution.height(), bitrate, fileSize, mEditData.getMakeVideoInfo().getMakeVideoMode(), orientation);
            } else if (mEditData.getClipInfo().getIsSlowMotionVideo()) {
                if (mThumbnailsManager != null) {
                    mThumbnailsManager.setReadyToSaveListener(new VEThumbnailsManager.onReadyToSaveListener() {
                        @Override
                        public void onReadyToSave() {
                            VLog.d("VEEngine", "Ready to save");
                            // The listener unregisters itself before encoding, so a later ready
                            // signal on the same manager cannot start a second save.
                            mThumbnailsManager.setReadyToSaveListener(null);

                            long fileSize;
                            try {
                                fileSize = VEUtils.getFreeSizeInStorage(mContext, savePath);
                            } catch (IllegalArgumentException e) {
                                VLog.e("VEEngine", e.getMessage());
                                return;
                            }

                            Rect clipSize = getClipSizeFromProject(mEngine.getProject(), 0);

                            // The output size is the first clip's size passed through the
                            // slow-motion resolution limit. The unfiltered clip size is still sent
                            // as the source size.
                            Rect saveResolution = VEUtils.filterSlomoSaveResolutionLimit(clipSize, mContext);

                            int bitrate;
                            int displaySize = saveResolution.width() * saveResolution.height();
                            if (displaySize < 2073600) {
                                bitrate = Math.min(6291456, 12582912);
                            } else {
                                bitrate = Math.min(6291456, 17825792);
                            }

                            int orientation = getFirstClipOrientation();
                            mEngine.save(savePath, clipSize.width(), clipSize.height(), saveResolution.width(),
                                    saveResolution.height(), bitrate, fileSize, orientation);
                        }
                    });
                }
            } else {
                if (mThumbnailsManager != null) {
                    // Regular-video path. The clip size, first-clip bitrate and trim-bar
                    // resolution choice are read only when the manager is ready, so edits made in
                    // between are included.
                    mThumbnailsManager.setReadyToSaveListener(new VEThumbnailsManager.onReadyToSaveListener() {
                        @Override
                        public void onReadyToSave() {
                            VLog.d("VEEngine", "Ready to save");
                            mThumbnailsManager.setReadyToSaveListener(null);

                            long fileSize;
                            try {
                                fileSize = VEUtils.getFreeSizeInStorage(mContext, savePath);
                            } catch (IllegalArgumentException e) {
                                VLog.e("VEEngine", e.getMessage());
                                return;
                            }

                            Rect saveResolution = getClipSizeFromProject(mEngine.getProject(), 0);
                            int bitrate = getFirstClipBitrate();
                            int selectedRes = mEditData.getTrimBarInfo().getSelectedResolution();

                            int orientation = getFirstClipOrientation();

                            // Original resolution, or a selected resolution of 0, uses the
                            // computed resolution with the same speed-edit cap and
                            // negative-bitrate fallback as externalSave. Otherwise the width,
                            // height and bitrate the user picked in the trim bar are used.
                            if (isNeedOriginalResolution || selectedRes == 0) {

                                saveResolution = getSaveFileResolution(saveResolution);

                                if (mEditData.getTrimBarInfo().getIsClipSpeedEdited()) {
                                    if (mEditData.getClipInfo().getFirstClipWidth()
                                            * mEditData.getClipInfo().getFirstClipHeight() < 1920 * 1080) {
                                        bitrate = Math.min(bitrate, 12582912);
                                    } else {
                                        bitrate = Math.min(bitrate, 17825792);
                                    }
                                }

                                if (bitrate < 0) {
                                    bitrate = 6291456;
                                }

                                // Triple-shot clips override both the resolution and the bitrate
                                // after the fallback, so the fixed 18874368 wins over any capped
                                // value.
                                if (mEditData.getClipInfo().isTripleShotMode()) {
                                    VLog.d("VEEngine", "set bitrate for TripleShot");
                                    saveResolution = getSaveFileResolutionForImages(saveResolution);
                                    bitrate = 18874368;
                                }
                                VLog.d("VEEngine", "Savebitrate:" + bitrate);

                                mEngine.save(savePath, saveResolution.width(), saveResolution.height(), bitrate,
                                        fileSize, false, orientation);
                            } else {
                                mEngine.save(savePath, saveResolution.width(), saveResolution.height(),
                                        mEditData.getTrimBarInfo().getSelectedResolutionWidth(),
                                        mEditData.getTrimBarInfo().getSelectedResolutionHeight(),
                                        mEditData.getTrimBarInfo().getSelectedResolutionBitrate(),
                                        fileSize, orientation);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The pending ready-to-save listener is removed first, so a save deferred in save() cannot
     * start after the stop. The state becomes STOP and the wake lock is released; mIsEncoding is
     * left unchanged here.
     */
    public void stopEncoding() {
        VLog.i("VEEngine", "VEEngine.stopAsync");
        if (mEngine != null) {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.setReadyToSaveListener(null);
            }
            mEngine.stopAsync();
            mState = PLAY_STATE.STOP;
            VEWakeLockUtil.releaseWakeLock();
        }
    }

    /**
     * Applies the trim bar to the project. A trim position of -1 means "not set": a start becomes
     * 0, and an end becomes the clip or total duration. The trimmed clips replace the project's
     * clips before updateProject runs.
     */
    public void videoTrim(VEEditData ved) {
        if (mEngine != null && mProject != null) {
            int start = ved.getTrimBarInfo().getTrimStartPos();
            int end = ved.getTrimBarInfo().getTrimEndPos();

            // Overflow mode trims only the selected clip. Positions are relative to its current
            // start. For example, startTime 2000 with trim 500..3000 gives source times
            // 2500..5000, and the project is reduced to that single clip.
            if (ved.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                int makeVideoIndex = ved.getMakeVideoInfo().getSelectedIndex();
                int _start = (start == -1) ?
                        0 : start;
                int _end = (end == -1) ?
                        mClipManager.getClipData(makeVideoIndex).getDuration() : end;
                int newStartTime = _start + mClipManager.getClipData(makeVideoIndex).getStartTime();
                int newEndTime = _end + mClipManager.getClipData(makeVideoIndex).getStartTime();

                VEClipData tempData = mClipManager.getClipData(makeVideoIndex);
                tempData.setStartTime(newStartTime);
                tempData.setEndTime(newEndTime);

                mProject.clearAllClips();
                mProject.addClip(tempData.getNativeClip());
                tempData.setTrim(-1, -1);
            } else {
                if (start == -1) {
                    start = 0;
                }

                if (end == -1) {
                    end = mClipManager.getTotalClipTime();
                }

                // The positions are in project time across all clips. They are mapped to the clips
                // containing them, and every clip from the start one to the end one is kept, so
                // resultTotalClip counts both ends.
                int trimStartClipIndex = mClipManager.getClipIndexByTime(start);
                int trimEndClipIndex = mClipManager.getClipIndexByTime(end);
                int resultTotalClip = trimEndClipIndex - trimStartClipIndex + 1;

                VLog.d("VEEngine", "trimStartClipIndex:" + trimStartClipIndex);
                VLog.d("VEEngine", "trimEndClipIndex:" + trimEndClipIndex);
                VLog.d("VEEngine", "resultTotalClip:" + resultTotalClip);

                // Converts project time to source time within a clip. For example, with clip
                // durations 4000 and 6000, both starting at 0, a trim of 3000..7000 that maps to
                // clips 0 and 1 gives a start of 3000 - 0 + 0 = 3000 in clip 0 and an end of 7000
                // - 4000 + 0 = 3000 in clip 1.
                int time = mClipManager.getTotalClipTimeBeforSpecificIndex(trimStartClipIndex);
                final int newStartTime = start - time + mClipManager.getClipData(trimStartClipIndex).getStartTime();
                time = mClipManager.getTotalClipTimeBeforSpecificIndex(trimEndClipIndex);
                final int newEndTime = end - time + mClipManager.getClipData(trimEndClipIndex).getStartTime();

                // Only the first element gets a new start and only the last a new end. A
                // single-clip result gets both on the same element.
                VEClipData[] resultArr = new VEClipData[resultTotalClip];

                for (int i = 0; i < resultArr.length; i++) {
                    resultArr[i] = mClipManager.getClipData(i + trimStartClipIndex);
                    if (i == 0) {
                        resultArr[i].setStartTime(newStartTime);
                    }
                    if (i == resultArr.length - 1) {
                        resultArr[i].setEndTime(newEndTime);
                    }
                }

                // Removal goes from the last index down, so removing a clip does not shift the
                // indices still to be visited.
                for (int i = mProject.getTotalClipCount() - 1; i >= 0; i--) {
                    mProject.removeClip(mProject.getClip(i));
                }
                for (int i = mClipManager.getClipCount() - 1; i >= 0; i--) {
                    mClipManager.removeTrimedClip(i);
                }

                VLog.d("VEEngine", "resultArr.length:" + resultArr.length);
                // Each kept clip is added to both the project and the manager in order. Its trim
                // markers are reset to -1 after the new start and end times have been set.
                for (int i = 0; i < resultArr.length; i++) {
                    mProject.addClip(resultArr[i].getNativeClip());
                    mClipManager.addTrimedClip(resultArr[i]);
                    resultArr[i].setTrim(-1, -1);
                }

                mClipManager.backupClipData(resultArr);
            }

            mEngine.updateProject();
        }
    }

    /**
     * Prepares the first clip for an external slow-motion save. If slow-motion metadata loads, the
     * user's slow-motion speed sections are applied. Otherwise a full-length copy is played at a
     * fixed speed picked by frame rate. Either way the listener is then told the clip is ready.
     */
    public void setSpeedForSlomoSave() {
        if (mEngine != null && mProject != null) {
            boolean loadMetadataSlowmo = loadMetaDataForSlowmo();
            if (loadMetadataSlowmo) {
                VLog.d("VEEngine", "scmb file for external");
                setSlomoSpeedArea(mEditData);
            } else {
                mProject.clearAllClips();

                ArrayList<VEClipData> clipDataList = new ArrayList<VEClipData>();
                VEClipData originalData = mClipManager.getClipData(0);
                int duration = originalData.getNativeClip().getTotalTime();
                VLog.d("VEEngine", "clip total time :" + duration);
                VEClipData tempData = originalData.cloneData();
                tempData.setStartTime(0);
                tempData.setEndTime(duration);
                // A first-clip frame rate above 132 uses speed value 12; any lower rate uses 25.
                if (mClipManager.getClipData(0).getFps() > 132.0f) {
                    VLog.d("VEEngine", "240 fps : " + mClipManager.getClipData(0).getFps());
                    tempData.setOnlySpeedValue(12);
                } else {
                    VLog.d("VEEngine", "120 fps : " + mClipManager.getClipData(0).getFps());
                    tempData.setOnlySpeedValue(25);
                }
                clipDataList.add(tempData);

                // The clone is recorded as the backup before it is added to the project, as in the
                // other rebuild methods. Effects are then reset to "None" on every project clip.
                mClipManager.backupClipData(clipDataList);

                for (int i = 0; i < clipDataList.size(); i++) {
                    VLog.d("VEEngine", "add clip : " + clipDataList.get(i).getNativeClip());
                    mProject.addClip(clipDataList.get(i).getNativeClip());
                }
                for (VEClipData data : clipDataList) {
                    data.setTrim(-1, -1);
                    data.setSpeed(-1);
                }

                for (int i = 0; i < mProject.getTotalClipCount(); i++) {
                    mProject.getClip(i).setEffect("None");
                }

                mEngine.updateProject();
            }

            mActivityInterface.onSetClipForExternalSave();
        }
    }

    /**
     * Replaces the project with one full-length clone of the first clip, from 0 to its native
     * total time, at its existing speed with the effect cleared. The listener is then notified.
     */
    public void setHDRSave() {
        if (mEngine != null && mProject != null) {
            mProject.clearAllClips();

            ArrayList<VEClipData> clipDataList = new ArrayList<VEClipData>();
            VEClipData originalData = mClipManager.getClipData(0);
            int duration = originalData.getNativeClip().getTotalTime();
            VLog.d("VEEngine", "clip total time :" + duration);
            VEClipData tempData = originalData.cloneData();
            tempData.setStartTime(0);
            tempData.setEndTime(duration);
            clipDataList.add(tempData);

            mClipManager.backupClipData(clipDataList);

            mProject.addClip(clipDataList.get(0).getNativeClip());
            mProject.getClip(0).setEffect("None");
            mEngine.updateProject();
            mActivityInterface.onSetClipForExternalSave();

        }
    }

    /**
     * Leaves the project as it is and only signals that the clip is ready for the external save.
     */
    public void setTripleSave() {
        if (mEngine != null && mProject != null) {
            mActivityInterface.onSetClipForExternalSave();
        }
    }

    /**
     * Splits the first clip into segments for up to two speed ranges from the speed bar. Unmarked
     * parts play at 100, and a speed of -1 also counts as 100. Positions are clip-relative and
     * shifted by the clip's start time.
     */
    public void setSpeedArea(VEEditData ved) {
        if (mEngine != null && mProject != null) {

            int firstStartPos = ved.getSpeedBarInfo().getSpeed1StartPos();
            int firstEndPos = ved.getSpeedBarInfo().getSpeed1EndPos();
            int firstSpeedValue = ved.getSpeedBarInfo().getSpeed1();
            if (firstSpeedValue == -1) {
                firstSpeedValue = 100;
            }

            int secondStartPos = ved.getSpeedBarInfo().getSpeed2StartPos();
            int secondEndPos = ved.getSpeedBarInfo().getSpeed2EndPos();
            int secondSpeedValue = ved.getSpeedBarInfo().getSpeed2();
            if (secondSpeedValue == -1) {
                secondSpeedValue = 100;
            }

            mProject.clearAllClips();

            ArrayList<VEClipData> clipDataList = new ArrayList<VEClipData>();
            VEClipData originalData = mClipManager.getClipData(0);
            // The clamps run from the last boundary backwards, enforcing 0 <= firstStart <=
            // firstEnd <= secondStart <= secondEnd <= duration. For example, duration 10000 with
            // ranges 2000..5000 and 4000..12000 becomes 2000..5000 and 5000..10000.
            secondEndPos = Math.min(Math.max(secondEndPos, secondStartPos), originalData.getDuration());
            secondStartPos = Math.min(Math.max(secondStartPos, firstEndPos), secondEndPos);
            firstEndPos = Math.min(Math.max(firstEndPos, firstStartPos), secondStartPos);
            firstStartPos = Math.min(Math.max(firstStartPos, 0), firstEndPos);
            // offset turns clip-relative positions into source times, so a clip already trimmed to
            // start at 3000 maps position 2000 to 5000.
            int offset = originalData.getStartTime();

            if (originalData != null) {
                // With the first range active the layout is normal, first speed, normal gap,
                // second speed, normal tail. Segments of zero length are dropped. In the example
                // above the 5000..5000 gap is skipped, leaving [..2000]@100, [2000..5000]@first
                // speed and [5000..10000]@second speed.
                if (firstSpeedValue != 100 && firstStartPos != firstEndPos) {
                    VEClipData tempData1 = originalData.cloneData();
                    int tempEndTime1 = firstStartPos + offset;
                    tempData1.setEndTime(tempEndTime1);
                    tempData1.setOnlySpeedValue(100);
                    if (tempData1.getDuration() > 0) {
                        clipDataList.add(tempData1);
                    }

                    VEClipData tempData2 = originalData.cloneData();
                    tempData2.setStartTime(tempEndTime1);
                    int tempEndTime2 = firstEndPos + offset;
                    tempData2.setEndTime(tempEndTime2);
                    tempData2.setOnlySpeedValue(firstSpeedValue);
                    if (tempData2.getDuration() > 0) {
                        clipDataList.add(tempData2);
                    }

                    // Segments built without setEndTime keep the clone's original end, so the
                    // final normal piece runs to the end of the clip.
                    if (secondSpeedValue != 100 && secondStartPos != secondEndPos) {
                        VEClipData tempData3 = originalData.cloneData();
                        tempData3.setStartTime(tempEndTime2);
                        int tempEndTime3 = secondStartPos + offset;
                        tempData3.setEndTime(tempEndTime3);
                        tempData3.setOnlySpeedValue(100);
                        if (tempData3.getDuration() > 0) {
                            clipDataList.add(tempData3);
                        }

                        VEClipData tempData4 = originalData.cloneData();
                        tempData4.setStartTime(tempEndTime3);
                        int tempEndTime4 = secondEndPos + offset;
                        tempData4.setEndTime(tempEndTime4);
                        tempData4.setOnlySpeedValue(secondSpeedValue);
                        if (tempData4.getDuration() > 0) {
                            clipDataList.add(tempData4);
                        }

                        VEClipData tempData5 = originalData.cloneData();
                        tempData5.setStartTime(tempEndTime4);
                        tempData5.setOnlySpeedValue(100);
                        if (tempData5.getDuration() > 0) {
                            clipDataList.add(tempData5);
                        }
                    } else {
                        VEClipData tempData3 = originalData.cloneData();
                        tempData3.setStartTime(tempEndTime2);
                        tempData3.setOnlySpeedValue(100);
                        if (tempData3.getDuration() > 0) {
                            clipDataList.add(tempData3);
                        }
                    }
                } else if (secondSpeedValue != 100 && secondStartPos != secondEndPos) {
                    // Only the second range is active: normal head, second-range speed, then
                    // normal tail.
                    VEClipData tempData1 = originalData.cloneData();
                    int tempEndTime1 = secondStartPos + offset;
                    tempData1.setEndTime(tempEndTime1);
                    tempData1.setOnlySpeedValue(100);
                    if (tempData1.getDuration() > 0) {
                        clipDataList.add(tempData1);
                    }

                    VEClipData tempData2 = originalData.cloneData();
                    tempData2.setStartTime(tempEndTime1);
                    int tempEndTime2 = secondEndPos + offset;
                    tempData2.setEndTime(tempEndTime2);
                    tempData2.setOnlySpeedValue(secondSpeedValue);
                    if (tempData2.getDuration() > 0) {
                        clipDataList.add(tempData2);
                    }

                    VEClipData tempData3 = originalData.cloneData();
                    tempData3.setStartTime(tempEndTime2);
                    tempData3.setOnlySpeedValue(100);
                    if (tempData3.getDuration() > 0) {
                        clipDataList.add(tempData3);
                    }
                } else {
                    // Neither range changes speed or has length, so the original clip is used
                    // unchanged as the only segment.
                    VEClipData tempData1 = originalData.cloneData();
                    clipDataList.add(tempData1);
                }
            }

            mClipManager.backupClipData(clipDataList);

            for (int i = 0; i < clipDataList.size(); i++) {
                mProject.addClip(clipDataList.get(i).getNativeClip());
            }

            // short pause before the cine effect is applied
            if (mEditData.getCineEffectInfo().isCineEdited()) {
                // The cine effect id and strength are applied after the segments are added to the
                // project, and before the trim and speed markers are reset.
                try {
                    Thread.sleep(150);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mEngine.setCineEffect(mEditData.getCineEffectInfo().getmCineEffectId(), mEditData.getClipInfo().getIsCineVideo());
                int strength = mEditData.getCineEffectInfo().getStrength();
                // The edit data holds the strength on a smaller scale; it is multiplied by 1000
                // here, so 5 becomes 5000.
                mEngine.setCineEffectStrength(strength * 1000);
            }

            // Trim and speed markers are reset to -1 after the clips are in the project. The new
            // start, end and speed values stay set on each segment.
            for (VEClipData data : clipDataList) {
                data.setTrim(-1, -1);
                data.setSpeed(-1);
            }

            for (int i = 0; i < mProject.getTotalClipCount(); i++) {
                mProject.getClip(i).setEffect("None");
            }
            // Crop mode and the optional filter are applied before updateProject, so a single
            // update picks up the segments, effects and filter together.
            setClipCropMode();
            if (mEditData.getFilterInfo().isFilterEdited()) {
                mEngine.setFilter(mEditData.getFilterInfo().getFilterId());
            }
            mEngine.updateProject();
        }
    }

    /**
     * Like setSpeedArea, but for up to five slow-motion sections, where -1 marks an absent
     * boundary. Sections are expected in ascending order, because only clamping to the duration is
     * done, not reordering. No default speed is substituted here.
     */
    public void setSlomoSpeedArea(VEEditData ved) {
        if (mEngine != null && mProject != null) {

            int firstStartPos = ved.getSlomoSpeedBarInfo().getSpeed1StartPos();
            int firstEndPos = ved.getSlomoSpeedBarInfo().getSpeed1EndPos();
            int firstSpeedValue = ved.getSlomoSpeedBarInfo().getSpeed1();

            int secondStartPos = ved.getSlomoSpeedBarInfo().getSpeed2StartPos();
            int secondEndPos = ved.getSlomoSpeedBarInfo().getSpeed2EndPos();
            int secondSpeedValue = ved.getSlomoSpeedBarInfo().getSpeed2();

            int thirdStartPos = ved.getSlomoSpeedBarInfo().getSpeed3StartPos();
            int thirdEndPos = ved.getSlomoSpeedBarInfo().getSpeed3EndPos();
            int thirdSpeedValue = ved.getSlomoSpeedBarInfo().getSpeed3();

            int fourthStartPos = ved.getSlomoSpeedBarInfo().getSpeed4StartPos();
            int fourthEndPos = ved.getSlomoSpeedBarInfo().getSpeed4EndPos();
            int fourthSpeedValue = ved.getSlomoSpeedBarInfo().getSpeed4();

            int fifthStartPos = ved.getSlomoSpeedBarInfo().getSpeed5StartPos();
            int fifthEndPos = ved.getSlomoSpeedBarInfo().getSpeed5EndPos();
            int fifthSpeedValue = ved.getSlomoSpeedBarInfo().getSpeed5();

            mProject.clearAllClips();

            ArrayList<VEClipData> clipDataList = new ArrayList<VEClipData>();
            VEClipData originalData = mClipManager.getClipData(0);
            VLog.d("VEEngine", "originalData.getDuration() : " + originalData.getDuration());
            VLog.d("VEEngine", "fifthStartPos : " + fifthStartPos + "fourthStartPos : " + fourthStartPos + "thirdStartPos : " + thirdStartPos + "secondStartPos : " + secondStartPos + "firstStartPos : " + firstStartPos);
            VLog.d("VEEngine", "fifthEndPos : " + fifthEndPos + "fourthEndPos : " + fourthEndPos + "thirdEndPos : " + thirdEndPos + "secondEndPos : " + secondEndPos + "firstEndPos : " + firstEndPos);

            // Each boundary except -1 is clamped to the clip duration, so the -1 "absent" marker
            // survives for the gap tests below.
            if (fifthStartPos != -1) {
                fifthStartPos = Math.min(fifthStartPos, originalData.getDuration());
            }
            if (fourthStartPos != -1) {
                fourthStartPos = Math.min(fourthStartPos, originalData.getDuration());
            }
            if (thirdStartPos != -1) {
                thirdStartPos = Math.min(thirdStartPos, originalData.getDuration());
            }
            if (secondStartPos != -1) {
                secondStartPos = Math.min(secondStartPos, originalData.getDuration());
            }
            if (firstStartPos != -1) {
                firstStartPos = Math.min(firstStartPos, originalData.getDuration());
            }
            if (fifthEndPos != -1) {
                fifthEndPos = Math.min(fifthEndPos, originalData.getDuration());
            }
            if (fourthEndPos != -1) {
                fourthEndPos = Math.min(fourthEndPos, originalData.getDuration());
            }
            if (thirdEndPos != -1) {
                thirdEndPos = Math.min(thirdEndPos, originalData.getDuration());
            }
            if (secondEndPos != -1) {
                secondEndPos = Math.min(secondEndPos, originalData.getDuration());
            }
            if (firstEndPos != -1) {
                firstEndPos = Math.min(firstEndPos, originalData.getDuration());
            }

            // Gaps are found by subtracting boundaries. An absent next start (-1) makes the
            // difference negative, which falls through to the else-if branch that adds a normal
            // tail. For example, with only section 1000..2000, the tail runs from 2000 to the end;
            // the later tests see -1 - (-1) = 0 and add nothing.
            if (originalData != null) {
                int offset = originalData.getStartTime();

                // first speed section
                if (firstStartPos == -1) {
                    // there is no first speed section.
                    VEClipData tempData = originalData.cloneData();
                    // With no first section the whole clip is added as one piece and the other
                    // sections are ignored.
                    clipDataList.add(tempData);
                } else {
                    // there is first speed section.
                    if (firstStartPos > 0) {
                        // normal speed section between start of video and first speed section.
                        VEClipData tempData = originalData.cloneData();
                        int tempEndTime = firstStartPos + offset;
                        tempData.setEndTime(tempEndTime);
                        tempData.setOnlySpeedValue(100);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    }

                    // add first speed section.
                    if (firstEndPos - firstStartPos > 0) {
                        VEClipData tempData = originalData.cloneData();
                        int tempStartTime = firstStartPos + offset;
                        int tempEndTime = firstEndPos + offset;
                        tempData.setStartTime(tempStartTime);
                        tempData.setEndTime(tempEndTime);
                        tempData.setOnlySpeedValue(firstSpeedValue);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    }

                    // normal speed section between first and second speed sections.
                    if (secondStartPos - firstEndPos > 0) {
                        VEClipData tempData = originalData.cloneData();
                        int tempStartTime = firstEndPos + offset;
                        int tempEndTime = secondStartPos + offset;
                        tempData.setStartTime(tempStartTime);
                        tempData.setEndTime(tempEndTime);
                        tempData.setOnlySpeedValue(100);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    } else if (firstEndPos != -1 && secondStartPos == -1) {
                        // normal speed section up to the end of video.
                        VEClipData tempData = originalData.cloneData();
                        int tempStartTime = firstEndPos + offset;
                        tempData.setStartTime(tempStartTime);
                        tempData.setOnlySpeedValue(100);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    }

                    // add second speed section.
                    if (secondEndPos - secondStartPos > 0) {
                        VEClipData tempData = originalData.cloneData();
                        int tempStartTime = secondStartPos + offset;
                        int tempEndTime = secondEndPos + offset;
                        tempData.setStartTime(tempStartTime);
                        tempData.setEndTime(tempEndTime);
                        tempData.setOnlySpeedValue(secondSpeedValue);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    }

                    // normal speed section between second and third speed sections.
                    if (thirdStartPos - secondEndPos > 0) {
                        VEClipData tempData = originalData.cloneData();
                        int tempStartTime = secondEndPos + offset;
                        int tempEndTime = thirdStartPos + offset;
                        tempData.setStartTime(tempStartTime);
                        tempData.setEndTime(tempEndTime);
                        tempData.setOnlySpeedValue(100);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    } else if (secondEndPos != -1 && thirdStartPos == -1) {
                        // normal speed section up to the end of video.
                        VEClipData tempData = originalData.cloneData();
                        int tempStartTime = secondEndPos + offset;
                        tempData.setStartTime(tempStartTime);
                        tempData.setOnlySpeedValue(100);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    }

                    // add 3rd speed section.
                    if (thirdEndPos - thirdStartPos > 0) {
                        VEClipData tempData = originalData.cloneData();
                        int tempStartTime = thirdStartPos + offset;
                        int tempEndTime = thirdEndPos + offset;
                        tempData.setStartTime(tempStartTime);
                        tempData.setEndTime(tempEndTime);
                        tempData.setOnlySpeedValue(thirdSpeedValue);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    }

                    // Normal gap between the third and fourth sections, or a tail after the third
                    // when the fourth is absent.
                    if (fourthStartPos - thirdEndPos > 0) {
                        VEClipData tempData = originalData.cloneData();
                        int tempStartTime = thirdEndPos + offset;
                        int tempEndTime = fourthStartPos + offset;
                        tempData.setStartTime(tempStartTime);
                        tempData.setEndTime(tempEndTime);
                        tempData.setOnlySpeedValue(100);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    } else if (thirdEndPos != -1 && fourthStartPos == -1) {
                        // normal speed section up to the end of video.
                        VEClipData tempData = originalData.cloneData();
                        int tempStartTime = thirdEndPos + offset;
                        tempData.setStartTime(tempStartTime);
                        tempData.setOnlySpeedValue(100);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    }

                    if (fourthEndPos - fourthStartPos > 0) {
                        VEClipData tempData = originalData.cloneData();
                        int tempStartTime = fourthStartPos + offset;
                        int tempEndTime = fourthEndPos + offset;
                        tempData.setStartTime(tempStartTime);
                        tempData.setEndTime(tempEndTime);
                        tempData.setOnlySpeedValue(fourthSpeedValue);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    }

                    if (fifthStartPos - fourthEndPos > 0) {
                        VEClipData tempData = originalData.cloneData();
                        int tempStartTime = fourthEndPos + offset;
                        int tempEndTime = fifthStartPos + offset;
                        tempData.setStartTime(tempStartTime);
                        tempData.setEndTime(tempEndTime);
                        tempData.setOnlySpeedValue(100);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    } else if (fourthEndPos != -1 && fifthStartPos == -1) {
                        // normal speed section up to the end of video.
                        VEClipData tempData = originalData.cloneData();
                        int tempStartTime = fourthEndPos + offset;
                        tempData.setStartTime(tempStartTime);
                        tempData.setOnlySpeedValue(100);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    }

                    if (fifthEndPos - fifthStartPos > 0) {
                        VEClipData tempData = originalData.cloneData();
                        int tempStartTime = fifthStartPos + offset;
                        int tempEndTime = fifthEndPos + offset;
                        tempData.setStartTime(tempStartTime);
                        tempData.setEndTime(tempEndTime);
                        tempData.setOnlySpeedValue(fifthSpeedValue);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    }

                    // A present fifth section is followed by a normal tail to the clip's end. If
                    // that section already ends at the clip end, the tail has zero length and is
                    // dropped.
                    if (fifthEndPos > 0) {
                        // normal speed section between last speed section and end of video.
                        VEClipData tempData = originalData.cloneData();
                        int tempStartTime = fifthEndPos + offset;
                        tempData.setStartTime(tempStartTime);
                        tempData.setOnlySpeedValue(100);
                        if (tempData.getDuration() > 0) {
                            clipDataList.add(tempData);
                        }
                    }
                }
            }

            // If every piece was empty, one full-length clip at speed 100 starting at time 0 is
            // used, so the project is never left without clips unless that clip has no duration.
            if (clipDataList.size() == 0 && originalData != null) {
                VEClipData tempData = originalData.cloneData();
                tempData.setStartTime(0);
                tempData.setEndTime(tempData.getDuration());
                tempData.setOnlySpeedValue(100);
                if (tempData.getDuration() > 0) {
                    clipDataList.add(tempData);
                }
            }

            mClipManager.backupClipData(clipDataList);

            for (int i = 0; i < clipDataList.size(); i++) {
                mProject.addClip(clipDataList.get(i).getNativeClip());
            }

            for (VEClipData data : clipDataList) {
                data.setTrim(-1, -1);
                data.setSpeed(-1);
            }

            for (int i = 0; i < mProject.getTotalClipCount(); i++) {
                mProject.getClip(i).setEffect("None");
            }
            setClipCropMode();
            mEngine.updateProject();
        }
    }

    /**
     * Builds speed segments from a list of speed sections with clip-relative start, end and speed,
     * expected in ascending order. An empty list keeps the clip as it is. Otherwise the output is
     * an optional normal lead-in, then each section followed by a normal gap or tail.
     */
    public void setExtendedSpeedArea(VEEditData ved) {
        if (mEngine != null && mProject != null) {

            mProject.clearAllClips();

            ArrayList<VEClipData> clipDataList = new ArrayList<VEClipData>();
            VEClipData originalData = mClipManager.getClipData(0);

            if (originalData != null) {
                int offset = originalData.getStartTime();
                if (ved.getExtendedSpeedBarInfo().getSpeedInfo().size() == 0) {
                    VEClipData tempData = originalData.cloneData();
                    clipDataList.add(tempData);
                } else {
                    for (int i = 0; i < ved.getExtendedSpeedBarInfo().getSpeedInfo().size(); i++) {
                        // The normal lead-in is created only before the first section and only if
                        // that section starts after 0.
                        if (i == 0 && ved.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start > 0) {
                            // normal speed section between start of video and first speed section.
                            VEClipData tempData = originalData.cloneData();
                            int tempEndTime = ved.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start + offset;
                            tempData.setEndTime(tempEndTime);
                            tempData.setOnlySpeedValue(100);
                            if (tempData.getDuration() > 0) {
                                VLog.d("VEEngine", "tempData1 start time : " + tempData.getStartTime() + ", end time : " + tempData.getEndTime());
                                clipDataList.add(tempData);
                            }
                        }

                        // add this speed section.
                        if (ved.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - ved.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start > 0) {
                            VEClipData tempData = originalData.cloneData();
                            int tempStartTime = ved.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start + offset;
                            int tempEndTime = ved.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end + offset;
                            tempData.setStartTime(tempStartTime);
                            tempData.setEndTime(tempEndTime);
                            tempData.setOnlySpeedValue(ved.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed);
                            if (tempData.getDuration() > 0) {
                                VLog.d("VEEngine", "tempData2 start time : " + tempData.getStartTime() + ", end time : " + tempData.getEndTime());
                                clipDataList.add(tempData);
                            }
                        }

                        // For example, duration 10000 with sections 1000..3000@50 and
                        // 3000..6000@200 gives [..1000]@100, [1000..3000]@50, a skipped zero gap,
                        // [3000..6000]@200, then a tail [6000..end]@100 because 6000 < 10000.
                        if (i != ved.getExtendedSpeedBarInfo().getSpeedInfo().size() - 1) {
                            // normal speed section between each speed sections.
                            if (ved.getExtendedSpeedBarInfo().getSpeedInfo().get(i + 1).start - ved.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end > 0) {
                                VEClipData tempData = originalData.cloneData();
                                int tempStartTime = ved.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end + offset;
                                int tempEndTime = ved.getExtendedSpeedBarInfo().getSpeedInfo().get(i + 1).start + offset;
                                tempData.setStartTime(tempStartTime);
                                tempData.setEndTime(tempEndTime);
                                tempData.setOnlySpeedValue(100);
                                if (tempData.getDuration() > 0) {
                                    VLog.d("VEEngine", "tempData3 start time : " + tempData.getStartTime() + ", end time : " + tempData.getEndTime());
                                    clipDataList.add(tempData);
                                }
                            }
                        } else {
                            // normal speed section between last speed section and end of video.
                            if (ved.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end < originalData.getDuration()) {
                                VEClipData tempData = originalData.cloneData();
                                int tempStartTime = ved.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end + offset;
                                tempData.setStartTime(tempStartTime);
                                tempData.setOnlySpeedValue(100);
                                if (tempData.getDuration() > 0) {
                                    VLog.d("VEEngine", "tempData3 start time : " + tempData.getStartTime() + ", end time : " + tempData.getEndTime());
                                    clipDataList.add(tempData);
                                }
                            }
                        }
                    }
                }
            }

            // Same fallback as in setSlomoSpeedArea: one full-length clip at speed 100 when no
            // segment had length.
            if (clipDataList.size() == 0 && originalData != null) {
                VEClipData tempData = originalData.cloneData();
                tempData.setStartTime(0);
                tempData.setEndTime(tempData.getDuration());
                tempData.setOnlySpeedValue(100);
                if (tempData.getDuration() > 0) {
                    clipDataList.add(tempData);
                }
            }

            mClipManager.backupClipData(clipDataList);

            for (int i = 0; i < clipDataList.size(); i++) {
                mProject.addClip(clipDataList.get(i).getNativeClip());
            }

            for (VEClipData data : clipDataList) {
                data.setTrim(-1, -1);
                data.setSpeed(-1);
            }

            for (int i = 0; i < mProject.getTotalClipCount(); i++) {
                mProject.getClip(i).setEffect("None");
            }
            setClipCropMode();
            mEngine.updateProject();
        }
    }

    public VEClipManager getClipManager() {
        return mClipManager;
    }

    public int getFirstClipFps() {
        return mClipManager.getClipData(0).getFps();
    }

    /**
     * Can be negative. The save and highlight paths treat a negative value as unknown and replace
     * it with the fallback bitrate.
     */
    public int getFirstClipBitrate() {
        return mClipManager.getClipData(0).getBitrate();
    }

    /**
     * Wraps the encoded highlight file as a VEClipData, created with the snap flag set to true,
     * and stores it as the highlight backup. An unsupported file is only logged, and any previous
     * backup is left as is.
     */
    public void refreshHighlightClipData(String filePath) {
        VLog.i("VEEngine");
        ArrayList<VEClipData> highlightClipDataList = new ArrayList<VEClipData>();
        LGVideoEditorClipInterface clip = LGVideoEditorClip.getSupportedClip(filePath);
        if (clip != null) {
            highlightClipDataList.add(new VEClipData(clip.getClipPath(), true));
            mClipManager.backupHighlightClipData(highlightClipDataList);
        } else {
            VLog.e("VEEngine", "clip is null");
        }
    }

    public void clearHighlightClipData() {
        mClipManager.clearHighlightBackupClipData();
    }

    /**
     * An index at or past the bundle's manager count is ignored, and the current manager stays
     * selected.
     */
    public void setThumbnailsManagerPos(int position) {
        if (mThumbnailsManagerBundle != null) {
            if (mThumbnailsManagerBundle.getTotalManagerCount() > position) {
                mThumbnailsManager = mThumbnailsManagerBundle.getThumbnailsManager(position);
            }
        }
    }

    public void getMainThumbnails(VEThumbnailsManager.onThumbnailLoadListener listener) {
        // Until every manager in the bundle has finished its first load, the request is only
        // logged and the listener is not called.
        if (mThumbnailsManagerBundle != null && mThumbnailsManagerBundle.isAllManagerLoadingDone()) {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.getMainThumbnails(listener);
            }
        } else {
            VLog.d("VEEngine", "First thumbnail loading not complete yet");
        }
    }

    /**
     * The load methods do nothing when over the export limit or before initialization. The
     * matching getters then return the main thumbnails instead.
     */
    public void loadTrimedThumbnails(int start, int end) {
        if (mIsOverFullExportLimit) {
            return;
        }
        if (mIsInit && mThumbnailsManager != null) {
            mThumbnailsManager.loadTrimedThumbnails(start, end);
        }
    }

    public void getTrimedThumbnails(VEThumbnailsManager.onThumbnailLoadListener listener) {
        if (mIsOverFullExportLimit) {
            getMainThumbnails(listener);
        } else {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.getTrimedThumbnails(listener);
            }
        }
    }

    /**
     * start and end are in project time. Both are converted to positions inside the clip that
     * contains start. end - 1 is converted, so an end lying exactly on a clip boundary stays in
     * that clip.
     */
    public void loadSlomoThumbnails(VEThumbnailsManager.onThumbnailLoadListener listener, int start, int end) {
        if (mIsOverFullExportLimit) {
            return;
        }
        if (mIsInit && mThumbnailsManager != null) {
            int clipIndex = mProject.getNativeProject().getClipPosition(start);
            start = mProject.getNativeProject().getProjectTime2ClipTimePosition(clipIndex, start);
            end = mProject.getNativeProject().getProjectTime2ClipTimePosition(clipIndex, end - 1);

            mThumbnailsManager.loadSlomoThumbnails(start, end, listener);
        }
    }

    public void loadStartThumbnails(int start, int end) {
        if (mIsOverFullExportLimit) {
            return;
        }
        if (mIsInit && mThumbnailsManager != null) {
            mThumbnailsManager.loadStartThumbnails(start, end);
        }
    }

    public void getStartThumbnails(VEThumbnailsManager.onThumbnailLoadListener listener) {
        if (mIsOverFullExportLimit) {
            getMainThumbnails(listener);
        } else {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.getStartThumbnails(listener);
            }
        }
    }

    public void loadEndThumbnails(int start, int end) {
        if (mIsOverFullExportLimit) {
            return;
        }
        if (mIsInit && mThumbnailsManager != null) {
            mThumbnailsManager.loadEndThumbnails(start, end);
        }
    }

    public void getEndThumbnails(VEThumbnailsManager.onThumbnailLoadListener listener) {
        if (mIsOverFullExportLimit) {
            getMainThumbnails(listener);
        } else {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.getEndThumbnails(listener);
            }
        }
    }

    public void loadPlayThumbnails(int start, int end) {
        if (mIsOverFullExportLimit) {
            return;
        }
        if (mIsInit && mThumbnailsManager != null) {
            mThumbnailsManager.loadPlayThumbnails(start, end);
        }
    }

    public void getPlayThumbnails(VEThumbnailsManager.onThumbnailLoadListener listener) {
        if (mIsOverFullExportLimit) {
            getMainThumbnails(listener);
        } else {
            if (mThumbnailsManager != null) {
                mThumbnailsManager.getPlayThumbnails(listener);
            }
        }
    }

    /**
     * Undoes style changes: the none theme, no overlay text, no backup project, both volumes at
     * 100 and no BGM. Crop mode is reapplied before projectUpdate pushes everything to the engine.
     */
    public void restoreProjectFromStyle() {
        if (mProject != null) {
            VLog.d("VEEngine", "restoreProjectFromStyle");

            boolean result = mProject.setThemeID("com.lge.theme.none", mEngine);
            if (!result && mActivityInterface != null) {
                mActivityInterface.onSetExpiredTheme();
            }
            clearOverlayText();
            mProject.removeBackupProject();
            setBGMVolume(100, 100);
            setBGM(null, -1, -1);
            setClipCropMode();
            projectUpdate();
        }
    }

    public void cancelLoadThumbnail() {
        if (mIsOverFullExportLimit) {
            return;
        }
        // Cancellation is requested only while clip thumbnail extraction is running, and it is
        // skipped completely in over-limit mode.
        if (LGVideoEditorClip.isThumbnailExtracting()) {
            VLog.d("VEEngine", "cancelLoadThumbnail");
            if (mThumbnailsManagerBundle != null) {
                mThumbnailsManagerBundle.cancelThumbnailsLoading();
            }
            if (mTempThumbnailsManagerBundleForAddContent != null) {
                mTempThumbnailsManagerBundleForAddContent.cancelThumbnailsLoading();
            }
        }
    }

    /**
     * Shows a finished highlight file by installing a new one-clip project on the engine. Its crop
     * is set to FIT with no random start or end. mProject is not updated and keeps referring to
     * the previous project.
     */
    public void changeProjectForHighlight(Context context, String filePath) {
        VLog.i("VEEngine");
        if (mEngine != null) {
            LGVideoEditorProject tempProject = new LGVideoEditorProject(context);
            LGVideoEditorClip clip = LGVideoEditorClip.getSupportedClip(filePath);
            if (clip != null) {
                tempProject.addClip(clip);
                mEngine.setProject(tempProject);
                LGVideoEditorClipInterface tempClip = tempProject.getClip(0);
                if (tempClip != null) {
                    VLog.d("VEEngine", "set FIT to highlight done clip");
                    tempClip.getNativeClip().getCrop().randomizeStartEndPosition(false, nexCrop.CropMode.FIT);
                }
                mEngine.updateProject();
            } else {
                VLog.e("VEEngine", "clip is null");
            }
        }
    }

    /**
     * Reads the trimmed times of the clip selected in the make-video info.
     */
    public int[] getTrimedTime() {
        int selectPosition = mEditData.getMakeVideoInfo().getSelectedIndex();
        return mClipManager.getTrimedTime(selectPosition);
    }

    public int[] getTrimedTime(int selectPosition) {
        return mClipManager.getTrimedTime(selectPosition);
    }

    public void clearTrackCache() {
        if (mEngine != null) {
            mEngine.clearTrackCache();
        }
    }

    /**
     * Releases the current manager's bitmaps and empties the bundle. The bundle reference stays
     * non-null, so startInitialize(VEEditData) will look in it rather than create a new one.
     */
    public void releaseThumbnailBitmap() {
        if (mThumbnailsManager != null) {
            mThumbnailsManager.releaseThumbnailBitmap();
        }
        if (mThumbnailsManagerBundle != null) {
            mThumbnailsManagerBundle.clearAll();
        }
    }

    public boolean isSaving() {
        return mIsEncoding;
    }

    /**
     * Check whether the engine is used by another application or by collage.
     *
     * @return true : other application use engine
     * false : not used
     */
    public boolean isUsingEngineOnOtherApp() {
        VLog.d("VEEngine", "isEngineAlive:" + LGVideoEditorEngine.isEngineAlive());
        VLog.d("VEEngine", "sIsInit:" + sIsInit);
        VLog.d("VEEngine", "mIsInit : " + mIsInit);
        VLog.d("VEEngine", "collage started : " + LGVideoEditorEngine.issCollageStarted());
        // Java precedence groups this as (engine alive AND sIsInit AND NOT mIsInit) OR collage
        // started. sIsInit set while this instance's mIsInit is false counts as the engine being
        // held elsewhere.
        return LGVideoEditorEngine.isEngineAlive() && sIsInit && !mIsInit || LGVideoEditorEngine.issCollageStarted();
    }

    public boolean isEngineInit() {
        return mIsInit;
    }

    /**
     * Removes the part between the trim start and end, keeping the pieces before and after it. For
     * example, a clip from 0 with trim 3000..7000 keeps [0..3000] and [7000..end].
     */
    public boolean centerTrim(VEEditData ved) {
        mIsEncoding = true;
        mIsSnap = false;
        mCenterTrimEncodingProject = new LGVideoEditorProject(mContext.getApplicationContext());
        ArrayList<VEClipData> clipDataList = mClipManager.getTotalClip();
        ArrayList<VEClipData> resultArrClipData = new ArrayList<VEClipData>();
        VEClipData originalData = clipDataList.get(0);
        int trimStartPos = ved.getTrimBarInfo().getTrimStartPos();
        int trimEndPos = ved.getTrimBarInfo().getTrimEndPos();

        VEClipData firstPart = originalData.cloneData();
        VEClipData secondPart = originalData.cloneData();
        firstPart.setEndTime(originalData.getStartTime() + trimStartPos);
        secondPart.setStartTime(originalData.getStartTime() + trimEndPos);

        // Zero-length pieces are dropped, so a trim starting at 0 or running to the end leaves one
        // piece.
        if (firstPart.getDuration() > 0) {
            resultArrClipData.add(firstPart);
        }
        if (secondPart.getDuration() > 0) {
            resultArrClipData.add(secondPart);
        }

        // One remaining piece needs no encode. It replaces the clips in the main project and
        // manager, the listener is told that no encode was needed, and false is returned.
        if (resultArrClipData.size() == 1) {
            mIsEncoding = false;
            mProject.clearAllClips();
            mClipManager.clearAll();
            mClipManager.addTrimedClip(resultArrClipData.get(0));
            mProject.addClip(resultArrClipData.get(0).getNativeClip());
            resultArrClipData.get(0).setTrim(-1, -1);

            mEngine.updateProject();
            mClipManager.backupClipData(resultArrClipData);

            if (mThumbnailsManager != null) {
                mThumbnailsManager.loadTrimedThumbnails(0, 0);
            }
            mActivityInterface.onCenterTrimEncodingDone(false, 0, false);
            return false;
        } else {
            // Two pieces are joined in a separate project on the engine and encoded to a temporary
            // file, with the center-trim listener as event handler. The method returns true, and
            // the result arrives through that handler.
            VEWakeLockUtil.acquireWakeLock(mContext.getApplicationContext());
            for (VEClipData data : resultArrClipData) {
                mCenterTrimEncodingProject.addClip(data.getNativeClip());
            }
            mEngine.setProject(mCenterTrimEncodingProject);
            mEngine.updateProject();

            if (firstPart.getDuration() > 0) {
                firstPart.setTrim(-1, -1);
            }
            if (secondPart.getDuration() > 0) {
                secondPart.setTrim(-1, -1);
            }
            mCacheUri = VEUtils.makeTempFilePath(mContext.getApplicationContext());
            VLog.d("VEEngine", "CacheUri:" + mCacheUri);

            mEngine.setEventHandler(mCenterTrimEncodingListener);
            // Passing true makes the regular save path use the computed resolution and bitrate
            // rather than the trim bar's chosen resolution.
            save(mCacheUri, true);
            return true;
        }
    }

    /**
     * A failed volume change is only logged; the caller is not told.
     */
    public void setBGMVolumeWhilePlay(int bgmVolume, int recordedVolume) {
        if (mEngine != null) {
            boolean result = mEngine.setTotalAudioVolumeWhilePlay(bgmVolume, recordedVolume);
            if (!result) {
                VLog.e("VEEngine", "setBGMVolume fail");
            }
        }
    }

    /**
     * @return true - having audio (at least 1 clip)
     * false - none of clip has audio
     */
    public boolean hasAllClipAudio() {
        // Returns at the first clip with audio; an empty clip list returns false.
        ArrayList<VEClipData> clipDataList = mClipManager.getTotalClip();
        for (int i = 0; i < clipDataList.size(); i++) {
            if (clipDataList.get(i).hasAudio()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when no engine exists.
     */
    public Intent makeKinemasterIntent() {
        if (mEngine != null) {
            return mEngine.makeKinemasterIntent();
        }
        return null;
    }

    /**
     * False until a thumbnail bundle exists and all its managers have finished their first load.
     */
    public boolean isFirstThumbnailLoadingDone() {
        if (mThumbnailsManagerBundle != null) {
            return mThumbnailsManagerBundle.isAllManagerLoadingDone();
        }
        return false;
    }
}
