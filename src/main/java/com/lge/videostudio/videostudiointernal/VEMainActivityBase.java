/*
 * Hosts a video trim editor. onCreate checks the incoming content, then starts a background thread
 * that reads the duration and size limit and posts to MetadataRetrieverHandler. That handler calls
 * initAfterCheckMetadata, which builds the engine, the encoding service manager and the dialog
 * fragments. Engine initialization waits in checkStateForEngineInit until the activity is started,
 * the content is set and the engine exists. Results come back through mEngineInterface, which
 * fills the shared VEEditData trim info, adds the trim control and preview fragments, and drives
 * seeking, progress dialogs and the result intent. State needed after recreation is written in
 * onSaveInstanceState and read back in onCreate and initAfterCheckMetadata.
 */
package com.lge.videostudio.videostudiointernal;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.TextView;

import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.SmartCoverManager;
import com.lge.videostudio.R;
import com.lge.videostudio.main.VEExtEventReceiver;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VENotchDisplayUtils;
import com.lge.videostudio.util.VEThread;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VEWakeLockUtil;
import com.lge.videostudio.util.VToast;
import com.lge.videostudio.videostudiointernal.engine.VEContent;
import com.lge.videostudio.videostudiointernal.engine.VEEngine;
import com.lge.videostudio.videostudiointernal.engine.VEItemDataManager;
import com.lge.videostudio.videostudiointernal.engine.VEThumbnailData;
import com.lge.videostudio.videostudiointernal.engine.VEThumbnailsManager;
import com.lge.videostudio.videostudiointernal.engine.data.VEEditData;
import com.lge.videostudio.videostudiointernal.engine.data.VEOnContentListenerInternal;
import com.lge.videostudio.videostudiointernal.fragment.VEBaseDialogFragment;
import com.lge.videostudio.videostudiointernal.fragment.VEEditCancelDialogFragment;
import com.lge.videostudio.videostudiointernal.fragment.VEEncodingProgressFragment;
import com.lge.videostudio.videostudiointernal.fragment.VEPreviewFragment;
import com.lge.videostudio.videostudiointernal.fragment.VEResolutionDialogFragment;
import com.lge.videostudio.videostudiointernal.fragment.VEStorageFullDialogFragment;
import com.lge.videostudio.videostudiointernal.fragment.VETrimBaseFragment;
import com.lge.videostudio.videostudiointernal.fragment.VETrimControlFragment;
import com.lge.videostudio.videostudiointernal.fragment.VETrimLimitFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base activity shared by the editor screens. It implements the dialog communication callbacks, so
 * the cancel, storage-full, resolution and progress dialogs report back here. Subclasses can
 * override changePositionToTime, which maps trim bar positions to times.
 */
public class VEMainActivityBase extends FragmentActivity implements
        VEBaseDialogFragment.DialogFragmentCommunicationInterface {

    protected static final String TAG = "VEMainActivityBase";

    public final static String TAG_EDITCANCELDIALOG_FRAGMENT = "EditCancelDialogFragment";
    public final static String TAG_ENCODINGPROGRESS_FRAGMENT = "EncodingProgressFragment";
    public final static String TAG_CENTER_TRIM_ENCODINGPROGRESS_FRAGMENT = "CenterTrimEncodingProgressFragment";


    public final static String TAG_RESOLUTION_DIALOG_FRAGMENT = "ResolutionDialogFragment";
    public static final String TAG_PREVIEW_FRAGMENT = "PreviewFragment";

    public static final String TAG_TRIMCONTROL_FRAGMENT = "TrimControlFragment";

    public static final String TAG_STORAGE_FULL_DIALOG_FRAGMENT = "StorageFullDialogFragment";

    /**
     * Handled by MetadataRetrieverHandler. abortMetadataRetrieverThreads posts it 10 s ahead, so
     * the activity finishes even if the abort never completes. Its value equals
     * MSG_SYSTEM_UI_VISIBILITY_UPDATE, but the two go to different handlers, so they never clash.
     */
    private static final int MSG_FINISH_TIMEOUT = 0;

    /**
     * Only 0 is ever assigned in this class. Creating the trim fragments, seeking to the stored
     * play position and updating the trim bar all happen only when the mode is 0. The value is
     * saved and restored under "current_mode".
     */
    protected int mCurrentMode = 0;
    /**
     * Set true in onStop and at the end of a first-time engine init. onEngineInitialized pairs it
     * with the engine's finish-initialize flag to choose between reattaching existing fragments
     * and a full first-time setup. It survives recreation through "isActivityStopped", and
     * resetEngineState sets it false to force a fresh setup.
     */
    protected boolean mIsActivityStopped = false;

    /**
     * Restored from "is_trimming". It is set true in limit mode when the calculated duration is
     * shorter than the video, and changed through setTrimMode, which forwards only real changes to
     * the trim fragment.
     */
    protected boolean mIsTrimming = false;
    /**
     * onEncodingCanceled sets it to 1 and onStorageFullDialogOkClicked sets it to 0. Both
     * encoding-done callbacks return early when it is 1, so a user cancel skips error toasts and
     * result handling.
     */
    protected int mEncodingStopReason = 0;
    /**
     * Filled by the media scan callback after a successful save. It goes into the result intent
     * and is saved under "result_uri", so a recreated activity can restore the result.
     */
    protected Uri mResultUri;

    protected String mResultPath;
    /**
     * True only between onStart and onStop. checkStateForEngineInit requires it. Encoding
     * completion uses it to decide whether to release the engine and whether to show the "saved"
     * toast for a save finished in the background.
     */
    protected boolean mIsActivityStarted = false;
    /**
     * Set when onDialogShowing paused playback, and cleared when a cancelled dialog resumes it, so
     * only playback that a dialog interrupted gets resumed.
     */
    protected boolean mResumeVideo = false;
    /**
     * These three flags gate loadingCheck. The loading view is hidden only when the first preview
     * is set, the surface exists, the first thumbnails are loaded and the mode is 0.
     */
    protected boolean mIsFirstPreviewSet = false;
    protected boolean mIsFirstThumbnailLoaded = false;
    protected boolean mIsSurfaceCreated = false;
    /**
     * Recorded in onCreate and updated in onMultiWindowModeChanged. While it is true,
     * setSystemUiFullScreen always turns fullscreen off, whatever option is asked for.
     */
    private boolean mIsInMultiWindowMode;

    protected View mLoadingView;
    protected TextView mLoadingTextView;

    /**
     * When set, showStorageFullDialog offers type 1 with storage labels chosen from this path, and
     * the OK handler saves to it.
     */
    protected String mSecondaryPath;

    protected VEExtEventReceiver mVEExtEventReceiver;
    protected VEEncodingProgressFragment mEncodingProgressFragment;

    protected VEEncodingProgressFragment mCenterTrimEncodingProgressFragment;

    protected VEResolutionDialogFragment mResolutionDialogFragment;
    protected VEEditCancelDialogFragment mEditCancelDialogFragment;
    protected VEEditData mEditData;
    protected VEPreviewFragment mPreviewFragment;
    protected VEEncodingServiceManager mEncodingServiceManager;
    protected VEContent mVEContent;

    protected VETrimBaseFragment mTrimControlFragment;
    protected VEStorageFullDialogFragment mStorageFullDialogFragment;


    /**
     * Created only in initAfterCheckMetadata, after the metadata thread passes. It is null until
     * then, which is why the lifecycle methods and checkStateForEngineInit null-check it.
     */
    protected VEEngine mEngine;
    /**
     * Restored from "FinishInit" and handed to the engine, so after recreation onEngineInitialized
     * can tell an earlier completed init from a first one.
     */
    protected boolean mFinishInit;
    /**
     * Stamped in onResume. loadingCheck compares it with the current time to hold the loading view
     * briefly when loading finishes right after resume.
     */
    private long mActivityResumedTime;

    private VEThread mMetaThreadOncreate;

    /**
     * True once the content listener reports done, or at once when onCreate restores an edit path.
     * It is the second condition checkStateForEngineInit needs.
     */
    private boolean mIsSetContentDone = false;

    private static final int MSG_METADATA_DONE_ONCREATE = 1;
    private static final int MSG_METADATA_ABORT = -1;
    private SmartCoverManager mSmartCoverManager;

    /**
     * Receives the metadata thread's done and abort messages and the finish timeout. It holds the
     * activity only weakly.
     */
    protected Handler mMetadataRetrieverHandler = new MetadataRetrieverHandler(this);

    /**
     * Engine callbacks. UI work in onEngineInitialized, onStateChange and the error toasts is
     * posted with runOnUiThread, while other callbacks touch fragments directly.
     */
    protected VEEngine.VEEngineListener mEngineInterface = new VEEngine.VEEngineListener() {
        @Override
        public void onEngineInitialized(int errCode) {
            VInternalLog.d(TAG, "onEngineInitialized:" + errCode);

            // A non-zero error code leaves no fragments added: the mapped error toast is posted to
            // the UI thread, the engine is released and the activity finishes.
            if (errCode != 0) {
                int errMsgId = VEUtils.getErrMessageId(errCode);
                runOnUiThread(new Runnable() {
                    public void run() {
                        VToast.show(VEMainActivityBase.this, errMsgId);

                    }
                });
                mEngine.videoRelease();
                finish();

            } else {

                // A zero or negative frame rate is treated as an unsupported file, with the same
                // toast, release and finish as an init error. The early return keeps the UI setup
                // below from running.
                if (mEngine.getFps() <= 0) {
                    VInternalLog.e(TAG, "fps error. Not supported files");
                    final int msgId = VEUtils.getErrMessageId(-1);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            VToast.show(VEMainActivityBase.this, msgId);
                        }
                    });
                    mEngine.videoRelease();
                    finish();
                    return;
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        findViewById(R.id.preview_fragment_area).setVisibility(View.VISIBLE);
                        findViewById(R.id.control_fragment_area).setVisibility(View.VISIBLE);
                        // -1 marks an unset position. The start defaults to 0. The end defaults to
                        // the total time or is clamped to it: a stored end of 90000 on a 60000 ms
                        // video becomes 60000.
                        if (mEditData.getTrimBarInfo().getTrimStartPos() == -1) {
                            mEditData.getTrimBarInfo().setTrimStartPos(0);
                        }
                        if (mEditData.getTrimBarInfo().getTrimEndPos() == -1 ||
                                mEditData.getTrimBarInfo().getTrimEndPos() > mEngine.getTotalTime()) {
                            mEditData.getTrimBarInfo().setTrimEndPos(mEngine.getTotalTime());
                        }
                        // Re-init branch, taken when the activity had stopped after an earlier
                        // completed init. The existing preview surface is handed back to the
                        // engine and the saved edit data and trim mode are pushed into the
                        // existing trim fragment. Trim positions stay as they were.
                        if (mIsActivityStopped && mEngine.getFinishInitializeState()) {
                            VInternalLog.d(TAG, "Engine Initialize later");

                            if (mPreviewFragment != null &&
                                    mPreviewFragment.getSurfaceHolder() != null) {
                                VInternalLog.d(TAG, "setPreview onEngineInitialized");
                                mEngine.setPreviewSurfaceHolder(mPreviewFragment.getSurfaceHolder());
                            }

                            if (mTrimControlFragment != null) {
                                mTrimControlFragment.setData(mEditData);
                                mTrimControlFragment.setTrimMode(mIsTrimming);
                            }
                        } else {
                            // First-time branch. Video info is built from the content, and the
                            // trim range, original duration, normalized fps and audio bits per
                            // sample come from the engine.
                            VInternalLog.d(TAG, "Engine Initialize at first time");
                            mEditData.getVideoInfo().init(getApplicationContext(),
                                    mVEContent.getOriginalUri(), mVEContent.getFD(),
                                    mVEContent.getEditPath());
                            VInternalLog.d(TAG, "duration:" + mEngine.getTotalTime());
                            mEditData.getTrimBarInfo().setTrim(
                                    0,
                                    mEngine.getTotalTime());

                            mEditData.getVideoInfo().setmVideoOriginalDuration(mEngine.getTotalTime());
                            mEditData.getVideoInfo().setVideoFps(VEUtils.getNormalizedFps(mEngine.getFps()));
                            mEditData.getVideoInfo().setAudioBitPerSample(mEngine.getAudioBitPerSample());

                            mEditData.getTrimBarInfo().setTrimStartPos(0);

                            // In limit mode the end is capped by the duration the size limit
                            // allows. A 30000 ms limit on a 60000 ms video gives end 30000. A
                            // limit of 0 or less keeps the full length. Playback starts at 0.
                            if (mEditData.getRequestInfo().isLimitMode()) {
                                mEditData.getRequestInfo().calcDurationLimit(mEditData.getVideoInfo().getVideoBitrate());
                                if (mEditData.getRequestInfo().getCalcuratedDuration() > 0) {
                                    mEditData.getTrimBarInfo().setTrimEndPos(Math.min(
                                            mEditData.getRequestInfo().getCalcuratedDuration(),
                                            mEngine.getTotalTime()));
                                } else {
                                    mEditData.getTrimBarInfo().setTrimEndPos(mEngine.getTotalTime());
                                }
                                mEditData.getTrimBarInfo().setTrimPlayPos(0);
                            } else {
                                mEditData.getTrimBarInfo().setTrimEndPos(mEngine.getTotalTime());
                                // Without a limit the full range is kept and playback starts at
                                // 15% of the length: a 60000 ms video starts at 9000 ms.
                                mEditData.getTrimBarInfo().setTrimPlayPos(
                                        (int) (mEngine.getTotalTime() * 0.15F));
                            }

                            // Fragments are created only in mode 0. The limit fragment opens in
                            // trimming when the allowed duration is shorter than the original. The
                            // normal fragment takes the current trim mode.
                            if (mCurrentMode == 0) {
                                if (mEditData.getRequestInfo().isLimitMode()) {
                                    mTrimControlFragment = new VETrimLimitFragment(mEditData);
                                    if (mEditData.getRequestInfo().getCalcuratedDuration() < mEditData.getVideoInfo().getVideoOriginalDuration()) {
                                        mIsTrimming = true;
                                    }
                                } else {
                                    mTrimControlFragment = new VETrimControlFragment(mEditData);
                                    mTrimControlFragment.setTrimMode(mIsTrimming);
                                }

                                // Both fragments are added in one transaction.
                                // commitAllowingStateLoss keeps the commit from throwing if this
                                // posted runnable runs after state has been saved.
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.add(R.id.control_fragment_area, mTrimControlFragment,
                                        TAG_TRIMCONTROL_FRAGMENT);

                                // An existing preview fragment is reused, and only its surface
                                // holder is passed to the engine. Otherwise a new one is added,
                                // and its surface reaches the engine later through loadingCheck.
                                if (mPreviewFragment == null) {
                                    mPreviewFragment = new VEPreviewFragment(mEditData);
                                    transaction.add(R.id.preview_fragment_area, mPreviewFragment,
                                            TAG_PREVIEW_FRAGMENT);
                                } else {
                                    mEngine.setPreviewSurfaceHolder(mPreviewFragment.getSurfaceHolder());
                                }
                                transaction.commitAllowingStateLoss();
                            }

                            // Marks first-time setup as done, so the next init after a stop takes
                            // the reattach branch instead of re-adding fragments.
                            mIsActivityStopped = true;
                        }
                        // Thumbnails are requested for the trim bar. Playback then seeks to the
                        // stored play position in mode 0 when one is set, and to 0 otherwise.
                        trimThumbnailBarReadyToDraw();
                        if (mEditData.getTrimBarInfo().getTrimPlayPos() != -1 && mCurrentMode == 0) {
                            mEngine.videoSeek(mEditData.getTrimBarInfo().getTrimPlayPos());
                        } else {
                            mEngine.videoSeek(0);
                        }
                    }
                });
            }
        }

        @Override
        public void onTimeChange(int time) {

            if (mTrimControlFragment != null) {
                mTrimControlFragment.notifyTimeChange(time);
            }

            if (isTrimMode() && mEditData.getTrimBarInfo().getTrimEndPos() <= time) {
                mEngine.videoPause();
                int trimStartPos = mEditData.getTrimBarInfo().getTrimStartPos();
                mEditData.getTrimBarInfo().setTrimPlayPos(trimStartPos);
                mTrimControlFragment.setTrimPlayPos(trimStartPos);
                mEngine.videoSeek(trimStartPos);
                mTrimControlFragment.setCleanView(false);
            }
        }

        @Override
        public void onPlayStart() {
        }

        @Override
        public void onPlayEnd() {
            int trimStartPos = mEditData.getTrimBarInfo().getTrimStartPos();
            if (trimStartPos == -1) {
                trimStartPos = 0;
            }
            mEngine.videoSeek(trimStartPos);
            if (mCurrentMode == 0 && mTrimControlFragment != null) {
                mTrimControlFragment.setTrimPlayPos(trimStartPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(trimStartPos);
                mTrimControlFragment.setCleanView(false);
            }

        }

        @Override
        public void onStateChange(int oldState, int newState) {

            runOnUiThread(new Runnable() {
                public void run() {
                    changeScreenStateByCurrentMode();
                }
            });
        }

        @Override
        public void setFirstPreviewDone() {
            mIsFirstPreviewSet = true;
            VInternalLog.d(TAG, "setFirstPreviewDone");
            loadingCheck();
        }

        @Override
        public void onEncodingDone(boolean isError) {
            VInternalLog.i(TAG, "isError = " + isError + ", stopReason = " + mEncodingStopReason);

            // Stop reason 1 comes from onEncodingCanceled, which has already unbound the service
            // and shown its toast, so only the play position is reset here.
            if (mEncodingStopReason == 1) {
                mEngine.videoSeek(mEditData.getTrimBarInfo().getTrimStartPos());
                if (mCurrentMode == 0) {
                    mTrimControlFragment.setTrimPlayPos(mEditData.getTrimBarInfo().getTrimStartPos());
                    mEditData.getTrimBarInfo().setTrimPlayPos(mEditData.getTrimBarInfo().getTrimStartPos());
                }

                return;
            }

            // The dismiss and toast are posted to the UI thread. The service manager is told of
            // the failure with no uri, is unbound, and fullscreen is restored.
            if (isError) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mEncodingProgressFragment.dismissDialog();
                        VToast.show(getBaseContext(), R.string.vs_cannot_save_video);

                    }
                });

                mEncodingServiceManager.notifyEncodingDone(isError, mEncodingStopReason,
                        mIsActivityStarted, null);
                mEncodingServiceManager.unbindFromService();
                setSystemUiFullScreen(SYSTEMUI_SET_FULLSCREEN);

            } else {
                // The saved file is scanned so the media store can supply a uri. Progress 100, the
                // done notification, unbinding and updateUiAfterEncoding (which finishes the
                // activity) all wait for the scan callback.
                VInternalLog.i(TAG, "scan File");
                MediaScannerConnection.scanFile(VEMainActivityBase.this,
                        new String[]{mEncodingServiceManager.getSavePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                VInternalLog.i(TAG, "path = " + path + ", uri = " + uri);
                                mResultUri = uri;
                                mResultPath = path;
                                mEncodingServiceManager.notifyEncodingProgress(100,
                                        mIsActivityStarted);
                                mEncodingServiceManager.notifyEncodingDone(isError,
                                        mEncodingStopReason, mIsActivityStarted, uri);
                                mEncodingServiceManager.unbindFromService();
                                updateUiAfterEncoding();
                            }
                        });
            }

            // This runs right after the error handling or after the scan starts, not after it
            // completes. In the background the engine is released here, since onStop has already
            // run.
            if (mIsActivityStarted == false) {
                VInternalLog.i(TAG, "onEncodingDone in background");
                mEngine.videoRelease();
            }

        }

        @Override
        public void onEncodingProgress(int progress) {
            if (progress > 100 || progress <= 0) {
                return;
            }
            mEncodingServiceManager.notifyEncodingProgress(progress - 1, mIsActivityStarted);
            mEncodingProgressFragment.updateProgress(progress - 1);
        }

        @Override
        public boolean onTryToPlay() {
            if (mVEExtEventReceiver != null) {
                int focusResult = mVEExtEventReceiver.audioFocusRegister();
                VInternalLog.d(TAG, "audio focus gain result:" + focusResult);
                // 1: audio focus granted
                if (focusResult == 1) {
                    return true;
                }
            }
            int res = VEUtils.isCallStatus(getApplicationContext())
                    || VEUtils.isVTCallStatus(getApplicationContext()) ?
                    R.string.play_error_msg_while_calling : R.string.play_error_msg;
            VToast.show(VEMainActivityBase.this, res);
            return false;
        }

        @Override
        public void onCenterTrimEncodingDone(boolean isError, boolean isNewFile, String path) {
            VInternalLog.i(TAG, "isError = " + isError + ", stopReason = " + mEncodingStopReason);

            if (mPreviewFragment != null &&
                    mPreviewFragment.getSurfaceHolder() != null) {
                mEngine.setPreviewSurfaceHolder(mPreviewFragment.getSurfaceHolder());
            }

            if (mEncodingStopReason == 1) {
                return;
            }

            // On success video info is rebuilt from the content and the new length comes from the
            // engine, before the trim positions are rewritten.
            if (!isError) {
                mEditData.getVideoInfo().init(getApplicationContext(),
                        mVEContent.getOriginalUri(),
                        mVEContent.getFD(),
                        mVEContent.getEditPath());
                mEditData.getVideoInfo().setmVideoOriginalDuration(mEngine.getTotalTime());

                int startTrim = mEditData.getTrimBarInfo().getTrimStartPos();
                int endTrim = mEditData.getTrimBarInfo().getTrimEndPos();
                int frontTrim = mEditData.getTrimBarInfo().getFrontTrimPos();
                int rearTrim = mEditData.getTrimBarInfo().getRearTrimPos();
                VInternalLog.d(TAG, "startTrim:" + startTrim);
                VInternalLog.d(TAG, "endTrim:" + endTrim);
                VInternalLog.d(TAG, "frontTrim:" + frontTrim);
                VInternalLog.d(TAG, "rearTrim:" + rearTrim);
                VInternalLog.d(TAG, "getTotalTime:" + mEngine.getTotalTime());

                // A new output file becomes the edit path, and the trim range resets to the whole
                // new file, from 0 to its total time.
                if (isNewFile) {
                    mVEContent.setEditPath(path);
                    int totalTime = mEngine.getTotalTime();
                    mEditData.getTrimBarInfo().setTrimStartPos(0);
                    mEditData.getTrimBarInfo().setTrimPlayPos(0);
                    mEditData.getTrimBarInfo().setTrimEndPos(totalTime);
                    mEditData.getTrimBarInfo().setTrim(0, totalTime);
                    mEditData.getTrimBarInfo().setIsClipTrimEdited(true);
                } else {
                    int newFrontTrim = startTrim;
                    int newRearTrim = endTrim;
                    if (startTrim == frontTrim) {
                        newFrontTrim = rearTrim;
                    } else if (endTrim == rearTrim) {
                        newRearTrim = frontTrim;
                    } else {
                        newFrontTrim = 0;
                        newRearTrim = 0;
                    }
                    mEditData.getTrimBarInfo().setTrimStartPos(newRearTrim);
                    mEditData.getTrimBarInfo().setTrimEndPos(newFrontTrim);
                    mEditData.getTrimBarInfo().setTrimPlayPos(newRearTrim);
                    mEditData.getTrimBarInfo().setTrim(newRearTrim, newFrontTrim);
                    mEditData.getTrimBarInfo().setIsClipTrimEdited(true);
                }

                // Trimming mode is left before the animation, and the progress dialog is
                // dismissed. The trim bar is rebuilt only when the animation ends.
                setTrimMode(false);
                mCenterTrimEncodingProgressFragment.dismissDialog();
                mTrimControlFragment.doTrimAnimation(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mTrimControlFragment.setTrimBarClear(mEditData.getTrimBarInfo().getTrimmedArea());
                        mTrimControlFragment.setupViews(mEditData);

                        int trimEndPos = mEditData.getTrimBarInfo().getTrimEndPos();
                        int trimStartPos = mEditData.getTrimBarInfo().getTrimStartPos();
                        // changePositionToTime returns its input in this class, so the estimate is
                        // end minus start: positions 4000 and 10000 give 6000.
                        int time = changePositionToTime(trimEndPos) - changePositionToTime(trimStartPos);
                        mTrimControlFragment.updateTotalEstimate(time, true);
                        mTrimControlFragment.updateTrimEstimate(time, true);

                        mTrimControlFragment.removeAllThumbnail();

                        // A new file needs a full thumbnail reload through
                        // trimThumbnailBarReadyToDraw. Otherwise only the trimmed thumbnails are
                        // fetched and drawn over the trimmed area.
                        if (isNewFile) {
                            trimThumbnailBarReadyToDraw();
                        } else {
                            mEngine.getTrimmedThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                                @Override
                                public void onThumbnailLoaded(ArrayList<VEThumbnailData> arrayList) {
                                    mTrimControlFragment.setThumbnails(arrayList, mEditData.getTrimBarInfo().getTrimmedArea());
                                }

                                @Override
                                public void onThumbnailLoadFailed() {

                                }
                            });
                        }

                        // After the bar is rebuilt, playback seeks to the front trim position. In
                        // the background the engine is then released, matching onEncodingDone.
                        mEngine.videoSeek(mEditData.getTrimBarInfo().getFrontTrimPos());

                        if (mIsActivityStarted == false) {
                            VInternalLog.i(TAG, "onEncodingDone in background");
                            mEngine.videoRelease();
                        }

                    }
                }, false);
            } else {
                // On failure the dialog is dismissed, fullscreen restored and the save-failure
                // toast posted. The trim positions and trimming mode are left unchanged.
                mCenterTrimEncodingProgressFragment.dismissDialog();
                setSystemUiFullScreen(SYSTEMUI_SET_FULLSCREEN);
                runOnUiThread(new Runnable() {
                    public void run() {
                        VToast.show(getBaseContext(), R.string.vs_cannot_save_video);
                    }
                });
                if (mIsActivityStarted == false) {
                    VInternalLog.i(TAG, "onEncodingDone in background");
                    mEngine.videoRelease();
                }

            }
        }

        @Override
        public void onCenterTrimEncodingProgress(int progress) {
            if (progress > 100) {
                return;
            }
            mCenterTrimEncodingProgressFragment.updateProgress(progress);
        }

        @Override
        public void onPreviewMergineDone(String path) {
            mVEContent.setEditPath(path);
        }

        @Override
        public void onMediaError(int what, int extra) {
            VInternalLog.d(TAG, "onError : " + what + " extra : " + extra);
            switch (what) {
                case -1160:

                    VToast.show(VEMainActivityBase.this, R.string.vs_cannot_save_video);
                    break;
                case 100:
                    VToast.show(VEMainActivityBase.this, R.string.vs_cannot_save_video);
                    break;
                default:
                    VInternalLog.d(TAG, "onError(DEFAULT, " + extra + ")");
                    VToast.show(VEMainActivityBase.this, R.string.vs_not_supported_video_type);
                    break;
            }
            finish();
        }

        @Override
        public void onKeyFrameError() {
            VInternalLog.d(TAG, "key frame error try transcoding");
            if (mEncodingServiceManager != null) {
                mEncodingServiceManager.notifyEncodingDone(true, mEncodingStopReason,
                        mIsActivityStarted, null);
                mEncodingServiceManager.unbindFromService();
            }
            setSystemUiFullScreen(SYSTEMUI_SET_FULLSCREEN);

            saveWithVGARsolution();
        }

        @Override
        public boolean isMainActivityFiniShing() {
            return VEMainActivityBase.this.isFinishing();
        }
    };

    /**
     * Created on the thread that builds the activity. It runs the delayed loading-view hide and
     * the 100 ms engine reset.
     */
    protected android.os.Handler mDelayHandler = new android.os.Handler();

    /**
     * The message code for mSystemUiVisibilityHandler. The two SYSTEMUI values travel in arg1.
     */
    public static final int MSG_SYSTEM_UI_VISIBILITY_UPDATE = 0;
    public static final int SYSTEMUI_SET_FULLSCREEN = 0;
    public static final int SYSTEMUI_UNSET_FULLSCREEN = 1;
    protected android.os.Handler mSystemUiVisibilityHandler = new SystemUIVisibilityHandler(this);

    /**
     * The content loader reports through this listener. Marking content done and rechecking lets
     * the engine init start whenever content arrives after onStart.
     */
    protected VEOnContentListenerInternal mContentListener = new VEOnContentListenerInternal() {
        @Override
        public void onSetContentDone() {
            mIsSetContentDone = true;
            checkStateForEngineInit();
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        VInternalLog.i(TAG, "onCreate=" + this);
        if (VEUtils.isBlockPermission(this)) {
            return;
        }
        VToast.init();
        mVEContent = new VEContent(this, mContentListener);
        mVEExtEventReceiver = new VEExtEventReceiver(this);

        if (savedInstance != null && savedInstance.containsKey("edit_path")) {
            String editPath = savedInstance.getString("edit_path");
            VInternalLog.d(TAG, "Edit path:" + editPath);
            if (editPath != null) {
                mVEContent.setContentManually(editPath);
                mIsSetContentDone = true;
            } else {
                mVEContent.onCreate(getIntent());
            }
        } else {
            mVEContent.onCreate(getIntent());
        }

        if (savedInstance != null && savedInstance.containsKey("edit_uri")) {
            String originalUri = savedInstance.getString("edit_uri");
            VInternalLog.d(TAG, "original uri : " + originalUri);
            mVEContent.setOriginalUri(Uri.parse(originalUri));
        }

        // The window feature is requested before setContentView below, as Android requires.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        // Only the first content path is checked for network storage, and such files end the
        // activity with a toast.
        ArrayList<String> originalPath = mVEContent.getContentPath();
        if (originalPath != null && originalPath.size() > 0) {
            if (VEUtils.isNasStorageTypeFromPath(this, originalPath.get(0))) {
                VInternalLog.d(TAG, "It is CNAS file. finish app");
                VToast.show(this, R.string.cnas_toast);
                finish();
                return;
            }
        }

        // Work goes on only with a content path list or an original uri. Oversized content and an
        // active video call each end the activity before any layout is set.
        if ((mVEContent.getContentPath() != null && mVEContent.getContentPath().size() != 0) || mVEContent.getOriginalUri() != null) {
            if (VEUtils.isOverMaxAllowedSize(mVEContent.getContentPath())) {
                VToast.show(this, R.string.sp_over_2GB_not_supported_NORMAL);
                finish();
                return;
            }
            if (VEUtils.isVTCallStatus(this)) {
                VToast.show(this, R.string.vs_vt_call_warning_toast);
                finish();
                return;
            }
            setContentView(R.layout.vemain_layout_internal);

            mLoadingView = findViewById(R.id.loading);
            mLoadingTextView = (TextView) findViewById(R.id.loading_text_internal);

            // The starting multi-window state is recorded so onMultiWindowModeChanged can detect
            // real changes and setSystemUiFullScreen can force non-fullscreen.
            mIsInMultiWindowMode = isInMultiWindowMode();

            // Edit data survives recreation as a Parcelable. Otherwise it is built from the
            // launching intent, including any size limit read by the metadata thread.
            if (savedInstance != null && savedInstance.containsKey("EditData")) {
                mEditData = savedInstance.getParcelable("EditData");
            } else {
                mEditData = new VEEditData(getIntent());
            }
            if (savedInstance != null && savedInstance.containsKey("isActivityStopped")) {
                mIsActivityStopped = savedInstance.getBoolean("isActivityStopped");
            }

            // After recreation the fragment manager may still hold the cancel dialog. Reusing it
            // by tag avoids a second instance that onKeyUp could not check with isAdded.
            mEditCancelDialogFragment = (VEEditCancelDialogFragment) getSupportFragmentManager().findFragmentByTag(
                    TAG_EDITCANCELDIALOG_FRAGMENT);

            if (mEditCancelDialogFragment == null) {
                VInternalLog.d(TAG, "mEditCancelDialogFragment is null. create new");
                mEditCancelDialogFragment = new VEEditCancelDialogFragment();
            }

            // Duration and size checks run off the UI thread. A duration of 0 means unsupported
            // and under 2000 ms is too short, so 1500 ms is rejected. Each failure posts a toast
            // and finishes without reaching the handler.
            mMetaThreadOncreate = new VEThread(new Runnable() {
                @Override
                public void run() {
                    int duration = 0;
                    if (mVEContent.getOriginalUri() != null) {
                        duration = VEUtils.getVideoDuration(getApplicationContext(), mVEContent.getOriginalUri());
                    } else {
                        duration = VEUtils.getVideoDuration(mVEContent.getContentPath());
                    }
                    if (duration == 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                VToast.show(VEMainActivityBase.this, R.string.vs_not_supported_video_type);
                            }
                        });
                        finish();
                        return;
                    }

                    if (duration < 2000) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VToast.show(VEMainActivityBase.this, R.string.vs_not_support_video_2sec);
                            }
                        });
                        finish();
                        return;
                    }

                    if (mEditData.getRequestInfo().getOutputSizeLimit() > 0) {
                        String editPath = null;
                        if (mVEContent.getEditPath() != null && mVEContent.getEditPath().size() > 0) {
                            editPath = mVEContent.getEditPath().get(0);
                        }
                        // When the size limit cannot be met, the caller gets result -100 if its
                        // intent extra asks for it, and a size-exceeded toast otherwise. Either
                        // way the activity finishes.
                        if (!checkResizeValidation(mVEContent.getOriginalUri(), editPath)) {
                            Intent intent = getIntent();
                            boolean isErrorResultNeeded = intent
                                    .getBooleanExtra("com.lge.mms.intent.extra.needResult_on_failureBySizeLimit", false);
                            if (isErrorResultNeeded) {
                                VInternalLog.d(TAG, "Use err result. set result -100");
                                setResult(-100, null);
                            } else {
                                VInternalLog.d(TAG, "Do not use err result. show toast");
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        VToast.show(VEMainActivityBase.this, R.string.size_exceeded);
                                    }
                                });
                            }
                            finish();
                            return;
                        }
                    }

                    // The load-done flag is set before the abort check, so a MSG_METADATA_ABORT
                    // handled after this point finds the thread done and finishes the activity.
                    mMetaThreadOncreate.setLoadDone(true);

                    if (mMetaThreadOncreate.isAborted()) {
                        mMetadataRetrieverHandler.sendEmptyMessage(MSG_METADATA_ABORT);
                    } else {
                        Message msg = new Message();
                        msg.what = MSG_METADATA_DONE_ONCREATE;
                        msg.obj = savedInstance;
                        mMetadataRetrieverHandler.sendMessage(msg);
                    }
                }
            });

            // The thread is not started when an earlier check already called finish.
            if (!isFinishing()) {
                mMetaThreadOncreate.start();
            }

        } else {
            VToast.show(this, R.string.vs_not_supported_video_type);
            VInternalLog.d(TAG, "no valid path or uri");
            finish();
        }

    }

    /**
     * Runs on the main thread after the metadata checks pass. It restores engine state flags,
     * creates the engine before the encoding service manager that needs the content, and reuses
     * dialog fragments by tag. Progress dialogs from before recreation are dismissed rather than
     * kept.
     */
    private void initAfterCheckMetadata(Bundle saveInstance) {
        VEItemDataManager dataManager = null;
        if (saveInstance != null && saveInstance.containsKey("dataManager")) {
            dataManager = saveInstance.getParcelable("dataManager");
        }
        if (saveInstance != null && saveInstance.containsKey("FinishInit")) {
            mFinishInit = saveInstance.getBoolean("FinishInit");
        }

        if (saveInstance != null && saveInstance.containsKey("is_trimming")) {
            mIsTrimming = saveInstance.getBoolean("is_trimming");
        }

        VInternalLog.d(TAG, "mIsTrimming:" + mIsTrimming);

        mEngine = new VEEngine(this, dataManager, mEditData, mVEContent.getEditPath(),
                mVEContent.getOriginalUri(), mVEContent.getFD());
        mEngine.setFinishInitializeState(mFinishInit);

        mEncodingServiceManager = new VEEncodingServiceManager(this, getIntent(), mVEContent);

        mEncodingProgressFragment = (VEEncodingProgressFragment) getSupportFragmentManager().findFragmentByTag(
                TAG_ENCODINGPROGRESS_FRAGMENT);

        if (mEncodingProgressFragment == null) {
            VInternalLog.d(TAG, "mEncodingProgressFragment is null. create new");
            if (mEditData.getRequestInfo().isLimitMode()) {
                mEncodingProgressFragment = new VEEncodingProgressFragment(
                        getString(R.string.preparing_video));
            } else {
                mEncodingProgressFragment = new VEEncodingProgressFragment();
            }
        } else {
            VInternalLog.d(TAG, "mEncodingProgressFragment is not null. Dismiss");
            mEncodingProgressFragment.dismiss();
        }

        mCenterTrimEncodingProgressFragment = (VEEncodingProgressFragment) getSupportFragmentManager().findFragmentByTag(
                TAG_CENTER_TRIM_ENCODINGPROGRESS_FRAGMENT);
        if (mCenterTrimEncodingProgressFragment == null) {
            VInternalLog.d(TAG, "mCenterTrimEncodingProgressFragment is null. create new");
            mCenterTrimEncodingProgressFragment = new VEEncodingProgressFragment(getString(R.string.vs_delete_selected_part));
        } else {
            VInternalLog.d(TAG, "mCenterTrimEncodingProgressFragment is not null. Dismiss");
            mCenterTrimEncodingProgressFragment.dismiss();
        }

        mResolutionDialogFragment = (VEResolutionDialogFragment) getSupportFragmentManager().findFragmentByTag(
                TAG_RESOLUTION_DIALOG_FRAGMENT);
        if (mResolutionDialogFragment == null) {
            mResolutionDialogFragment = new VEResolutionDialogFragment();
        }

        // A restored result uri is put back into the result intent, so finishing still returns it.
        // A restored result path becomes the edit path.
        if (saveInstance != null) {
            mCurrentMode = saveInstance.getInt("current_mode");
            mResultUri = saveInstance.getParcelable("result_uri");
            mResultPath = saveInstance.getString("result_path");
            if (mResultUri != null) {
                VInternalLog.i(TAG, "result uri = " + mResultUri);
                setResultIntent(RESULT_OK, mResultUri, mResultPath);
            }
            if (mResultPath != null) {
                VInternalLog.i(TAG, "mResultPath = " + mResultPath);
                mVEContent.setEditPath(mResultPath);
            }
        }

        // The secure camera extra is only logged. It changes nothing here.
        if (getIntent().hasExtra("is_secure_camera")) {
            if (getIntent().getBooleanExtra("is_secure_camera", false)) {
                VInternalLog.d(TAG, "SecureCameraMode");
            }
        }

        // The cover manager must exist before checkStateForEngineInit, which reads the cover
        // state. This is also the first point where mEngine is non-null, so an earlier onStart
        // could not start the init.
        LGContext lgContext = new LGContext(getApplicationContext());
        mSmartCoverManager = (SmartCoverManager) lgContext.getLGSystemService("smartcover");
        checkStateForEngineInit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        VInternalLog.i(TAG, "onRestart is called ");

        if (VEUtils.isVTCallStatus(this)) {
            VToast.show(this, R.string.vs_vt_call_warning_toast);
            finish();
        }
    }

    @Override
    protected void onStart() {
        VInternalLog.i(TAG, "onStart is called");
        super.onStart();
        mIsActivityStarted = true;
        VENotchDisplayUtils.setDisplayCutoutMode(this);

        if (!VEUtils.isThereSpaceForInitializing(this)) {
            VInternalLog.i(TAG, "no space to edit");
            VToast.show(this, R.string.internal_storage_full);
            finish();
        } else {
            checkStateForEngineInit();
        }
    }

    /**
     * Starts async engine init with the current content and mode, and the result arrives in
     * mEngineInterface. An unbound service manager gets this engine. A bound one, still encoding
     * from before, only has its notification cancelled.
     */
    protected void engineInit() {
        mEngine.startInitialize(mEngineInterface, mVEContent.getEditPath(),
                mCurrentMode, mVEContent.getOriginalUri(), mVEContent.getFD());

        if (!mEncodingServiceManager.isBound()) {
            mEncodingServiceManager.setEngine(mEngine);
        } else {
            mEncodingServiceManager.cancelNotification();
        }
    }

    @Override
    protected void onResume() {
        VInternalLog.i(TAG, "onResume");
        super.onResume();

        mActivityResumedTime = System.currentTimeMillis();
        changeScreenStateByCurrentMode();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        VInternalLog.i(TAG, "onPause");

        if (mEngine != null) {
            mEngine.videoPause();

            if (isFinishing()) {
                VInternalLog.i(TAG, "Activity is finishing. Engine release onPause");
                mEngine.releaseThumbnailBitmap();
                mEngine.videoRelease();
            }
        }
        super.onPause();

    }

    @Override
    protected void onStop() {
        VInternalLog.i(TAG, "onStop");
        mIsActivityStopped = true;
        mIsActivityStarted = false;

        if (mEngine != null) {
            mEngine.videoRelease();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        VInternalLog.i(TAG, "onDestroy");
        VEWakeLockUtil.releaseWakeLock();
        if (mEngine != null) {
            if (mEngine.isSaving()) {
                mEngine.stopEncoding();
            }
            mEngine.releaseThumbnailBitmap();
            mEngine.videoRelease();
        }

        if (mEncodingServiceManager != null) {
            mEncodingServiceManager.unbindFromService();
        }

        if (mVEContent != null) {
            mVEContent.onDestory();
        }

        if (getWindow() != null) {
            VEUtils.releaseViews(getWindow().getDecorView());
        }

        if (isFinishing()) {
            VEUtils.deleteCacheFiles(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        VInternalLog.e(TAG, "keyCode" + keyCode + ":KeyEvent" + event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mEditCancelDialogFragment != null && !mEditCancelDialogFragment.isAdded()) {
                    mEditCancelDialogFragment.show(getSupportFragmentManager(),
                            TAG_EDITCANCELDIALOG_FRAGMENT);
                }
                try {
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Cancel_Activity");
                } catch (Exception e) {
                    VInternalLog.e(TAG, "mlt log error");
                }
                return true;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                VInternalLog.d(TAG, "BT Media key input");
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Identity mapping in this class. Subclasses can override it to turn trim bar positions into
     * times for the estimates.
     */
    protected int changePositionToTime(int position) {
        return position;
    }

    /**
     * Outside mode 0 this only logs. In mode 0 the visible trim fragment's play button follows the
     * engine state and fullscreen is restored.
     */
    public void changeScreenStateByCurrentMode() {
        if (mEngine != null) {
            VInternalLog.i(TAG, "mEngine.getState() : " + mEngine.getState() +
                    ", mCurrentMode: " + mCurrentMode);
        }
        if (mCurrentMode == 0) {
            if (mTrimControlFragment != null && mTrimControlFragment.isVisible()) {
                mTrimControlFragment.setPlayPauseButton(mEngine.getState());
            }
            setSystemUiFullScreen(SYSTEMUI_SET_FULLSCREEN);

        }
    }

    /**
     * Picks the storage-full dialog type. Type 1 applies when a secondary path is known, with
     * labels from whether that path or the save path contains the SD or USB root. Type 0 applies
     * when no secondary storage is mounted. Type 2 covers the rest. Unset labels stay null.
     */
    protected void showStorageFullDialog(String savePath, int type) {
        String SDCardPath = VEUtils.getExternalSdPath(this);
        String usbPath = VEUtils.getOTGPath(this);
        int currentType;
        String primaryString = null;
        String secondaryString = null;

        if (mSecondaryPath != null) {
            currentType = 1;

            if (SDCardPath != null && mSecondaryPath.contains(SDCardPath)) {
                primaryString = getResources().getString(R.string.vs_storage_internal);
                secondaryString = getResources().getString(R.string.vs_storage_sdcard);
            } else if (usbPath != null && mSecondaryPath.contains(usbPath)) {
                primaryString = getResources().getString(R.string.vs_storage_internal);
                secondaryString = getResources().getString(R.string.sp_usb_storage_NORMAL);
            } else if (SDCardPath != null && savePath.contains(SDCardPath)) {
                primaryString = getResources().getString(R.string.vs_storage_sdcard);
                secondaryString = getResources().getString(R.string.vs_storage_internal);
            } else if (usbPath != null && savePath.contains(usbPath)) {
                primaryString = getResources().getString(R.string.sp_usb_storage_NORMAL);
                secondaryString = getResources().getString(R.string.vs_storage_internal);
            } else {
                secondaryString = getResources().getString(R.string.vs_storage_internal);
            }

        } else if (!VEUtils.isSecondaryStorageMounted(this)) {
            currentType = 0;
            primaryString = getResources().getString(R.string.vs_storage_internal);
        } else {
            currentType = 2;
        }

        mStorageFullDialogFragment = new VEStorageFullDialogFragment(this, currentType, primaryString,
                secondaryString, type);
        mStorageFullDialogFragment.show(getSupportFragmentManager(), TAG_STORAGE_FULL_DIALOG_FRAGMENT);
    }

    @Override
    public void onStorageFullDialogOkClicked(int type, int encodingMode) {
        VInternalLog.i(TAG, "fullCase = " + type + " encodingMode = " + encodingMode);

        if (type == 1) {
            mEncodingStopReason = 0;

            mEngine.videoPause();

            mEncodingServiceManager.setSavePathWithSecondaryStorage(mSecondaryPath);
            mEncodingServiceManager.bindToService(encodingMode, getTaskId());

            if (encodingMode == 0 || encodingMode == 2) {
                if (!mEncodingProgressFragment.isAdded()) {
                    mEncodingProgressFragment.show(getSupportFragmentManager(),
                            TAG_ENCODINGPROGRESS_FRAGMENT);
                }
            }
        }
    }

    /**
     * A real change needs a non-null trim fragment, since the new value is forwarded to it.
     */
    protected void setTrimMode(boolean isTrimmingMode) {
        if (mIsTrimming != isTrimmingMode) {
            mIsTrimming = isTrimmingMode;
            mTrimControlFragment.setTrimMode(isTrimmingMode);
        }
    }

    /**
     * The trim fragment holds the actual trim state. With no fragment, trim mode is reported as
     * off.
     */
    protected boolean isTrimMode() {
        if (mTrimControlFragment != null) {
            return mTrimControlFragment.isTrimMode();
        }
        return false;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        VInternalLog.d(TAG, "onMultiWindowModeChanged. old multi:" + mIsInMultiWindowMode + ", new multi:" + isInMultiWindowMode);

        if (mIsInMultiWindowMode != isInMultiWindowMode) {
            mIsInMultiWindowMode = isInMultiWindowMode;
            if (isInMultiWindowMode) {
                setSystemUiFullScreen(SYSTEMUI_UNSET_FULLSCREEN);
            } else {
                setSystemUiFullScreen(SYSTEMUI_SET_FULLSCREEN);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VENotchDisplayUtils.setDisplayCutoutMode(this);
        if (mEngine != null) {
            mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                @Override
                public void onThumbnailLoaded(ArrayList<VEThumbnailData> arrayList) {
                    if (mCurrentMode == 0) {

                        if (mTrimControlFragment != null) {
                            mTrimControlFragment.setThumbnails(
                                    arrayList,
                                    new int[]{
                                            mEditData.getTrimBarInfo().getFrontTrimPos(),
                                            mEditData.getTrimBarInfo().getRearTrimPos()
                                    });
                            mTrimControlFragment.setTrimBarEnabled(true);
                        }

                        if (mIsFirstThumbnailLoaded == false) {
                            if (mTrimControlFragment != null) {
                                mTrimControlFragment.setThumbnails(
                                        arrayList,
                                        mEngine.getTrimmedTime());
                                mTrimControlFragment.setTrimBarEnabled(true);
                                mIsFirstThumbnailLoaded = true;
                                loadingCheck();
                            }
                        }
                    }
                }

                @Override
                public void onThumbnailLoadFailed() {
                    VInternalLog.d(TAG, "onThumbnailLoadFailed");
                    VToast.show(VEMainActivityBase.this, R.string.vs_not_supported_video_type);
                    finish();

                }
            });
        }
    }


    /**
     * Only records "vga" as the selected output resolution. Any new save uses it later.
     */
    public void saveWithVGARsolution() {
        VInternalLog.d(TAG);
        String selectedResolution = "vga";
        mEditData.getRequestInfo().setOutputSelectedResolution(selectedResolution);
    }

    /**
     * The result carries the uri as data and the path as the "filePath" extra.
     */
    protected void setResultIntent(int resultCode, Uri uri, String path) {
        VInternalLog.i(TAG);
        Intent result = new Intent();
        result.setData(uri);
        result.putExtra("filePath", path);
        setResult(resultCode, result);
    }

    /**
     * Runs on the UI thread after the scan: progress shows 100, the dialog closes, and a "saved"
     * toast appears only for a save finished in the background. The result is then set and the
     * activity finishes.
     */
    public void updateUiAfterEncoding() {
        VInternalLog.i(TAG);
        runOnUiThread(new Runnable() {
            public void run() {

                mEncodingProgressFragment.updateProgress(100);
                mEncodingProgressFragment.dismissDialog();
                if (mIsActivityStarted) {
                    VInternalLog.i(TAG, "just finish app");
                } else {
                    VInternalLog.i(TAG, "encoding is done in background");
                    VToast.show(getBaseContext(), R.string.vs_saved);
                }
                setResultIntent(RESULT_OK, mResultUri, mResultPath);
                finish();
            }
        });
    }

    @Override
    public void onEncodingCanceled() {
        VInternalLog.i(TAG, "cancel encoding : VEEngine.stop");
        mEncodingStopReason = 1;
        mEngine.stopEncoding();
        mEncodingServiceManager.unbindFromService();
        VToast.show(this, R.string.vs_canceled);
        setSystemUiFullScreen(SYSTEMUI_SET_FULLSCREEN);
    }

    @Override
    public void onEditingCanceled(boolean isCanceled) {
        mEditCancelDialogFragment.dismissDialog();
        setSystemUiFullScreen(SYSTEMUI_SET_FULLSCREEN);
        if (isCanceled) {
            try {
                MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Editing_Cancel");
            } catch (Exception e) {
                VInternalLog.e(TAG, "mlt log error");
            }
            if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE &&
                    abortMetadataRetrieverThreads()) {
                if (mLoadingTextView != null) {
                    mLoadingTextView.setText(R.string.sp_ssb_closing_NORMAL);
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onTrimResetButtonClicked() {
        if (mEngine != null) {
            mEngine.videoPause();
            if (mTrimControlFragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(mTrimControlFragment);
                ft.commitAllowingStateLoss();
            }
            mVEContent.reset();

            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VInternalLog.d(TAG, "reset path:" + mVEContent.getContentPath().get(0));
                    resetEngineState(mVEContent.getContentPath());
                }
            }, 100);

        }
    }

    /**
     * Trimming and mode return to defaults, and fresh edit data comes from the intent.
     * mIsActivityStopped is set false so the next onEngineInitialized takes the first-time branch.
     * A null path skips the engine reset but still restarts init.
     */
    protected void resetEngineState(ArrayList<String> newPath) {
        mIsTrimming = false;
        mCurrentMode = 0;
        getActionBar().hide();
        mEditData = new VEEditData(getIntent());
        mIsActivityStopped = false;
        if (newPath != null) {
            mEngine.resetEngine(newPath, mEditData);
        }
        mEngine.startInitialize();
    }

    /**
     * Applies fullscreen changes on the main looper. A weak reference keeps pending delayed
     * messages from holding a destroyed activity. arg1 equal to SYSTEMUI_UNSET_FULLSCREEN turns
     * fullscreen off, and any other value turns it on.
     */
    private static final class SystemUIVisibilityHandler extends Handler {
        WeakReference<VEMainActivityBase> baseRef;

        SystemUIVisibilityHandler(VEMainActivityBase base) {
            baseRef = new WeakReference<VEMainActivityBase>(base);
        }

        @Override
        public void handleMessage(Message msg) {
            VEMainActivityBase mab = baseRef.get();
            if (mab != null) {
                int fullscreenFlag = msg.arg1;
                VInternalLog.d(TAG, "set fullscreen:" + fullscreenFlag);
                if (fullscreenFlag == SYSTEMUI_UNSET_FULLSCREEN) {
                    VEUtils.setWindowFullScreen(false, mab.getWindow().getDecorView(), mab.getWindow());
                } else {
                    VEUtils.setWindowFullScreen(true, mab.getWindow().getDecorView(), mab.getWindow());
                }
            } else {
                VInternalLog.d(TAG, "mab null");
            }
        }
    }

    /**
     * Debounces fullscreen changes. Each call drops any pending update and posts its own 300 ms
     * later, so of calls 100 ms apart only the last takes effect. Multi-window mode always forces
     * the unset option.
     */
    protected void setSystemUiFullScreen(int option) {
        int changedOption = option;
        if (mIsInMultiWindowMode) {
            changedOption = SYSTEMUI_UNSET_FULLSCREEN;
        }
        mSystemUiVisibilityHandler.removeMessages(MSG_SYSTEM_UI_VISIBILITY_UPDATE);
        Message msg = mSystemUiVisibilityHandler.obtainMessage(
                MSG_SYSTEM_UI_VISIBILITY_UPDATE, changedOption, 0);
        mSystemUiVisibilityHandler.sendMessageDelayed(msg, 300);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable("EditData", mEditData);
        savedInstanceState.putBoolean("isActivityStopped", mIsActivityStopped);
        if (mEngine != null) {
            savedInstanceState.putBoolean("FinishInit", mEngine.getFinishInitializeState());
            savedInstanceState.putParcelable("dataManager", mEngine.getItemDataManager());
        }
        savedInstanceState.putInt("current_mode", mCurrentMode);
        savedInstanceState.putParcelable("result_uri", mResultUri);
        savedInstanceState.putString("result_path", mResultPath);
        savedInstanceState.putBoolean("is_trimming", mIsTrimming);
        if (mVEContent != null) {
            ArrayList<String> editArray = mVEContent.getEditPath();
            if (editArray != null && editArray.size() > 0) {
                savedInstanceState.putString("edit_path", editArray.get(0));
            }
        }
        if (mVEContent != null && mVEContent.getOriginalUri() != null) {
            savedInstanceState.putString("edit_uri", mVEContent.getOriginalUri().toString());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDialogShowing() {
        if (mEngine != null && mEngine.getState() == VEEngine.PLAY_STATE.PLAY) {
            mEngine.videoPause();
            mResumeVideo = true;
        }
    }

    @Override
    public void onDialogDismissing(boolean onCancel) {
        VInternalLog.i(TAG, "mResumeVideo = " + mResumeVideo + ", resume=" + onCancel);
        if (mEngine != null && mResumeVideo && onCancel == true) {
            mEngine.videoResume();
            mResumeVideo = false;
        }
    }

    @Override
    public void onResolutionSelected(int which) {
        mEditData.getRequestInfo().setOutputSelectedResolution(
                mEditData.getRequestInfo().getOutputResolution()[which]);

        mEditData.getRequestInfo().calcDurationLimit(mEditData.getVideoInfo().getVideoBitrate());

        int startPos = mEditData.getTrimBarInfo().getTrimStartPos();
        int endPos = mEditData.getTrimBarInfo().getTrimEndPos();
        int durationLimit = mEditData.getRequestInfo().getCalcuratedDuration();

        if (durationLimit > 0 && endPos - startPos > durationLimit) {
            endPos = startPos + durationLimit;
            mEditData.getTrimBarInfo().setTrimEndPos(endPos);
        }
        mTrimControlFragment.setupViews(mEditData);
        mTrimControlFragment.updateTrimEstimate(endPos - startPos, true);
        mTrimControlFragment.updateOutputResolution(
                mEditData.getVideoInfo().getVideoWidth(),
                mEditData.getVideoInfo().getVideoHeight(),
                mEditData.getRequestInfo().getOutputSelectedResolution());
    }

    /**
     * Loads the main thumbnails and draws them over the engine's trimmed time, counting this as
     * the first load for loadingCheck. A failed load ends the activity as an unsupported file.
     */
    protected void trimThumbnailBarReadyToDraw() {
        if (mEngine != null) {
            mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                @Override
                public void onThumbnailLoaded(ArrayList<VEThumbnailData> arrayList) {

                    if (mTrimControlFragment != null) {
                        mTrimControlFragment.setThumbnails(arrayList, mEngine.getTrimmedTime());
                        mTrimControlFragment.setTrimBarEnabled(true);
                        mIsFirstThumbnailLoaded = true;
                        loadingCheck();
                    }
                }

                @Override
                public void onThumbnailLoadFailed() {
                    VInternalLog.d(TAG, "onThumbnailLoadFailed");
                    VToast.show(VEMainActivityBase.this, R.string.vs_not_supported_video_type);
                    finish();
                }
            });
        }

    }

    /**
     * Hides the loading view once preview, surface and thumbnails are ready in mode 0. When resume
     * was under 500 ms ago, the hide is delayed by the time elapsed since resume: 200 ms after
     * resume it runs 200 ms later. If the loading view is already gone, only the surface is
     * reattached.
     */
    protected void loadingCheck() {
        if (mIsFirstPreviewSet && mIsSurfaceCreated && mCurrentMode == 0 && mIsFirstThumbnailLoaded) {
            if (mLoadingView != null &&
                    mLoadingView.getVisibility() == View.VISIBLE) {
                long currentTime = System.currentTimeMillis();
                VInternalLog.d(TAG, "current time:" + currentTime + ", activity resumed:"
                        + mActivityResumedTime + ", diff:" + (currentTime - mActivityResumedTime));

                if (currentTime - mActivityResumedTime < 500) {
                    mDelayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VInternalLog.d(TAG, "Loading done. set loading gone");
                            mLoadingView.setVisibility(View.GONE);
                            if (mPreviewFragment != null &&
                                    mPreviewFragment.getSurfaceHolder() != null) {
                                mEngine.setPreviewSurfaceHolder(mPreviewFragment.getSurfaceHolder());
                            }
                            findViewById(R.id.preview_fragment_area).setVisibility(View.VISIBLE);
                        }
                    }, currentTime - mActivityResumedTime);
                } else {
                    VInternalLog.d(TAG, "Loading done. set loading gone");
                    mLoadingView.setVisibility(View.GONE);
                    if (mPreviewFragment != null &&
                            mPreviewFragment.getSurfaceHolder() != null) {
                        mEngine.setPreviewSurfaceHolder(mPreviewFragment.getSurfaceHolder());
                    }
                    findViewById(R.id.preview_fragment_area).setVisibility(View.VISIBLE);
                }
            } else if (mPreviewFragment != null &&
                    mPreviewFragment.getSurfaceHolder() != null) {
                mEngine.setPreviewSurfaceHolder(mPreviewFragment.getSurfaceHolder());
            }
        }
    }

    /**
     * A resize is feasible only when the size limit exceeds 102400 and the longest duration that
     * fits is at least 1000 ms. A limit of 50000 fails before the duration is computed.
     */
    private boolean checkResizeValidation(Uri targetUri, String targetPath) {
        boolean isDoResize = true;
        long limitedSize = mEditData.getRequestInfo().getOutputSizeLimit();

        if (limitedSize > 102400) {
            long duration = mEditData.getRequestInfo().getMaximumDuration(getApplicationContext(), targetUri, targetPath);
            if (duration < 1000) {
                VInternalLog.d(TAG, "duration fail. maximumDuration:" + duration);
                isDoResize = false;
            }
        } else {
            VInternalLog.d(TAG, "limit size fail. limitSize:" + limitedSize);
            isDoResize = false;
        }
        return isDoResize;
    }

    /**
     * Called from onStart, initAfterCheckMetadata and the content listener, whichever comes last.
     * Init needs the activity started, the content set and the engine created. An engine in use by
     * another app ends the activity with a warning instead.
     */
    protected void checkStateForEngineInit() {
        VInternalLog.d(TAG, "mIsActivityStarted:" + mIsActivityStarted + ", mIsSetContentDone:" + mIsSetContentDone);
        if (mIsActivityStarted && mIsSetContentDone) {
            if (mEngine != null) {
                if (mEngine.isUsingEngineOnOtherApp()) {
                    VInternalLog.d(TAG, "Using engine on other app");
                    VToast.show(this, R.string.already_use_warning);
                    finish();
                } else {
                    if (mTrimControlFragment != null && mTrimControlFragment.isVisible()) {
                        mTrimControlFragment.setCleanView(false);
                    }
                    VInternalLog.d(TAG, "SmartCover:" + mSmartCoverManager.getCoverState());

                    // cover state 1: cover closed
                    if (mSmartCoverManager.getCoverState() == 1) {
                        VInternalLog.d(TAG, "SmartCover closed. Do nothing");
                    } else {
                        VInternalLog.d(TAG, "SmartCover opened. start engine init");
                        engineInit();
                    }
                }
            }
        }
    }

    /**
     * Runs the metadata results on the main thread. A weak reference lets a destroyed activity be
     * skipped instead of kept alive.
     */
    private static final class MetadataRetrieverHandler extends Handler {
        WeakReference<VEMainActivityBase> baseRef;

        MetadataRetrieverHandler(VEMainActivityBase base) {
            baseRef = new WeakReference<VEMainActivityBase>(base);
        }

        @Override
        public void handleMessage(Message msg) {
            VEMainActivityBase vemab = baseRef.get();
            if (vemab == null) {
                VInternalLog.d(TAG, "vemab null");
                return;
            }

            VInternalLog.d(TAG, "msg what : " + msg.what);

            switch (msg.what) {
                case MSG_METADATA_DONE_ONCREATE:
                    vemab.initAfterCheckMetadata((Bundle) (msg.obj));
                    break;
                case MSG_FINISH_TIMEOUT:

                    VInternalLog.e(TAG, "Thread handing takes over 10s time out finish");
                    vemab.finish();
                    break;
                case MSG_METADATA_ABORT:
                    // An abort finishes the activity only once a retriever thread has reported
                    // load done. Pending messages, including the 10 s timeout, are cleared first.
                    if (vemab.metadataRetrieverThreadLoadDone()) {
                        VInternalLog.d(TAG, "all thread dead on interrupt msg, finish");
                        vemab.mMetadataRetrieverHandler.removeCallbacksAndMessages(null);
                        vemab.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true if either the onCreate metadata thread or the engine's retriever thread reports
     * load done. The name isAlive refers to this done state.
     */
    private boolean metadataRetrieverThreadLoadDone() {
        boolean isAlive = false;
        if (mMetaThreadOncreate != null && mMetaThreadOncreate.isLoadDone() == true) {
            isAlive = true;
            VInternalLog.d(TAG, "meta thread 1 alive : " + mMetaThreadOncreate.isLoadDone());
        }

        if (mEngine != null && mEngine.isMetadataRetrieverThreadLoadDone() == true) {
            isAlive = true;
            VInternalLog.d(TAG, "meta thread 2 alive : " + mEngine.isMetadataRetrieverThreadLoadDone());
        }
        VInternalLog.d(TAG, "isThreads alive : " + isAlive);
        return isAlive;
    }

    /**
     * Flags both retriever threads for abort and returns whether either was running. Only the
     * engine thread's abort posts MSG_METADATA_ABORT here, since the onCreate thread posts its
     * own. A 10 s finish timeout is always scheduled as a fallback.
     */
    public boolean abortMetadataRetrieverThreads() {
        VInternalLog.d(TAG);
        boolean isOperated = false;

        if (mMetaThreadOncreate != null &&
                mMetaThreadOncreate.isAlive()) {
            VInternalLog.d(TAG, "interrupt mMetaThreadOncreate");
            mMetaThreadOncreate.setAbort(true);
            isOperated = true;
        }
        if (mEngine != null &&
                mEngine.setMetadataRetrieverThreadAbort()) {
            VInternalLog.d(TAG, "interrupt engine metadata thread");
            mMetadataRetrieverHandler.sendEmptyMessage(MSG_METADATA_ABORT);
            isOperated = true;
        }
        VInternalLog.d(TAG, "abort : " + isOperated);
        mMetadataRetrieverHandler.sendEmptyMessageDelayed(MSG_FINISH_TIMEOUT, 10 * 1000);
        return isOperated;
    }
}
