package com.lge.videostudio.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.systemservice.core.SmartCoverManager;
import com.lge.videostudio.R;
import com.lge.videostudio.assetcommon.VELoadingProgressDialog;
import com.lge.videostudio.autohighlight.VEAutoHighlight;
import com.lge.videostudio.engine.VEClipData;
import com.lge.videostudio.engine.VEContent;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.VEOnContentListener;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.VECineEffectFragment;
import com.lge.videostudio.fragment.VECreateMovieGridFragment;
import com.lge.videostudio.fragment.VEEditCancelDialogFragment;
import com.lge.videostudio.fragment.VEEncodingProgressFragment;
import com.lge.videostudio.fragment.VEExtendedSpeedControlFragment;
import com.lge.videostudio.fragment.VEFilterFragment;
import com.lge.videostudio.fragment.VEFunctionControlFragment;
import com.lge.videostudio.fragment.VEHighLightControlFragment;
import com.lge.videostudio.fragment.VEHighlightNoteDialogFragment;
import com.lge.videostudio.fragment.VEHighlightTimeDialogFragment;
import com.lge.videostudio.fragment.VEKinemasterDownloadDialogFragment;
import com.lge.videostudio.fragment.VEKinemasterLaunchDialogFragment;
import com.lge.videostudio.fragment.VEMemoriesPlayFragment;
import com.lge.videostudio.fragment.VEPlayControlFragment;
import com.lge.videostudio.fragment.VEPreviewFragment;
import com.lge.videostudio.fragment.VEPreviewOnlyFragment;
import com.lge.videostudio.fragment.VESlomoPlayFragment;
import com.lge.videostudio.fragment.VESoundtrackFragment;
import com.lge.videostudio.fragment.VEStorageFullDialogFragment;
import com.lge.videostudio.fragment.VETextEffectFragment;
import com.lge.videostudio.fragment.VEThumbnailLoadProgressFragment;
import com.lge.videostudio.fragment.VETrimControlFragment;
import com.lge.videostudio.util.VEThread;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;
import com.lanlaza.nexeditorsdk.nexTemplateManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base activity for the editor screen. It holds the views, fragments, engine and edit state that
 * subclasses share, and the content listener that reacts when the source media is set or changes.
 */
public class VEMainActivityBase extends FragmentActivity {
    // for log
    protected static final String TAG = "VEMainActivityBase";

    // view
    protected RelativeLayout mRootLayout;
    protected RelativeLayout mControlFragmentArea;
    protected LinearLayout mPreviewOutsideArea;
    protected RelativeLayout mPreviewFragmentArea;
    protected RelativeLayout mCreateMovieFragmentArea;
    protected RelativeLayout mButtonSet;

    // fragment
    protected VECineEffectFragment mCineEffectFragment;
    protected VECreateMovieGridFragment mCreateMovieFragment;
    protected VEEncodingProgressFragment mEncodingProgressFragment;
    protected VEEncodingProgressFragment mCenterTrimEncodingProgressFragment;
    protected VEExtendedSpeedControlFragment mExtendedSpeedControlFragment;
    protected VEFilterFragment mFilterFragment;
    protected VEFunctionControlFragment mFunctionFragment;
    protected VEHighLightControlFragment mHighLightControlFragment;
    protected VEHighlightNoteDialogFragment mHighlightNoteDialogFragment;
    protected VEHighlightTimeDialogFragment mHighlightTimeDialogFragment;
    protected VEKinemasterDownloadDialogFragment mKinemasterDownloadDialogFragment;
    protected VEKinemasterLaunchDialogFragment mKinemasterLaunchDialogFragment;
    protected VEMemoriesPlayFragment mMemoriesPlayFragment;
    protected VEPlayControlFragment mPlayControlFragment;
    protected VEPreviewFragment mPreviewFragment;
    protected VESoundtrackFragment mSoundtrackFragment;
    protected VETextEffectFragment mTextEffectFragment;
    protected VEThumbnailLoadProgressFragment mThumbnailLoadProgressDialogFragment;
    protected VETrimControlFragment mTrimControlFragment;
    protected VEEditCancelDialogFragment mEditCancelDialogFragment;
    protected VESlomoPlayFragment mSlomoPlayFragment;
    protected VEPreviewOnlyFragment mPreviewOnlyFragment;
    protected VEStorageFullDialogFragment mStorageFullDialogFragment;

    // tag for fragment
    public static final String TAG_CREATEMOVIE_FRAGMENT = "CreateMovieFragment";
    public static final String TAG_ENCODINGPROGRESS_FRAGMENT = "EncodingProgressFragment";
    public static final String TAG_EXTENDED_SPEED_CONTROL_FRAGMENT = "ExtendedSpeedControlFragment";
    public static final String TAG_FUNCTIONCONTROL_FRAGMENT = "FunctionControlFragment";
    public static final String TAG_HIGHLIGHTCONTROL_FRAGMENT = "HighLightControlFragment";
    public static final String TAG_HIGHLIGHT_NOTE_DIALOG_FRAGMENT = "HighlightNoteDialogFragment";
    public static final String TAG_HIGHLIGHT_TIME_DIALOG_FRAGMENT = "HighlightTimeDialogFragment";
    public static final String TAG_KINEMASTER_DOWNLOAD_DIALOG_FRAGMENT = "KinemasterDonwloadDialogFragment";
    public static final String TAG_KINEMASTER_LAUNCH_DIALOG_FRAGMENT = "KinemasterOpenDialogFragment";
    public static final String TAG_MEMORIESPLAY_FRAGMENT = "MemoriesPlayFragment";
    public static final String TAG_PREVIEW_FRAGMENT = "PreviewFragment";
    public static final String TAG_SAVE_COMPLETE_DIALOG_FRAGMENT = "SaveCompleteDialogFragment";
    public static final String TAG_EDITCANCELDIALOG_FRAGMENT = "EditCancelDialogFragment";
    public static final String TAG_SLOMOPLAY_FRAGMENT = "SlomoPlayFragment";
    public static final String TAG_PREVIEW_ONLY_FRAGMENT = "PreviewOnlyFragment";
    public static final String TAG_STORAGE_FULL_DIALOG_FRAGMENT = "StorageFullDialogFragment";

    protected static final String TAG_ADD_CONTENT_LOADING_PROGRESS_DIALOG_FRAGMENT = "AddContentLoadingProgressDialogFragment";
    protected static final String TAG_THEME_LOADING_PROGRESS_DIALOG_FRAGMENT = "VEThemeLoadingProgressDialogFragment";
    protected static final String TAG_THUMBNAIL_LOAD_PROGRESS_DIALOG_FRAGMENT = "ThumbnailLoadProgressDialogFragment";

    /**
     * Message codes only need to be distinct within the handler that receives them, so several
     * constants share the value 0.
     */
    private static final int MSG_FINISH_TIMEOUT = 0;
    public static final int MSG_SYSTEM_UI_VISIBILITY_UPDATE = 0;

    private static final int MSG_METADATA_DONE_ONSETCONTENTDONE = 1;
    private static final int MSG_METADATA_DONE_ONENGINEINITIALIZED = 2;
    /**
     * Sent by the metadata worker when its VEThread was aborted. It is negative so it cannot
     * collide with the done codes 1 and 2.
     */
    private static final int MSG_METADATA_ABORT = -1;
    public static final int SYSTEMUI_SET_FULLSCREEN = 0;
    public static final int SYSTEMUI_UNSET_FULLSCREEN = 1;

    protected static final int MSG_FOR_AUTO_CLEAN_VIEW = 0;

    protected VEEditData mEditData;
    protected VEEditData mFirstInitBackupEditData;
    protected VEAutoHighlight mAutoHighlight;
    protected VEEngine mEngine;

    // activity lifecycle status
    protected boolean mIsActivityStopped = false;
    protected boolean mIsTrimming = false;

    // status for encoding
    protected int mEncodingStopReason = 0;
    protected boolean mHighLightDone = false;
    protected boolean mIsSnapShot = true;

    protected VEContent mVEContent;
    protected boolean mFinishInit;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity.
     */
    protected Handler mDelayHandler = new Handler();
    protected nexTemplateManager mTemplateManager;
    protected VEExtEventReceiver mVEExtEventReceiver;
    protected boolean mIsDefaultAssetInstalledDone;

    protected VELoadingProgressDialog mThemeLoadingProgressDialog;
    protected View mLoadingView;
    protected TextView mMainLoadingTextView;
    protected Button mCancelBtn, mSaveBtn;
    protected Drawable mCancelDrawableBackup, mSaveDrawableBackup;
    protected VersionCheckTask mVersionCheckTask = null;
    protected Intent mIntentFromGalleryPicker;
    protected boolean mIsFirstThumbnailLoaded;
    protected boolean mIsActivityStarted = false;
    protected Uri mResultUri = null;
    protected boolean mBGMSelected = false;
    protected boolean mFontSelected = false;
    protected boolean mResumeVideo = false;
    protected boolean mIsInMultiWindowMode;

    protected boolean mIsSetContentDone = false;

    private boolean mIsFirstPreviewSetDone;

    protected String mSecondaryPath;

    private VEThread mThreadMetadataOnSetContentDone;
    private VEThread mThreadMetadataOnEngineInitialized;
    /**
     * These handlers are static classes holding only a weak reference, so a queued message does
     * not keep a destroyed activity alive.
     */
    private Handler mMetadataRetrieverHandler = new MetadataRetrieverHandler(this);

    protected Handler mSystemUiVisibilityHandler = new SystemUIVisibilityHandler(this);

    protected Handler mCleanViewTimerHandler = new CleanViewTimerHandler(this);

    protected Typeface mMainTypeface = Typeface.DEFAULT;

    /**
     * -1 means no auto highlight result is pending.
     */
    protected int mFlagForOnActivityResultAutoHighlight = -1;

    protected SmartCoverManager mSmartCoverManager;

    /**
     * Reads the mode from arg1. Only SYSTEMUI_UNSET_FULLSCREEN leaves fullscreen; any other value,
     * including unset arg1 (0), turns fullscreen on.
     */
    private static final class SystemUIVisibilityHandler extends Handler {
        WeakReference<VEMainActivityBase> wr;

        SystemUIVisibilityHandler(VEMainActivityBase activity) {
            wr = new WeakReference<VEMainActivityBase>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already be collected when a delayed message arrives. In that case
            // the message is dropped and only logged.
            VEMainActivityBase activity = wr.get();
            if (activity != null) {
                int mode = msg.arg1;
                VLog.d(TAG, "set fullscreen:" + mode);
                if (mode == SYSTEMUI_UNSET_FULLSCREEN) {
                    VEUtils.setWindowFullScreen(false, activity.getWindow().getDecorView(),
                            activity.getWindow());
                } else {
                    VEUtils.setWindowFullScreen(true, activity.getWindow().getDecorView(),
                            activity.getWindow());
                }
            } else {
                VLog.d(TAG, "mab null");
            }
        }
    }

    /**
     * Enables clean view only in edit mode 0 (function fragment) or mode 5 (slomo fragment). In
     * any other mode the message does nothing.
     */
    private static final class CleanViewTimerHandler extends Handler {
        WeakReference<VEMainActivityBase> wr;

        CleanViewTimerHandler(VEMainActivityBase activity) {
            wr = new WeakReference<VEMainActivityBase>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VEMainActivityBase activity = wr.get();
            if (activity != null) {
                if (activity.mFunctionFragment != null
                        && activity.mEditData.getCurrentMode() == 0) {
                    activity.mFunctionFragment.setCleanView(true);
                } else if (activity.mSlomoPlayFragment != null && activity.mEditData != null
                        && activity.mEditData.getCurrentMode() == 5) {
                    activity.mSlomoPlayFragment.setCleanView(true);
                }
            } else {
                VLog.d(TAG, "mab null");
            }
        }
    }

    protected VEEncodingServiceManager mEncodingServiceManager;

    /**
     * Both callbacks hop to the UI thread first, because they touch fragments, views and the
     * engine's UI state.
     */
    protected VEOnContentListener mContentListener = new VEOnContentListener() {

        @Override
        public void onContentChanged(final ArrayList<String> resultArr) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The engine may already be released by the time this runnable runs.
                    if (mEngine == null) {
                        return;
                    }

                    // A content change invalidates any encoding in progress. Stop reason 1 is
                    // recorded before the encoding is stopped and the service is unbound.
                    if (mEngine.isSaving()) {
                        mEncodingStopReason = 1;
                        mEngine.stopEncoding(); // if encoding, stop it.
                        mEncodingServiceManager.unbindFromService();
                        VToast.show(VEMainActivityBase.this, R.string.vs_canceled);
                    }

                    // An empty result means every source item is gone. The engine is force
                    // released, the activity started with request code 1 is closed, and this
                    // activity finishes.
                    if (resultArr.size() == 0) {
                        VLog.d(TAG, "Content removed. finish");
                        mEngine.videoForceRelease();
                        finishActivity(1);
                        finish();
                    } else {
                        // For a movie made from images, the selection goes back to the first item
                        // (index 0) before the clip list is rechecked.
                        if (mEditData != null
                                && mEditData.getMakeVideoInfo().getIsMakeVideoFromImage()) {
                            mEngine.videoPause();
                            mEditData.getMakeVideoInfo().setSelectedIndex(0);
                            if (mCreateMovieFragment != null) {
                                mCreateMovieFragment.updateCurrentItemIndex(0);
                            }

                            mEngine.checkClipValidate();
                            // Once the activity has started, totals are recomputed from the engine
                            // and the project is reset to clip 0 at position 0.
                            if (mIsActivityStarted) {
                                mEditData.getClipInfo().setOriginalTotalTime(
                                        mEngine.getTotalClipOriginalTime());
                                mEditData.getClipInfo().setTotalTime(mEngine.getTotalClipTime());

                                if (mFunctionFragment != null) {
                                    mFunctionFragment.updateTotalEstimate(
                                            mEditData.getClipInfo().getOriginalTotalTime(), true);
                                    mFunctionFragment.updateTrimEstimate(mEditData.getClipInfo()
                                            .getTotalTime(), true);
                                    setMakeVideoContentChange(0, false);
                                }

                                if (mTrimControlFragment != null) {
                                    mTrimControlFragment.setTrimPreviewShow(false, false);
                                }

                                mEngine.setClipToProject(0);
                                mEngine.videoForceSeek(0);
                            } else {
                                // Before start, the trim bar is set to cover the whole first clip.
                                // A 5000 ms clip gives start 0, end 5000, front 0, rear 5000,
                                // project time 5000 and trim range 5000.
                                VEClipData clipData = mEngine.getClipManager()
                                        .getClipData(0);

                                int duration = clipData.getDuration();

                                int clipType = clipData.getClipType();
                                mEditData.getTrimBarInfo().setTrimStartPos(0);
                                mEditData.getTrimBarInfo().setTrimEndPos(duration);
                                mEditData.getClipInfo()
                                        .setTotalTime(mEngine.getTotalClipTime());

                                mEditData.getTrimBarInfo().setFrontTrim(0);
                                mEditData.getTrimBarInfo().setRearTrim(duration);
                                mEditData.getTrimBarInfo().setProjectTime(duration);
                                mEditData.getTrimBarInfo().setTotalTrimRange(duration);
                                mEditData.getTrimBarInfo().setTrimPlayPos(0);
                                mEditData.getTrimBarInfo().setClipType(clipType);

                                if (mCreateMovieFragment != null) {
                                    mCreateMovieFragment.setClipManager(mEngine.getClipManager());
                                }
                            }
                        }
                        // Playback and thumbnail loading are stopped before the function fragment
                        // is removed and the engine is reset with the new paths.
                        mEngine.videoPause();
                        mEngine.cancelLoadThumbnail();

                        // commitAllowingStateLoss lets this run even after the activity state was
                        // saved. Any failure is only logged, so the reset below is still
                        // scheduled.
                        try {
                            if (mFunctionFragment != null) {
                                FragmentTransaction ft = VEMainActivityBase.this
                                        .getSupportFragmentManager().beginTransaction();
                                ft.remove(mFunctionFragment);
                                ft.commitAllowingStateLoss();
                            }
                        } catch (Exception e) {
                            VLog.d(TAG, "remove fragment error");
                            e.printStackTrace();
                        }

                        // The reset runs 100 ms later, after the removal transaction, which commit
                        // only schedules on the main thread.
                        mDelayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VLog.d(TAG, "reset path:" + mVEContent.getContentPath());
                                resetEngineState(resultArr);
                            }
                        }, 100);
                    }
                }
            });

        }

        @Override
        public void onSetContentDone(final ArrayList<String> resultArr) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    VLog.d(TAG, "onSetContentDone, mIsActivityStarted:" + mIsActivityStarted
                            + ", result size:" + resultArr.size());

                    // Set before any early return, so it records that the callback arrived, not
                    // that the content was accepted.
                    mIsSetContentDone = true;
                    // Slide show and overflow actions only need at least one result, and each uses
                    // its own toast. They skip the duration check and go straight to
                    // checkStateForEngineInit.
                    if ("com.lge.videostudio.intent.action.make_video.slide_show"
                            .equalsIgnoreCase(getIntent().getAction())) {
                        if (resultArr.size() < 1) {
                            VToast.show(VEMainActivityBase.this, R.string.vs_no_supported_files);
                            finish();
                            return;
                        }
                    } else if ("com.lge.videostudio.intent.action.make_video.overflow"
                            .equalsIgnoreCase(getIntent().getAction())) {
                        if (resultArr.size() < 1) {
                            VToast.show(VEMainActivityBase.this, R.string.vs_cannot_create_movie);
                            finish();
                            return;
                        }
                    } else {
                        // With no usable result, the first path is inspected. Camera mode 12 adds
                        // an extra toast before the general unsupported message.
                        if (resultArr.size() < 1) {
                            Uri uri = VEUtils.getUriFromFilePath(getContentResolver(),
                                    mVEContent.getContentPathIndex(0));
                            int cameraMode = VEUtils.getCameraMode(VEMainActivityBase.this, uri);
                            if (cameraMode == 12) {
                                VToast.show(VEMainActivityBase.this,
                                        R.string.sp_spm_cannotPlayUnsupportedContent_NORMAL);
                            }
                            VToast.show(VEMainActivityBase.this,
                                    R.string.vs_not_supported_video_type);
                            finish();
                            return;
                        }

                        // Content whose first path is on NAS storage is rejected outright.
                        boolean isCNAS = VEUtils.isNasStorageTypeFromPath(
                                VEMainActivityBase.this, mVEContent.getContentPathIndex(0));
                        if (isCNAS) {
                            VLog.d(TAG, "It is CNAS file. finish app");
                            VToast.show(VEMainActivityBase.this, R.string.cnas_toast);
                            finish();
                            return;
                        }
                        // Check the clip durations off the UI thread before the engine is initialized
                        mThreadMetadataOnSetContentDone = new VEThread(new Runnable() {
                            @Override
                            public void run() {
                                VLog.d(TAG, "run");
                                boolean isDurationSupported = VEUtils.isDurationSupported(
                                        VEMainActivityBase.this, resultArr);
                                // Load done is marked before the abort check, so the aborting side
                                // can see the worker has finished its work.
                                mThreadMetadataOnSetContentDone.setLoadDone(true);
                                if (mThreadMetadataOnSetContentDone.isAborted()) {
                                    VLog.d(TAG, "metadata thread onSetcontentDone aborted");
                                    mMetadataRetrieverHandler.sendEmptyMessage(MSG_METADATA_ABORT);
                                }
                                // When the durations are not supported, a positive total duration
                                // gets the "2 sec" toast and a total of 0 or less gets the
                                // unsupported-type toast. Toasts are posted to the UI thread
                                // because this runs on the worker.
                                if (isDurationSupported == false) {
                                    if (VEUtils.getTotalDurationForInit(VEMainActivityBase.this,
                                            resultArr) > 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                VToast.show(VEMainActivityBase.this,
                                                        R.string.vs_not_support_video_2sec);
                                            }
                                        });
                                    } else {

                                        Uri uri = VEUtils.getUriFromFilePath(getContentResolver(),
                                                mVEContent.getContentPathIndex(0));
                                        int cameraMode = VEUtils.getCameraMode(
                                                VEMainActivityBase.this, uri);
                                        if (cameraMode == 12) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    VToast.show(
                                                            VEMainActivityBase.this,
                                                            R.string.sp_spm_cannotPlayUnsupportedContent_NORMAL);
                                                }
                                            });
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                VToast.show(VEMainActivityBase.this,
                                                        R.string.vs_not_supported_video_type);
                                            }
                                        });
                                    }
                                    // The activity finishes straight from the worker, and no done
                                    // message is sent, so engine init does not continue.
                                    finish();
                                    return;
                                }
                                // Success hands control back to the main thread through the
                                // metadata handler, which continues the init.
                                mMetadataRetrieverHandler
                                        .sendEmptyMessage(MSG_METADATA_DONE_ONSETCONTENTDONE);
                            }
                        });
                        VLog.d(TAG, "isFinishing : " + isFinishing());
                        // The worker only starts if the activity is not already finishing. The
                        // return skips the direct checkStateForEngineInit below, which the handler
                        // path takes over.
                        if (!isFinishing()) {
                            mThreadMetadataOnSetContentDone.start();
                            return;
                        }
                    }

                    // Reached for the slide show and overflow actions, or when the activity was
                    // already finishing before the worker could start.
                    checkStateForEngineInit();
                }
            });
        }

    };
}
