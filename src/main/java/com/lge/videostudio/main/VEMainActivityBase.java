/*
 * Hosts a video editing screen built around one engine, one edit-data model and a set of swappable
 * fragments. Startup is staged: onSetContentDone checks clip durations on a worker VEThread, which
 * posts to MetadataRetrieverHandler, whose done message calls checkStateForEngineInit; that waits
 * until the activity is started, content is set and default assets are installed, and only then
 * engineInit starts the engine. Engine callbacks in mEngineInterface then build the fragments for
 * the current mode, map engine time to bar positions and report encoding, highlight and thumbnail
 * progress. The changePositionToTime and changeTimeToPosition families convert between bar
 * positions and playback time using the speed sections in mEditData, and they must stay inverses
 * of each other.
 */
package com.lge.videostudio.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.systemservice.core.SmartCoverManager;
import com.lge.videostudio.R;
import com.lge.videostudio.assetcommon.VELoadingProgressDialog;
import com.lge.videostudio.autohighlight.VEAutoHighlight;
import com.lge.videostudio.autohighlight.VEAutoHighlightInterface;
import com.lge.videostudio.autohighlight.VEAutoHighlightUtils;
import com.lge.videostudio.bgm.VEBGMData;
import com.lge.videostudio.engine.VEClipData;
import com.lge.videostudio.engine.VEClipManager;
import com.lge.videostudio.engine.VEContent;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.VEEngineBase;
import com.lge.videostudio.engine.VEEngineListener;
import com.lge.videostudio.engine.VEOnContentListener;
import com.lge.videostudio.engine.VEThumbnailData;
import com.lge.videostudio.engine.VEThumbnailsManager;
import com.lge.videostudio.engine.data.MakeVideoInfo;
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
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VEThread;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lanlaza.nexeditorsdk.nexFont;
import com.lanlaza.nexeditorsdk.nexTemplateManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class never assigns the view fields, the two buttons, mEngine, mVEContent,
 * mEncodingServiceManager, mEncodingProgressFragment, mEditCancelDialogFragment, mTemplateManager
 * or mSmartCoverManager. They must be set elsewhere before the callbacks below run, because most
 * of those callbacks use them without a null check. mEditData is the exception: resetEngineState
 * replaces it here.
 */
public class VEMainActivityBase extends FragmentActivity {
    // for log
    protected static final String TAG = "VEMainActivityBase";

    // view
    protected RelativeLayout mRootLayout;
    /**
     * switchToCreateMovieLayout replaces the layout params of this area together with
     * mPreviewOutsideArea, mPreviewFragmentArea and mCreateMovieFragmentArea, so any size set in a
     * layout file is overwritten whenever that method runs.
     */
    protected RelativeLayout mControlFragmentArea;
    /**
     * Its orientation is switched between horizontal (create-movie grid beside the preview in
     * landscape) and vertical (grid below, or no grid) by switchToCreateMovieLayout.
     */
    protected LinearLayout mPreviewOutsideArea;
    /**
     * Gets weight 1 with a zero width or height, depending on orientation, so it fills whatever
     * space the create-movie grid leaves free.
     */
    protected RelativeLayout mPreviewFragmentArea;
    /**
     * Shown only while the create-movie layout is on, and hidden again in a minimized freeform
     * window even when that layout is on.
     */
    protected RelativeLayout mCreateMovieFragmentArea;
    /**
     * Holds the save and cancel buttons. changeSaveBtnAreaVisibility toggles it and
     * changeSaveBarHeight resizes it; both do nothing while it is null.
     */
    protected RelativeLayout mButtonSet;

    // fragment
    protected VECineEffectFragment mCineEffectFragment;
    /**
     * Created only in the overflow make-video mode when the mode is MODE_FUNCTION_CREATEMOVIE.
     * While it stays added it is reused across engine re-initializations, and only its clip
     * manager is refreshed.
     */
    protected VECreateMovieGridFragment mCreateMovieFragment = null;
    /**
     * Never created here, yet saveClicked, onEncodingProgress, onEncodingDone and
     * updateUiAfterEncoding call it directly, so it must exist before a save can start.
     */
    protected VEEncodingProgressFragment mEncodingProgressFragment = null;
    /**
     * Receives progress from onCenterTrimEncodingProgress and is closed by
     * onCenterTrimEncodingDone, with dismiss() on a cancelled encode and dismissDialog() on the
     * other paths.
     */
    protected VEEncodingProgressFragment mCenterTrimEncodingProgressFragment;
    /**
     * Used only while the mode is MODE_EXTENDED_SPEED_CONTROL_MODE. Nearly every use also checks
     * that mode, because nothing here clears the reference when the mode changes.
     */
    protected VEExtendedSpeedControlFragment mExtendedSpeedControlFragment = null;
    protected VEFilterFragment mFilterFragment;
    /**
     * Recreated by onEngineInitialized and by every fragmentSwitch into MODE_FUNCTION or
     * MODE_FUNCTION_CREATEMOVIE. onContentChanged removes it from the fragment manager but keeps
     * the reference.
     */
    protected VEFunctionControlFragment mFunctionFragment = null;
    /**
     * Created by makeHighlight. The highlight progress and done callbacks use it without a null
     * check, so they rely on makeHighlight having run first.
     */
    protected VEHighLightControlFragment mHighLightControlFragment;
    protected VEHighlightNoteDialogFragment mHighlightNoteDialogFragment;
    protected VEHighlightTimeDialogFragment mHighlightTimeDialogFragment;
    protected VEKinemasterDownloadDialogFragment mKinemasterDownloadDialogFragment;
    protected VEKinemasterLaunchDialogFragment mKinemasterLaunchDialogFragment;
    /**
     * Created when entering MODE_MEMORIES_PLAY. onPlayEnd resets it whenever it is non-null,
     * whatever the current mode is.
     */
    protected VEMemoriesPlayFragment mMemoriesPlayFragment;
    /**
     * Never created here. Each use is null-guarded, so time updates to it are simply skipped when
     * it is absent.
     */
    protected VEPlayControlFragment mPlayControlFragment;
    /**
     * Created on the first engine initialization from the engine view and added to
     * preview_fragment_area. Later initializations reuse it and only pass it the engine's current
     * view.
     */
    protected VEPreviewFragment mPreviewFragment = null;
    protected VESoundtrackFragment mSoundtrackFragment;
    protected VETextEffectFragment mTextEffectFragment;
    /**
     * Used only in the overflow make-video mode. Its loading mode is 0 for the first thumbnail
     * load and 1 for content added later, and the done callbacks remove it at once after 500 ms on
     * screen, or after a delay otherwise.
     */
    protected VEThumbnailLoadProgressFragment mThumbnailLoadProgressDialogFragment;
    /**
     * Never created here. isTrimMode consults it before the slow-motion and extended-speed
     * fragments, so whenever it is set its trim state decides the result.
     */
    protected VETrimControlFragment mTrimControlFragment = null;
    /**
     * Shown by cancelClicked(1) when leaving would discard edits; it has to exist before cancel is
     * pressed.
     */
    protected VEEditCancelDialogFragment mEditCancelDialogFragment;
    /**
     * Used while the mode is MODE_SLOMO_PLAY. refreshSaveButtonByStyleView asks it for its trim
     * state without checking the mode, so a stale instance can still disable save.
     */
    protected VESlomoPlayFragment mSlomoPlayFragment = null;
    protected VEPreviewOnlyFragment mPreviewOnlyFragment;
    /**
     * Replaced with a new instance on every showStorageFullDialog call.
     */
    protected VEStorageFullDialogFragment mStorageFullDialogFragment;

    // tag for fragment
    public static final String TAG_CREATEMOVIE_FRAGMENT = "CreateMovieFragment";
    /**
     * These tags are given to the add, replace and show calls below, which repeat the same values
     * as string literals, so renaming a tag means changing those literals too.
     */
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

    /**
     * The theme tag matches the literal used when onSetThemeAsyncStarted shows
     * mThemeLoadingProgressDialog, and the thumbnail tag matches the show calls for
     * mThumbnailLoadProgressDialogFragment.
     */
    protected static final String TAG_ADD_CONTENT_LOADING_PROGRESS_DIALOG_FRAGMENT = "AddContentLoadingProgressDialogFragment";
    protected static final String TAG_THEME_LOADING_PROGRESS_DIALOG_FRAGMENT = "VEThemeLoadingProgressDialogFragment";
    protected static final String TAG_THUMBNAIL_LOAD_PROGRESS_DIALOG_FRAGMENT = "ThumbnailLoadProgressDialogFragment";

    private static final int MSG_FINISH_TIMEOUT = 0;
    /**
     * Several message codes here share the value 0. That works because each Handler only receives
     * its own messages: setSystemUiFullScreen sends what 0 to mSystemUiVisibilityHandler, and the
     * other handlers never see it.
     */
    public static final int MSG_SYSTEM_UI_VISIBILITY_UPDATE = 0;

    /**
     * Same value as msgEngineInit, so when MetadataRetrieverHandler receives it, it calls
     * checkStateForEngineInit.
     */
    private static final int MSG_METADATA_DONE_ONSETCONTENTDONE = 1;
    /**
     * Sent by the metadata worker when its VEThread was aborted. It is negative so it cannot
     * collide with the done code 1 and the error code 2.
     */
    private static final int MSG_METADATA_ABORT = -1;
    /**
     * Values for arg1 of the system UI message. SystemUIVisibilityHandler leaves fullscreen only
     * for 1 and enters it for any other value, so a caller passing View.VISIBLE (0) outside
     * multi-window ends up entering fullscreen.
     */
    public static final int SYSTEMUI_SET_FULLSCREEN = 0;
    public static final int SYSTEMUI_UNSET_FULLSCREEN = 1;

    /**
     * The only message sent to mCleanViewTimerHandler. Callers remove any pending one before
     * re-arming it, so at most one delayed clean-view request is queued at a time.
     */
    protected static final int MSG_FOR_AUTO_CLEAN_VIEW = 0;

    /**
     * Central edit model shared with fragments through their constructors and argument bundles.
     * resetEngineState replaces this reference with a new VEEditData, so any holder of the old
     * object no longer sees later edits.
     */
    protected VEEditData mEditData = null;
    /**
     * Filled by fragmentSwitch with VEAutoHighlightUtils.copyEditData when leaving memories play,
     * and written to the saved state under first_init_backup_editData.
     */
    protected VEEditData mFirstInitBackupEditData = null;
    /**
     * Created in connectAutoHighlight and handed to the engine through the listener's
     * getAutoHighlight.
     */
    protected VEAutoHighlight mAutoHighlight;
    protected VEEngine mEngine = null;

    // activity lifecycle status
    protected boolean mIsActivityStopped = false;
    /**
     * Mirror of the trim state that setTrimMode pushes to fragments; setTrimMode only forwards
     * changes. resetEngineState and cancelClicked clear it directly without telling any fragment.
     */
    protected boolean mIsTrimming = false;

    // status for encoding
    protected int mEncodingStopReason = 0;
    /**
     * Set true only after a highlight export has been scanned. While it is true,
     * onEngineInitialized skips restoring the trim play position and seeks to the engine's preview
     * time instead.
     */
    protected boolean mHighLightDone = false;
    /**
     * Passed to engine startInitialize and to the preview play/pause button, and saved under
     * enter_from_snapshot.
     */
    protected boolean mIsSnapShot = true;

    protected VEContent mVEContent;
    protected boolean mFinishInit;
    /**
     * Plain Handler created with the activity. It runs the 100 ms engine reset after a content
     * change and the 500 ms center-trim retry.
     */
    protected Handler mDelayHandler = new Handler();
    /**
     * Must be set before setRandomTheme runs, since that method calls loadTemplate and
     * getTemplates on it.
     */
    protected nexTemplateManager mTemplateManager;
    /**
     * onTryToPlay asks it for audio focus; while it is null, playback is refused and an error
     * toast is shown.
     */
    protected VEExtEventReceiver mVEExtEventReceiver;
    /**
     * One of the three flags checkStateForEngineInit requires; nothing in this class sets it.
     */
    protected boolean mIsDefaultAssetInstalledDone = false;

    /**
     * Shown when the engine starts an async theme change, and removed by setFirstPreviewDone and
     * slomoThumbnailLoadingDone.
     */
    protected VELoadingProgressDialog mThemeLoadingProgressDialog = null;
    /**
     * Hidden once both the first preview and the first thumbnails are ready. Whichever of
     * setFirstPreviewDone and onFirstMainThumbnailLoadingDone completes second hides it, and only
     * while it is still visible, so the one-time follow-up work runs once.
     */
    protected View mLoadingView = null;
    protected TextView mMainLoadingTextView;
    /**
     * Styled from resources in onEngineInitialized and switchToCreateMovieLayout, while
     * changeSaveCancelBtnVisibility drives their visibility and enabled state through small
     * integer codes.
     */
    protected Button mCancelBtn, mSaveBtn;
    /**
     * Restored as the button backgrounds when the create-movie layout is switched on; nothing here
     * captures them.
     */
    protected Drawable mCancelDrawableBackup, mSaveDrawableBackup;
    protected VersionCheckTask mVersionCheckTask = null;
    /**
     * Holds a gallery picker result that arrived before the first thumbnails finished loading.
     * onFirstMainThumbnailLoadingDone replays it through cmAddActivityResult and then clears it.
     */
    protected Intent mIntentFromGalleryPicker;
    /**
     * Set when the first thumbnail load finishes; setFirstPreviewDone reads it to decide whether
     * the loading view can be hidden.
     */
    protected boolean mIsFirstThumbnailLoaded;
    /**
     * Gate for engine init and for resuming playback. When it is false at the end of an encode or
     * highlight, the engine is stopped and released.
     */
    protected boolean mIsActivityStarted = false;
    /**
     * Media-store URI of the last saved file, taken from the scan callback and returned to the
     * caller through setResultIntent.
     */
    protected Uri mResultUri = null;
    protected boolean mBGMSelected = false;
    protected boolean mFontSelected = false;
    protected boolean mResumeVideo = false;
    /**
     * Read only by setSystemUiFullScreen; switchToCreateMovieLayout calls isInMultiWindowMode()
     * instead.
     */
    protected boolean mIsInMultiWindowMode = false;

    /**
     * Set at the top of every onSetContentDone before any validation, so it becomes true even on
     * paths that then finish the activity.
     */
    protected boolean mIsSetContentDone = false;

    /**
     * Read by onFirstMainThumbnailLoadingDone to decide whether it, rather than
     * setFirstPreviewDone, should hide the loading view.
     */
    private boolean mIsFirstPreviewSetDone;

    /**
     * Fallback save location found when default storage is too small. showStorageFullDialog
     * inspects it to choose the dialog type and labels; it is looked up only for outputs under 4
     * GiB.
     */
    protected String mSecondaryPath = null;

    /**
     * Two worker threads check media metadata. Each one reports completion or abort through
     * mMetadataRetrieverHandler, and abortMetadataRetrieverThreads flags both.
     */
    private VEThread mThreadMetadataOnSetContentDone = null;
    private VEThread mThreadMetadataOnEngineInitialized = null;
    /**
     * Created with the activity, so its messages are handled on the thread that constructed the
     * activity.
     */
    private Handler mMetadataRetrieverHandler = new MetadataRetrieverHandler(this);

    /**
     * The handler classes below are static and hold only a weak reference, so a delayed message
     * still in the queue does not keep a destroyed activity alive.
     */
    protected Handler mSystemUiVisibilityHandler = new SystemUIVisibilityHandler(this);

    protected Handler mCleanViewTimerHandler = new CleanViewTimerHandler(this);

    protected Typeface mMainTypeface = Typeface.DEFAULT;

    /**
     * Selects the auto-highlight flow described in connectAutoHighlight. The engine reads and
     * writes it through the listener's getter and setter, and checkStateForEngineInit re-runs auto
     * highlight for slide shows when it is not -1.
     */
    protected int mFlagForOnActivityResultAutoHighlight = -1;

    /**
     * checkStateForEngineInit reads its cover state without a null check; a state of 1 skips
     * engine init.
     */
    protected SmartCoverManager mSmartCoverManager;

    /**
     * Applies fullscreen changes after the delay chosen by setSystemUiFullScreen, with the
     * requested state carried in arg1.
     */
    private static final class SystemUIVisibilityHandler extends Handler {
        WeakReference<VEMainActivityBase> wr;

        SystemUIVisibilityHandler(VEMainActivityBase activity) {
            wr = new WeakReference<VEMainActivityBase>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, get() returns null and the message is only
            // logged.
            VEMainActivityBase activity = wr.get();
            if (activity != null) {
                int mode = msg.arg1;
                VLog.d(TAG, "set fullscreen:" + mode);
                // Only 1 leaves fullscreen; any other arg1 value enters it.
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
     * Hides the preview controls after playback starts. It acts in MODE_FUNCTION on the function
     * fragment and in MODE_SLOMO_PLAY on the slow-motion fragment, and does nothing in other
     * modes.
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
                if (activity.mFunctionFragment != null && activity.mEditData != null
                        && activity.mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION) {
                    activity.mFunctionFragment.setCleanView(true);
                } else if (activity.mSlomoPlayFragment != null && activity.mEditData != null
                        && activity.mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    activity.mSlomoPlayFragment.setCleanView(true);
                }
            } else {
                VLog.d(TAG, "mab null");
            }
        }
    }

    /**
     * Never assigned here. The encode and highlight callbacks use it to report progress and
     * completion and to unbind.
     */
    protected VEEncodingServiceManager mEncodingServiceManager = null;

    /**
     * Receives content events and re-posts both callbacks to the UI thread before touching fields
     * or fragments.
     */
    protected VEOnContentListener mContentListener = new VEOnContentListener() {

        @Override
        public void onContentChanged(final ArrayList<String> resultArr) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The engine can be gone by the time the posted runnable runs, so the whole
                    // update is skipped then.
                    if (mEngine == null) {
                        return;
                    }

                    // An encode in progress is aborted first. Setting mEncodingStopReason to 1
                    // makes onEncodingDone take its cancelled path and return early.
                    if (mEngine.isSaving()) {
                        mEncodingStopReason = 1;
                        mEngine.stopEncoding(); // if encoding, stop it.
                        mEncodingServiceManager.unbindFromService();
                        VToast.show(VEMainActivityBase.this, R.string.vs_canceled);
                    }

                    // An empty result list means none of the source files is left, so the engine
                    // is released and the editor closes.
                    if (resultArr.size() == 0) {
                        VLog.d(TAG, "Content removed. finish");
                        mEngine.videoForceRelease();
                        // finishActivity(1) closes any activity this one started with request code
                        // 1, before this one finishes itself.
                        finishActivity(1);
                        finish();
                    } else {
                        // Image-based movies restart at the first clip: the selection and the grid
                        // highlight go back to index 0 before clip validity is checked again.
                        if (mEditData != null
                                && mEditData.getMakeVideoInfo().getIsMakeVideoFromImage()) {
                            mEngine.videoPause();
                            mEditData.getMakeVideoInfo().setSelectedIndex(0);
                            if (mCreateMovieFragment != null) {
                                mCreateMovieFragment.updateCurrentItemIndex(0);
                            }

                            mEngine.checkClipValidate();
                            // In the foreground, the totals and estimates are refreshed and the
                            // project is rebuilt from clip 0. Otherwise only the trim bar is reset
                            // to the full length of clip 0.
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
                                // Example: if clip 0 lasts 4000 ms, the trim window becomes
                                // 0–4000, with front trim 0, rear trim 4000, project time 4000 and
                                // total trim range 4000.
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
                        // Every non-empty path pauses playback and stops thumbnail loading before
                        // the reset is scheduled.
                        mEngine.videoPause();
                        mEngine.cancelLoadThumbnail();

                        // commitAllowingStateLoss lets the removal go through even after state has
                        // been saved; any other exception from the transaction is only logged.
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

                        // The reset runs 100 ms later on mDelayHandler, after the removal
                        // transaction has been queued; resetEngineState then reloads the engine
                        // with the new paths.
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

        // Validates the loaded content and either finishes with a toast or moves on toward engine
        // init. The slide-show and overflow actions only need at least one result; other actions
        // also refuse network-storage files and check durations on a worker thread.
        @Override
        public void onSetContentDone(final ArrayList<String> resultArr) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    VLog.d(TAG, "onSetContentDone, mIsActivityStarted:" + mIsActivityStarted
                            + ", result size:" + resultArr.size());

                    // Set before validation, so the flag records that content loading ended,
                    // whatever the outcome.
                    mIsSetContentDone = true;
                    // Action strings are compared ignoring case, and a launch with a null action
                    // falls through to the single-video branch.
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
                        // For a single-video launch an empty result means the file was refused. A
                        // slow-motion source gets an extra toast before the generic
                        // unsupported-type toast.
                        if (resultArr.size() < 1) {
                            Uri uri = VEUtils.getUriFromFilePath(getContentResolver(),
                                    mVEContent.getContentPathIndex(0));
                            int cameraMode = VEUtils.getCameraMode(VEMainActivityBase.this, uri);
                            if (cameraMode == VEConstants.CameraModeValue.CAMERA_MODE_SLOW_MOTION) {
                                VToast.show(VEMainActivityBase.this,
                                        R.string.sp_spm_cannotPlayUnsupportedContent_NORMAL);
                            }
                            VToast.show(VEMainActivityBase.this,
                                    R.string.vs_not_supported_video_type);
                            finish();
                            return;
                        }

                        // Files on this network storage type are refused outright, before any
                        // metadata work starts.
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
                                // Runs on the worker, since isDurationSupported inspects every
                                // result path and can block.
                                boolean isDurationSupported = VEUtils.isDurationSupported(
                                        VEMainActivityBase.this, resultArr);
                                // setLoadDone(true) marks the thread as past its blocking work;
                                // metadataRetrieverThreadLoadDone uses this to decide that an
                                // abort may finish the activity.
                                mThreadMetadataOnSetContentDone.setLoadDone(true);
                                // An abort requested while the check ran is reported instead of
                                // continuing, and the handler then decides whether to finish.
                                if (mThreadMetadataOnSetContentDone.isAborted()) {
                                    VLog.d(TAG, "metadata thread onSetcontentDone aborted");
                                    mMetadataRetrieverHandler.sendEmptyMessage(MSG_METADATA_ABORT);
                                    return;
                                }
                                // For unsupported durations, a positive total duration picks the
                                // duration-limit toast, while a total of zero or less picks the
                                // unsupported-type toast, with the extra slow-motion toast when
                                // the first file has that camera mode.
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
                                        if (cameraMode == VEConstants.CameraModeValue.CAMERA_MODE_SLOW_MOTION) {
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
                                    // The worker finishes the activity itself and never sends the
                                    // done message, so engine init is not attempted after a
                                    // rejected duration.
                                    finish();
                                    return;
                                }
                                // Success goes back through the handler, which treats this code
                                // like msgEngineInit and calls checkStateForEngineInit.
                                mMetadataRetrieverHandler
                                        .sendEmptyMessage(MSG_METADATA_DONE_ONSETCONTENTDONE);
                            }
                        });
                        VLog.d(TAG, "isFinishing : " + isFinishing());
                        // The worker is started only if the activity is not already finishing.
                        // Either way this path returns, so for single videos
                        // checkStateForEngineInit runs later from the handler and not here.
                        if (!isFinishing()) {
                            mThreadMetadataOnSetContentDone.start();
                            return;
                        }
                    }

                    // Reached only for the slide-show and overflow actions with a non-empty
                    // result.
                    checkStateForEngineInit();
                }
            });
        }

    };

    /**
     * Listener handed to the engine in engineInit. Several callbacks post their UI work with
     * runOnUiThread, which runs at once when already on the UI thread and queues the work
     * otherwise.
     */
    protected VEEngineListener mEngineInterface = new VEEngineListener() {
        // Converts each engine time report into a bar position and pushes it to whichever control
        // fragments exist. In the overflow make-video mode it also tracks which clip is playing;
        // elsewhere it stores the position as the trim play position and loops back to the trim
        // start when the trim end is reached.
        @Override
        public void onTimeChange(int time) {
            int currentTime = 0;
            // Each inverse mapping must match its forward mapping in changePositionToTime, or the
            // seek bar and the picture drift apart.
            if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                currentTime = changeTimeToPositionForExtendedSpeedPlay(time);
            } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                currentTime = changeTimeToPositionForSlomo(time);
            } else {
                currentTime = changeTimeToPosition(time);
            }

            if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                // Trimming one clip inside a multi-clip movie: the position is compared with the
                // trim end of the selected clip.
                if (isTrimMode()) {
                    int playingClipPosition = mEditData.getMakeVideoInfo().getSelectedIndex();
                    VEClipManager clipManger = mEngine.getClipManager();
                    if (clipManger != null) {
                        VEClipData clipData = clipManger.getClipData(playingClipPosition);
                        if (clipData != null) {
                            int clipTotalTime = clipData.getDuration();
                            if (mTrimControlFragment != null){
                                mTrimControlFragment.notifyTimeChange(currentTime, clipTotalTime);
                            }
                            if (mEditData.getTrimBarInfo().getTrimEndPos()  <= currentTime) { // 현재 play position이 트림 끝점을 넘어가면
                                // video 정지
                                mEngine.videoPause();

                                // play position 과 SeekBar를 trim 시작 위치로 변경
                                currentTime = mEditData.getTrimBarInfo().getTrimStartPos();
                                // Looping back stores the trim start as the play position, seeks
                                // the engine to the matching engine time and cancels a pending
                                // clean-view so the controls stay shown.
                                mEditData.getTrimBarInfo().setTrimPlayPos(currentTime);
                                mEngine.videoForceSeek(changePositionToTime(currentTime));
                                mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);

                                if (mTrimControlFragment != null){
                                    mTrimControlFragment.setTrimPlayPos(currentTime);
                                }
                            }
                        }
                    }
                } else {
                    // Without a native project there is no clip timeline to look up, so this
                    // report is skipped.
                    if (mEngine.getProject() == null
                            || mEngine.getProject().getNativeProject() == null) {
                        return;
                    }
                    int clipIndex = mEditData.getMakeVideoInfo().getSelectedIndex();
                    // getClipPosition maps the movie time to a clip index; a negative answer is
                    // treated as the first clip.
                    int selectedClipIndex = mEngine.getProject().getNativeProject().getClipPosition(currentTime);
                    if (selectedClipIndex < 0) {
                        VLog.w("VEMainActivityBase", "c index: " + selectedClipIndex);
                        selectedClipIndex = 0;
                    }
                    // An index past either the project clip count or the clip manager count means
                    // the two disagree, so this report is dropped.
                    if (selectedClipIndex >= mEngine.getProject().getTotalClipCount()
                            || selectedClipIndex >= mEngine.getClipManager().getClipCount()) {
                        return;
                    }
                    int presentClipStartTime = mEngine.getProject().getClip(selectedClipIndex)
                            .getProjectStartTime();
                    int presentClipDuration = mEngine.getClipManager().getClipData(selectedClipIndex)
                            .getDuration();
                    // Crossing into another clip moves the selection and scrolls the grid to it.
                    if (clipIndex != selectedClipIndex) {
                        setMakeVideoContentChange(selectedClipIndex, true);
                    }
                    if (mTrimControlFragment != null){
                        // The trim fragment gets the time relative to the clip start. Example: at
                        // 7500 ms into a movie whose current clip starts at 5000 ms and lasts 4000
                        // ms, it receives 2500 out of 4000.
                        mTrimControlFragment.notifyTimeChange(currentTime - presentClipStartTime,
                                presentClipDuration);
                    }
                    // PlayControlFragment
                    if (mPlayControlFragment != null){
                        // The play control gets the engine time converted back from the position,
                        // plus the position itself.
                        mPlayControlFragment.notifyTimeChange(changePositionToTime(currentTime),
                                currentTime);
                    }
                }
            } else {
                // Outside overflow mode each speed fragment is updated only while its own mode is
                // active, and is also given the position for its pinch scroll view.
                if (mExtendedSpeedControlFragment != null
                        && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.notifyTimeChange(currentTime,
                            mEngine.getTotalClipTime(), changePositionToTimeForExtendedSpeed(currentTime));
                    mExtendedSpeedControlFragment.setTrimPlayPosToPinchScrollView(currentTime);
                }
                if (mSlomoPlayFragment != null
                        && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.notifyTimeChange(currentTime,
                            mEngine.getTotalClipTime(), changePositionToTimeForSlomo(currentTime));
                    mSlomoPlayFragment.setTrimPlayPosToPinchScrollView(currentTime);
                }
                if (mTrimControlFragment != null) {
                    mTrimControlFragment.notifyTimeChange(currentTime, mEngine.getTotalClipTime());
                }
                if (mPlayControlFragment != null) {
                    mPlayControlFragment.notifyTimeChange(changePositionToTime(currentTime),
                                currentTime);
                }

                // update Trim info including speed mode.
                mEditData.getTrimBarInfo().setTrimPlayPos(currentTime);
                // when play reached trim(end), stop playing.
                if (isTrimMode()) {
                    // Reaching the trim end pauses, rewinds to the trim start and tells only the
                    // fragment for the current mode. The trim fragment is the fallback here and is
                    // called without a null check, so it must exist in that case.
                    if (mEditData.getTrimBarInfo()
                            .getTrimEndPos() <= currentTime) {
                        // video pause
                        mEngine.videoPause();

                        // change position and seekbar to trim(start)
                        currentTime = mEditData.getTrimBarInfo()
                                .getTrimStartPos();
                        mEditData.getTrimBarInfo().setTrimPlayPos(
                                currentTime);
                        if (mExtendedSpeedControlFragment != null
                                && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                            mExtendedSpeedControlFragment.setTrimPlayPos(currentTime);
                        } else {
                            if (mSlomoPlayFragment != null
                                    && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                                mSlomoPlayFragment.setTrimPlayPos(currentTime);
                            } else {
                                mTrimControlFragment.setTrimPlayPos(currentTime);
                            }
                        }
                        // The seek target is converted back to engine time, because the stored
                        // value is a bar position.
                        mEngine.videoForceSeek(changePositionToTime(currentTime));
                        // Pending auto-hide is cancelled and the current mode's controls are shown
                        // again, so the user sees the rewind.
                        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
                        if (mExtendedSpeedControlFragment != null
                                && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                            mExtendedSpeedControlFragment.setCleanView(false);
                        } else {
                            if (mSlomoPlayFragment != null
                                    && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                                mSlomoPlayFragment.setCleanView(false);
                            } else {
                                if (mFunctionFragment != null
                                        && mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION) {
                                    mFunctionFragment.setCleanView(false);
                                }
                            }
                        }
                    }
                }

                // Update memories play seekbar
                if (mMemoriesPlayFragment != null
                        && mEditData.getCurrentMode() == VEConstants.MODE_MEMORIES_PLAY) {
                    VLog.d("VEMainActivityBase", "mEngine.getDuration() = " + mEngine.getDuration());
                    VLog.d("VEMainActivityBase", "mEngine.getPreviewTime() = " + mEngine.getPreviewTime());
                    VLog.d("VEMainActivityBase", "mEngine.getTotalClipTime() = " + mEngine.getTotalClipTime());
                    // Memories play gets both the converted time and the raw position, and the
                    // position is stored as the trim play position for later restores.
                    mMemoriesPlayFragment.notifyTimeChange(changePositionToTime(currentTime),
                            currentTime);
                    // update current time of trim bar when time changed.
                    mEditData.getTrimBarInfo().setTrimPlayPos(currentTime);
                }
            }
        }

        // Ends a save and takes one of three paths. A cancelled encode (stop reason 1) only closes
        // the dialog and rewinds; a failure shows an error and unbinds the service; success scans
        // the file into the media store and finishes the screen from the scan callback.
        @Override
        public void onEncodingDone(boolean isError, int result) {
            VLog.i("VEMainActivityBase", "isError = " + isError + ", result = " + result
                    + ", stopReason = " + mEncodingStopReason);

            if (mTrimControlFragment != null && mTrimControlFragment.isResumed()) {
                mTrimControlFragment.refreshButtonEnabled();

                if (mTrimControlFragment.isTrimMode()) {
                    // Delete stays enabled only if at least 1000 ms would remain after removing
                    // the trimmed range. Example: total 5000 with trim 1000–4500 leaves 1500, so
                    // it stays enabled; trim 500–4800 leaves 700 and disables it.
                    if ((mEditData.getClipInfo().getTotalTime() - (mEditData.getTrimBarInfo()
                            .getTrimEndPos() - mEditData.getTrimBarInfo().getTrimStartPos())) < 1000) {
                        mTrimControlFragment.setDeleteButtonEnabled(false);
                    } else {
                        mTrimControlFragment.setDeleteButtonEnabled(true);
                    }
                }
            }

            if (mExtendedSpeedControlFragment != null && mExtendedSpeedControlFragment.isResumed()) {
                mExtendedSpeedControlFragment.refreshButtonEnabled();
            }

            if (mSlomoPlayFragment != null && mSlomoPlayFragment.isResumed()) {
                mSlomoPlayFragment.refreshButtonEnabled();
            }

            // Save button state is recomputed before any path returns, so it is correct even after
            // a cancel.
            refreshSaveButtonByStyleView();

            // if encoding progress was cancelled
            if (mEncodingStopReason == 1) {
                if (mEncodingProgressFragment != null && mEncodingProgressFragment.isAdded()) {
                    mEncodingProgressFragment.dismissDialog();
                }
                mEngine.videoForceSeek(0);
                return;
            }

            // Any error flag or non-zero result counts as a failure.
            if (isError || result != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEncodingProgressFragment.dismissDialog();
                        VToast.show(getBaseContext(), R.string.vs_cannot_save_video);
                    }
                });
                // The service is told about the failure with a null URI before it is unbound.
                mEncodingServiceManager.notifyEncodingDone(isError, result,
                        mEncodingStopReason, mIsActivityStarted, null);
                mEncodingServiceManager.unbindFromService();

                setSystemUiFullScreen(View.VISIBLE);
            } else {
                VLog.i("VEMainActivityBase", "scan File");
                // MediaScannerConnection.scanFile adds the saved file to the media store and
                // reports its content URI asynchronously; everything after the save, including
                // finishing the screen, waits for that callback.
                MediaScannerConnection.scanFile(VEMainActivityBase.this,
                        new String[]{mEncodingServiceManager.getSavePath()}, new String[]{"video/*"},
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                VLog.i("VEMainActivityBase", "path = " + path + ", uri = " + uri);
                                mResultUri = uri;
                                // Progress reaches 100 only here, because onEncodingProgress
                                // reports at most 99.
                                mEncodingServiceManager.notifyEncodingProgress(100, mIsActivityStarted);
                                mEncodingServiceManager.notifyEncodingDone(isError, result, mEncodingStopReason, mIsActivityStarted, uri);
                                mEncodingServiceManager.unbindFromService();
                                updateUiAfterEncoding();
                            }
                        });
            }

            // Runs right after the scan is started rather than after it completes, so in the
            // background the engine is released while the scan is still pending.
            if (!mIsActivityStarted) {
                VLog.i("VEMainActivityBase", "onEncodingDone in background");
                mEngine.videoStop();
                mEngine.videoRelease();
            }
        }

        // Shifts progress down by one so 100 stays reserved for scan completion. Example: engine
        // 100 shows 99 and engine 1 shows 0; values outside 1–100 are ignored.
        @Override
        public void onEncodingProgress(int percent) {
            if (percent <= 100 && percent > 0) {
                mEncodingServiceManager.notifyEncodingProgress(percent - 1, mIsActivityStarted);
                mEncodingProgressFragment.updateProgress(percent - 1);
            }
        }

        // Runs after each engine start, both the first time and after a restart. A non-zero result
        // sends a worker off to classify the error; otherwise mEditData is filled from the first
        // clip, default trim and speed ranges are set, fragments for the mode are added on the
        // first pass, and playback seeks to the restored position.
        @Override
        public void onEngineInitialized(int result) {
            VLog.d("VEMainActivityBase", "onEngineInitialized:" + result);

            if (mTextEffectFragment != null) {
                mTextEffectFragment.setCurrentRatio(mEngine.getRatioMode());
            }

            // Image movies with result -1 get an action-specific code, and other sources get their
            // code replaced when the first file has the slow-motion camera mode. The final code
            // later picks the toast through getErrMessageId.
            if (result != 0) {
                if (mEditData.getMakeVideoInfo().getIsMakeVideoFromImage()
                        && result == -1) {
                    if ("com.lge.videostudio.intent.action.make_video.slide_show"
                            .equalsIgnoreCase(getIntent().getAction())) {
                        result = -5;
                    } else if ("com.lge.videostudio.intent.action.make_video.overflow"
                            .equalsIgnoreCase(getIntent().getAction())) {
                        result = -6;
                    }

                } else {
                    Uri uri = VEUtils.getUriFromFilePath(getContentResolver(), mVEContent
                            .getContentPathIndex(0));
                    int cameraMode = VEUtils.getCameraMode(VEMainActivityBase.this, uri);
                    if (cameraMode == VEConstants.CameraModeValue.CAMERA_MODE_SLOW_MOTION) {
                        result = -8;
                    }
                }

                // The first content's file path is needed for the metadata check. Document URIs
                // and plain content URIs are resolved differently, and if no path comes back the
                // toast is shown at once and the screen closes.
                String strSpecialChar = null;
                // resolve the file path of the first content
                Uri uriSpecialChar = VEUtils.getUriFromFilePath(getContentResolver(), mVEContent
                        .getContentPathIndex(0));
                if (uriSpecialChar != null) {
                    if (DocumentsContract.isDocumentUri(getApplicationContext(), uriSpecialChar)) {
                        strSpecialChar = VEUtils.getFilePathFromDocumentUri(
                                getApplicationContext(), uriSpecialChar);
                    } else {
                        strSpecialChar = VEUtils
                                .getPath(getApplicationContext(), uriSpecialChar);
                    }
                }
                final String FilePath;
                if (strSpecialChar != null) {
                    FilePath = strSpecialChar;
                } else {
                    final int m = VEUtils.getErrMessageId(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (m != -1) VToast.show(VEMainActivityBase.this, m);
                        }
                    });
                    mEngine.videoRelease();
                    finish();
                    return;
                }

                final int resultCode = result;
                // The worker opens the file with MediaExtractor and MediaMetadataRetriever and
                // replaces the result code with -9 when a raw-audio track sits in a video whose
                // width times height is at least 3840×2160. Any exception keeps the original code.
                mThreadMetadataOnEngineInitialized = new VEThread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        // what 2 is msgError, so the handler shows the toast for arg1, releases
                        // the engine and finishes.
                        msg.what = 2;
                        msg.arg1 = resultCode;

                        MediaExtractor extractor = new MediaExtractor();
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                        try {
                            extractor.setDataSource(FilePath);
                            retriever.setDataSource(FilePath);
                            // Marked as loaded as soon as both sources open, before the track
                            // scan, so an abort from here on can finish the activity.
                            mThreadMetadataOnEngineInitialized.setLoadDone(true);

                            String height = retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            String width = retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            for (int track = 0; track < extractor.getTrackCount(); track++) {
                                final String mime = extractor.getTrackFormat(track)
                                        .getString(MediaFormat.KEY_MIME);
                                VLog.d("VEMainActivityBase", "6ch MMS: mime:" + mime);

                                if (MediaFormat.MIMETYPE_AUDIO_RAW.equals(mime)) {
                                    // Missing height or width metadata gives null strings;
                                    // Integer.parseInt then throws, and the catch below keeps the
                                    // original code.
                                    if (Integer.parseInt(height) * Integer.parseInt(width) >= 3840
                                            * 2160) {
                                        VLog.d("VEMainActivityBase", "audio HiFi + UHD " + height + " " + width);
                                        msg.arg1 = -9;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Both objects are released whatever happened; the retriever release
                            // is wrapped in its own catch for IOException.
                            try {
                                retriever.release();
                            } catch (java.io.IOException e) {
                                e.printStackTrace();
                            }
                            extractor.release();
                        }

                        // An abort replaces the error message with the abort code, so the handler
                        // decides whether to finish.
                        if (mThreadMetadataOnEngineInitialized.isAborted()) {
                            VLog.d("VEMainActivityBase", "metadata thread onEngineInitialized aborted");
                            mMetadataRetrieverHandler.sendEmptyMessage(-1);
                        } else {
                            mMetadataRetrieverHandler.sendMessage(msg);
                        }
                    }
                });

                // The worker is not started once the activity is finishing, and the method returns
                // in both cases.
                if (!isFinishing()) {
                    mThreadMetadataOnEngineInitialized.start();
                }
                return;
            }

            // Check fps
            if (!mEditData.getMakeVideoInfo().getIsMakeVideoFromImage() && mEngine.getFirstClipFps() <= 0) {
                // fps error Message
                VLog.e("VEMainActivityBase", "fps error. Not supported files");
                // A video whose first clip reports no positive frame rate is refused with the
                // message for code -1, and the engine is released.
                final int msgId;
                msgId = VEUtils.getErrMessageId(-1);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VToast.show(VEMainActivityBase.this, msgId);
                    }
                });

                // Finish
                mEngine.videoRelease();
                finish();
                return;
            }

            // Both fragment areas become visible only after a successful init.
            findViewById(R.id.preview_fragment_area).setVisibility(View.VISIBLE);
            findViewById(R.id.control_fragment_area).setVisibility(View.VISIBLE);

            // get First Clip Size
            mEditData.getClipInfo().setFirstClipWidth(mEngine.getFirstClipWidth());
            mEditData.getClipInfo().setFirstClipHeight(mEngine.getFirstClipHeight());
            mEditData.getClipInfo().setFirstClipBitrate(mEngine.getFirstClipBitrate());
            mEditData.getClipInfo().setTotalTime(mEngine.getTotalClipTime());
            // In overflow mode the original total is refreshed every time; otherwise it is set
            // only while still -1, so a value restored from saved state survives a restart.
            if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                mEditData.getClipInfo().setOriginalTotalTime(mEngine.getTotalClipOriginalTime());
            } else {
                if (mEditData.getClipInfo().getOriginalTotalTime() == -1) {
                    mEditData.getClipInfo().setOriginalTotalTime(mEngine.getTotalClipOriginalTime());
                }
            }
            mEditData.getClipInfo().setFirstClipOrientation(mEngine.getFirstClipOrientation());

            Uri uri = VEUtils.getUriFromFilePath(getContentResolver(), mVEContent
                    .getContentPathIndex(0));
            int cameraMode = VEUtils.getCameraMode(VEMainActivityBase.this, uri);
            // The camera mode of the first content is stored with the clip info for the fragments
            // to read.
            mEditData.getClipInfo().setCameraMode(cameraMode);

            // init trimBar start and end position
            if (mEditData.getTrimBarInfo().getTrimStartPos() == -1) {
                // -1 marks an unset value throughout mEditData, and unset bounds get defaults
                // here.
                mEditData.getTrimBarInfo().setTrimStartPos(0);
            }

            // duration of the selected clip
            int clipDuration = mEngine.getClipManager().getClipData(
                    mEditData.getMakeVideoInfo().getSelectedIndex()).getDuration();
            // A trim end that is unset or beyond the selected clip is clamped to the clip
            // duration. Example: a restored trim end of 9000 on a 6000 ms clip becomes 6000.
            if (mEditData.getTrimBarInfo().getTrimEndPos() == -1
                    || mEditData.getTrimBarInfo().getTrimEndPos() > clipDuration) {
                mEditData.getTrimBarInfo().setTrimEndPos(
                        clipDuration);
            }

            // set default value. Position of fast play
            if (mEditData.getSpeedBarInfo().getSpeed1StartPos() == -1) {
                // Unset speed section 1 becomes an empty range at 0, and section 2 an empty range
                // at the clip end, so neither changes time until the user sets it.
                mEditData.getSpeedBarInfo().setSpeed1StartPos(0);
            }
            if (mEditData.getSpeedBarInfo().getSpeed1EndPos() == -1) {
                mEditData.getSpeedBarInfo().setSpeed1EndPos(0);
            }
            if (mEditData.getSpeedBarInfo().getSpeed2StartPos() == -1
                    || mEditData.getSpeedBarInfo().getSpeed2StartPos() > clipDuration) {
                mEditData.getSpeedBarInfo().setSpeed2StartPos(
                        clipDuration);
            }
            if (mEditData.getSpeedBarInfo().getSpeed2EndPos() == -1
                    || mEditData.getSpeedBarInfo().getSpeed2EndPos() > clipDuration) {
                mEditData.getSpeedBarInfo().setSpeed2EndPos(
                        clipDuration);
            }

            // Restart path: the first pass has already run (mIsActivityStopped is set at its end)
            // and the engine reports that it finished initializing, so existing fragments are
            // refreshed instead of created.
            if (mIsActivityStopped && mEngine.GetFinishInitializeState() == true) {
                VLog.d("VEMainActivityBase", "Engine Initialize later");

                if (mPreviewFragment != null) {
                    VLog.d("VEMainActivityBase", "setPreview onEngineInitialized");
                    mPreviewFragment.setVisiblity(View.VISIBLE);
                    // The preview fragment is given the engine's current view, which is
                    // re-obtained on every init.
                    mPreviewFragment.setPreview(mEngine.getEngineView());
                }

                if (mTrimControlFragment != null) {
                    mTrimControlFragment.setData(mEditData);
                    mTrimControlFragment.setTrimMode(mIsTrimming);
                    VLog.d("VEMainActivityBase", "isNeedThumbnailLoading"+mTrimControlFragment.isNeedThumbnailLoading());
                    // The trim bar thumbnails are requested again only when the fragment says it
                    // needs them.
                    if (mTrimControlFragment.isNeedThumbnailLoading()) {
                        trimThumbnailBarReadyToDraw();
                    }
                }

                if (mMemoriesPlayFragment != null) {
                    mMemoriesPlayFragment.setCleanView(false);
                }

                // Returning to the create-movie screen of an overflow movie restores that layout;
                // every other mode gets the standard button styling.
                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW
                        && mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                    switchToCreateMovieLayout(true, getResources().getConfiguration());
                    changeSaveBtnAreaVisibility(View.VISIBLE);
                } else {
                    mSaveBtn.setTextColor(getResources().getColorStateList(
                            R.color.selector_button_save, null));
                    mSaveBtn.setBackground(getResources().getDrawable(
                            R.drawable.ripple_button_rectangle, null));
                    mCancelBtn.setTextColor(getResources().getColorStateList(
                            R.color.selector_button_save, null));
                    mCancelBtn.setBackground(getResources().getDrawable(
                            R.drawable.ripple_button_rectangle, null));
                }

                // set total time for memories play seekbar
                if (mEditData.getCurrentMode() == VEConstants.MODE_MEMORIES_PLAY) {
                    // Memories play shows the engine duration as its total rather than the clip
                    // total.
                    mEditData.getClipInfo().setTotalTime(mEngine.getDuration());
                }
            } else {
                // First-time path: records the original first-clip size, creates the preview
                // fragment and sets the full-clip trim window.
                VLog.d("VEMainActivityBase", "Engine Initialize at first time");

                mEditData.getClipInfo().setOriginalClipWidth(mEngine.getFirstClipWidth());
                mEditData.getClipInfo().setOriginalClipHeight(mEngine.getFirstClipHeight());

                // The preview fragment is created only here, from the engine view and the shared
                // edit data.
                mPreviewFragment = new VEPreviewFragment(mEngine.getEngineView(), mEditData);

                // set start end position in trimbar
                mEditData.getTrimBarInfo().setTrimStartPos(0);
                mEditData.getTrimBarInfo().setTrimEndPos(clipDuration);
                mEditData.getClipInfo().setTotalTime(
                        mEngine.getTotalClipTime());
                mEditData.getTrimBarInfo().setFrontTrim(0);
                mEditData.getTrimBarInfo().setRearTrim(clipDuration);
                mEditData.getTrimBarInfo().setProjectTime(clipDuration);
                mEditData.getTrimBarInfo().setTotalTrimRange(clipDuration);
                mEditData.getClipInfo().setFps(mEngine.getFirstClipFps());

                // Video sources flagged as slow-motion or extended-speed enter a speed mode. The
                // engine may supply saved speed data; when it does not, a default section is
                // created.
                if (!mEditData.getMakeVideoInfo().getIsMakeVideoFromImage()
                        && (mEditData.getClipInfo().getIsSlowMotionVideo() || mEditData.getClipInfo().getIsExtendedSpeedMode())) {
                    if (mEditData.getClipInfo().getIsExtendedSpeedMode()) {
                        VLog.d("VEMainActivityBase", "EXTENDED SPEED PLAY MODE");
                        mEditData.setCurrentMode(VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE);
                        // The default extended section spans 15% to 85% of the clip at speed value
                        // 25, since (int)(1/(float)4*100) evaluates to 25. Example: a 10000 ms
                        // clip gets 1500–8500.
                        if (!mEngine.loadMetaDataForExtendedSpeedBar()) {
                            VLog.d("VEMainActivityBase", "loadMetaDataForExtendedSpeedBar false");
                            mEditData.getExtendedSpeedBarInfo().addSpeedInfo((int) (clipDuration * 0.15f)
                                    , (int) (clipDuration * 0.85f), (int)(1/(float)4*100));

                            mEditData.getExtendedSpeedBarInfo().setFullSlomo(true);
                        }
                    } else {
                        // slomo
                        VLog.d("VEMainActivityBase", "SLOMO PLAY MODE");
                        mEditData.setCurrentMode(VEConstants.MODE_SLOMO_PLAY);

                        // load meta data for slomo bar drawing
                        if (!mEngine.loadMetaDataForSlowmo()) {
                            VLog.d("VEMainActivityBase", "loadMetaDataForSlowmo false");
                            mEditData.getSlomoSpeedBarInfo().setSpeed1StartPos((int) (clipDuration * 0.15f));
                            mEditData.getSlomoSpeedBarInfo().setSpeed1EndPos((int) (clipDuration * 0.85f));
                            if (VEUtils.isSupportSuperSlowModel(VEMainActivityBase.this)) {
                                if (mEditData.getClipInfo().getFps() > 132.0f) {
                                    mEditData.getSlomoSpeedBarInfo().setSpeed1(3);
                                } else {
                                    mEditData.getSlomoSpeedBarInfo().setSpeed1(6);
                                }
                            } else {
                                if (mEditData.getClipInfo().getFps() > 132.0f) {
                                    mEditData.getSlomoSpeedBarInfo().setSpeed1(12);
                                } else {
                                    mEditData.getSlomoSpeedBarInfo().setSpeed1(25);
                                }
                            }

                            mEditData.getSlomoSpeedBarInfo().setFullSlomo(true);
                        }
                    }
                    // Marking the clip speed as edited makes the save button count this as an
                    // edit.
                    mEditData.getTrimBarInfo()
                            .setIsClipSpeedEdited(true);

                    if (mEditData.getClipInfo().getIsExtendedSpeedMode()) {
                        mEngine.setExtendedSpeedArea(mEditData);
                    } else {
                        mEngine.setSlomoSpeedArea(mEditData);
                    }
                    // Project and selected time come from the engine after the speed areas are
                    // applied, because the stretched total differs from the clip length.
                    mEditData.getTrimBarInfo().setProjectTime(mEngine.getTotalTime());
                    mEditData.getTrimBarInfo().setSelectedTime(mEngine.getTotalTime());
                    mEditData.getTrimBarInfo().setTrimPlayPos(0);

                    try {
                        MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Mode_Slomo");
                    } catch (Exception e) {
                        VLog.e("VEMainActivityBase", "mlt log error");
                    }

                    // Speed modes get a fixed bundled track as background music: type -5, an
                    // asset-relative path, start 0 and end -1.
                    mEditData.getBgmInfo().setBgmPath("slomo_music/My Life.mp3");
                    mEditData.getBgmInfo().setBgmId("");
                    mEditData.getBgmInfo().setBgmType(-5);
                    mEditData.getBgmInfo().setBgmName("");
                    mEditData.getBgmInfo().setBgmStartTime(0);
                    mEditData.getBgmInfo().setBgmEndTime(-1);

                    refreshSaveButtonByStyleView();

                    // Order matters: stop, reset the preview time and play position, set the
                    // music, then call projectUpdate so the project is rebuilt with it.
                    mEngine.videoStop();
                    mEngine.setPreviewTime(0);
                    mEditData.getTrimBarInfo().setTrimPlayPos(0);
                    mEngine.setBGM(mEditData.getBgmInfo().getBgmPath(), mEditData.getBgmInfo()
                            .getBgmStartTime(), mEditData.getBgmInfo().getBgmEndTime());
                    mEngine.projectUpdate();
                } else {
                    if (!mEditData.getMakeVideoInfo().getIsMakeVideoFromImage()) {
                        try {
                            MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Mode_Normal");
                        } catch (Exception e) {
                            VLog.e("VEMainActivityBase", "mlt log error");
                        }
                    }
                    // set default value. Position of fast play
                    mEditData.getSpeedBarInfo().setSpeed1StartPos(
                            (int) (clipDuration * 0.05f));// startpos
                    // Normal-mode defaults put fast-play sections at 5–15% and 85–95% of the clip.
                    // Example: 20000 ms gives 1000–3000 and 17000–19000.
                    mEditData.getSpeedBarInfo().setSpeed1EndPos(
                            (int) (clipDuration * 0.15f));// endpos
                    mEditData.getSpeedBarInfo().setSpeed2StartPos(
                            (int) (clipDuration * 0.85f));// startpos
                    mEditData.getSpeedBarInfo().setSpeed2EndPos(
                            (int) (clipDuration * 0.95f));// endpos

                    // Make-video modes start playback at 0, while a single video starts at 15% of
                    // the total clip time.
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW
                            || mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW) {
                        mEditData.getTrimBarInfo().setTrimPlayPos(0);
                    } else {
                        mEditData.getTrimBarInfo().setTrimPlayPos(
                                (int) (mEngine.getTotalClipTime() * 0.15f));
                    }
                }

                // Each mode adds the preview fragment and its own control fragment in one
                // transaction and shows or hides the save bar as that mode needs.
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    changeSaveBtnAreaVisibility(View.VISIBLE);
                    // The extended-speed fragment receives mEditData in its argument bundle under
                    // edit_data.
                    mExtendedSpeedControlFragment = new VEExtendedSpeedControlFragment();
                    Bundle data = new Bundle();
                    data.putParcelable("edit_data", mEditData);
                    mExtendedSpeedControlFragment.setArguments(data);

                    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.add(R.id.preview_fragment_area, mPreviewFragment,
                            "PreviewFragment");
                    fragmentTransaction.add(R.id.control_fragment_area,
                            mExtendedSpeedControlFragment, "ExtendedSpeedControlFragment");
                    fragmentTransaction.commitAllowingStateLoss();

                    mSaveBtn.setTextColor(getResources().getColorStateList(
                            R.color.selector_button_save, null));
                    mSaveBtn.setBackground(getResources().getDrawable(
                            R.drawable.ripple_button_rectangle, null));
                    mCancelBtn.setTextColor(getResources().getColorStateList(
                            R.color.selector_button_save, null));
                    mCancelBtn.setBackground(getResources().getDrawable(
                            R.drawable.ripple_button_rectangle, null));
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    changeSaveBtnAreaVisibility(View.VISIBLE);
                    mSlomoPlayFragment = new VESlomoPlayFragment();
                    Bundle data = new Bundle();
                    data.putParcelable("edit_data", mEditData);
                    mSlomoPlayFragment.setArguments(data);

                    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.add(R.id.preview_fragment_area, mPreviewFragment,
                            "PreviewFragment");
                    fragmentTransaction.add(R.id.control_fragment_area, mSlomoPlayFragment,
                            "SlomoPlayFragment");
                    fragmentTransaction.commitAllowingStateLoss();

                    mSaveBtn.setTextColor(getResources().getColorStateList(
                            R.color.selector_button_save, null));
                    mSaveBtn.setBackground(getResources().getDrawable(
                            R.drawable.ripple_button_rectangle, null));
                    mCancelBtn.setTextColor(getResources().getColorStateList(
                            R.color.selector_button_save, null));
                    mCancelBtn.setBackground(getResources().getDrawable(
                            R.drawable.ripple_button_rectangle, null));
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                    // Only overflow movies get this layout. The create-movie grid is added only
                    // when not already attached, so a restart reuses it with the new clip manager.
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                .beginTransaction();
                        mFunctionFragment = new VEFunctionControlFragment(mEditData);
                        fragmentTransaction.add(R.id.preview_fragment_area, mPreviewFragment,
                                "PreviewFragment");
                        fragmentTransaction.add(R.id.control_fragment_area, mFunctionFragment,
                                "FunctionControlFragment");

                        if (mCreateMovieFragment == null || !mCreateMovieFragment.isAdded()) {
                            mCreateMovieFragment = new VECreateMovieGridFragment(mEditData);
                            mCreateMovieFragment.setClipManager(mEngine.getClipManager());
                            fragmentTransaction.add(R.id.create_movie_fragment_area,
                                    mCreateMovieFragment, "CreateMovieFragment");
                        } else {
                            if (mCreateMovieFragment != null) {
                                mCreateMovieFragment.setClipManager(mEngine.getClipManager());
                            }
                        }
                        fragmentTransaction.commitAllowingStateLoss();

                        // The trim bar records the clip type of the selected clip, which later
                        // decides whether the trim bar is enabled.
                        int clipType = mEngine.getClipManager().getClipData(
                                mEditData.getMakeVideoInfo().getSelectedIndex()).getClipType();
                        // init trimbar
                        mEditData.getTrimBarInfo().setClipType(clipType);
                        switchToCreateMovieLayout(true, getResources().getConfiguration());
                        changeSaveBtnAreaVisibility(View.VISIBLE);
                    }
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION) {
                    changeSaveBtnAreaVisibility(View.VISIBLE);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    mFunctionFragment = new VEFunctionControlFragment(mEditData);
                    fragmentTransaction.add(R.id.preview_fragment_area, mPreviewFragment,
                            "PreviewFragment");
                    fragmentTransaction.add(R.id.control_fragment_area, mFunctionFragment,
                            "FunctionControlFragment");
                    fragmentTransaction.commitAllowingStateLoss();

                    mSaveBtn.setTextColor(getResources().getColorStateList(
                            R.color.selector_button_save, null));
                    mSaveBtn.setBackground(getResources().getDrawable(
                            R.drawable.ripple_button_rectangle, null));
                    mCancelBtn.setTextColor(getResources().getColorStateList(
                            R.color.selector_button_save, null));
                    mCancelBtn.setBackground(getResources().getDrawable(
                            R.drawable.ripple_button_rectangle, null));
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_MEMORIES_PLAY) {
                    VLog.d("VEMainActivityBase", "Memories play");
                    changeSaveBtnAreaVisibility(View.GONE);
                    // Memories play start pos 0
                    mEditData.getTrimBarInfo().setTrimPlayPos(0);
                    mSaveBtn.setTextColor(getResources().getColorStateList(
                            R.color.selector_button_save, null));
                    mSaveBtn.setBackground(getResources().getDrawable(
                            R.drawable.ripple_button_rectangle, null));
                    mCancelBtn.setTextColor(getResources().getColorStateList(
                            R.color.selector_button_save, null));
                    mCancelBtn.setBackground(getResources().getDrawable(
                            R.drawable.ripple_button_rectangle, null));
                    mEditData.getClipInfo().setTotalTime(mEngine.getDuration());

                    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    mMemoriesPlayFragment = new VEMemoriesPlayFragment(mEditData, false);
                    setFragmentBundleInfo(mMemoriesPlayFragment, "MemoriesPlayFragment");
                    setFragmentBundleInfo(mPreviewFragment, "PreviewFragment");
                    fragmentTransaction.add(R.id.preview_fragment_area, mPreviewFragment,
                            "PreviewFragment");
                    fragmentTransaction.add(R.id.control_fragment_area, mMemoriesPlayFragment,
                            "MemoriesPlayFragment");
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    // The preview_only extra selects a playback-only screen with no save bar.
                    if (getIntent().hasExtra("preview_only")) {
                        VLog.d("VEMainActivityBase", "Preview only start");
                        changeSaveBtnAreaVisibility(View.GONE);

                        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                .beginTransaction();
                        mPreviewOnlyFragment = new VEPreviewOnlyFragment();

                        setFragmentBundleInfo(mPreviewOnlyFragment, "PreviewOnlyFragment");
                        setFragmentBundleInfo(mPreviewFragment, "PreviewFragment");

                        fragmentTransaction.add(R.id.preview_fragment_area, mPreviewFragment,
                                "PreviewFragment");
                        fragmentTransaction.add(R.id.control_fragment_area, mPreviewOnlyFragment,
                                "PreviewOnlyFragment");
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        // Any other mode without the extra gets fragments only when it is
                        // MODE_TRIM_ONLY.
                        if (mEditData.getCurrentMode() == VEConstants.MODE_TRIM_ONLY) {
                            changeSaveBtnAreaVisibility(View.VISIBLE);
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                    .beginTransaction();
                            mFunctionFragment = new VEFunctionControlFragment(mEditData);
                            fragmentTransaction.add(R.id.preview_fragment_area, mPreviewFragment,
                                    "PreviewFragment");
                            fragmentTransaction.add(R.id.control_fragment_area, mFunctionFragment,
                                    "FunctionControlFragment");
                            fragmentTransaction.commitAllowingStateLoss();

                            mSaveBtn.setTextColor(getResources().getColorStateList(
                                    R.color.selector_button_save, null));
                            mSaveBtn.setBackground(getResources().getDrawable(
                                    R.drawable.ripple_button_rectangle, null));
                            mCancelBtn.setTextColor(getResources().getColorStateList(
                                    R.color.selector_button_save, null));
                            mCancelBtn.setBackground(getResources().getDrawable(
                                    R.drawable.ripple_button_rectangle, null));
                        }
                    }
                }

                // Marks that the first-time setup has run, so the next init with a finished engine
                // takes the restart branch.
                mIsActivityStopped = true;

                // Thumbnails are requested for whichever control fragment was just added.
                trimThumbnailBarReadyToDraw();
            }

            // Play position restore: function and trim-only modes seek to the saved trim position,
            // speed modes to their own saved position with matching focus, memories play to its
            // trim position, other unfinished modes to 0, and everything else, including after a
            // highlight, to the engine's preview time.
            if (mEditData.getTrimBarInfo().getTrimPlayPos() != -1 && !mHighLightDone
                    && (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION || mEditData.getCurrentMode() == VEConstants.MODE_TRIM_ONLY)) {
                // A slide show's total is only known from the engine duration at this point, so
                // the totals are set late here.
                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW) {
                    // late init common ui
                    mEditData.getClipInfo().setTotalTime(mEngine.getDuration());
                    if (mPlayControlFragment != null){
                        mPlayControlFragment.setTotalTime(mEngine.getDuration());
                    }
                }
                if (mFunctionFragment != null){
                    mFunctionFragment.updateTrimEstimate(mEditData.getClipInfo().getTotalTime(), true);
                }
                mEngine.videoForceSeek(changePositionToTime(mEditData.getTrimBarInfo()
                        .getTrimPlayPos()));
            } else if (mEditData.getSlomoSpeedBarInfo().getPlayPos() != -1
                    && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                mEngine.videoForceSeek(changePositionToTime(mEditData.getSlomoSpeedBarInfo()
                        .getPlayPos()));
                // View mode 2 restores seek bar focus, 1 restores the trim view, and any other
                // value restores controller focus, each from the saved play position.
                if (mEditData.getSlomoSpeedBarInfo().getViewMode() == 2) {
                    if (mSlomoPlayFragment != null){
                        mSlomoPlayFragment.setSeekbarFocus(mSlomoPlayFragment
                                .getFocusByPlayPos(mEditData.getSlomoSpeedBarInfo().getPlayPos()));
                    }
                } else if (mEditData.getSlomoSpeedBarInfo().getViewMode() == 1) {
                    if (mSlomoPlayFragment != null){
                        mSlomoPlayFragment.slomo_trim_restore();
                    }
                } else {
                    if (mSlomoPlayFragment != null){
                        mSlomoPlayFragment.setControllerFocus(mSlomoPlayFragment
                                .getFocusByPlayPos(mEditData.getSlomoSpeedBarInfo().getPlayPos()));
                    }
                }
            } else if (mEditData.getExtendedSpeedBarInfo().getPlayPos() != -1
                    && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                mEngine.videoForceSeek(changePositionToTime(mEditData.getExtendedSpeedBarInfo()
                        .getPlayPos()));
                if (mEditData.getExtendedSpeedBarInfo().getViewMode() == 2) {
                    if (mExtendedSpeedControlFragment != null){
                        mExtendedSpeedControlFragment.setSeekbarFocus(mExtendedSpeedControlFragment
                                .getFocusByPlayPos(mEditData.getExtendedSpeedBarInfo().getPlayPos()));
                    }
                } else if (mEditData.getExtendedSpeedBarInfo().getViewMode() == 1) {
                    if (mExtendedSpeedControlFragment != null){
                        mExtendedSpeedControlFragment.speed_trim_restore();
                    }
                } else {
                    if (mExtendedSpeedControlFragment != null){
                        mExtendedSpeedControlFragment.setControllerFocus(mExtendedSpeedControlFragment
                                .getFocusByPlayPos(mEditData.getExtendedSpeedBarInfo().getPlayPos()));
                    }
                }
            } else if (!mHighLightDone
                    && mEditData.getCurrentMode() != VEConstants.MODE_PREVIEW_ONLY
                    && mEditData.getCurrentMode() != VEConstants.MODE_SLOMO_PLAY
                    && mEditData.getCurrentMode() != VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                if (mEditData.getCurrentMode() == VEConstants.MODE_MEMORIES_PLAY) {
                    mEngine.videoForceSeek(changePositionToTime(mEditData.getTrimBarInfo()
                            .getTrimPlayPos()));
                    if (mMemoriesPlayFragment != null) {
                        mMemoriesPlayFragment.notifyTimeChange(changePositionToTime(mEditData
                                .getTrimBarInfo().getTrimPlayPos()), mEditData.getTrimBarInfo().getTrimPlayPos());
                    }
                } else {
                    mEngine.videoForceSeek(0);
                }
            } else {
                mEngine.videoForceSeek(mEngine.getPreviewTime());
            }

            // The preview fragment takes the engine's ratio mode and is made visible after the
            // seek.
            if (mPreviewFragment != null) {
                mPreviewFragment.setRatioMode(mEngine.getRatioMode());
                mPreviewFragment.setVisiblity(View.VISIBLE);
            }

            // Highlight mode hides the save bar; function and trim-only modes show it.
            if (mEditData.getCurrentMode() == VEConstants.MODE_HIGHLIGHT) {
                changeSaveBtnAreaVisibility(View.GONE);
            } else if(mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION
                    || mEditData.getCurrentMode() == VEConstants.MODE_TRIM_ONLY) {
                changeSaveBtnAreaVisibility(View.VISIBLE);
            }

            // Speed fragments reload the possibly replaced mEditData, and the save bar is shown
            // unless in multi-window mode.
            if (mSlomoPlayFragment != null && mEditData != null
                    && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                mSlomoPlayFragment.reLoad(mEditData);
                if (!isInMultiWindowMode()) {
                    changeSaveBtnAreaVisibility(View.VISIBLE);
                }
            }

            if (mExtendedSpeedControlFragment != null && mEditData != null
                    && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                mExtendedSpeedControlFragment.reLoad(mEditData);
                if (!isInMultiWindowMode()) {
                    changeSaveBtnAreaVisibility(View.VISIBLE);
                }
            }
        }

        // When playback reaches the end, rewinds to the trim start, or to 0 when unset, and resets
        // the controls for the current mode.
        @Override
        public void onPlayEnd() {
            int currentTime = 0;
            // In overflow mode the controls below are always reset to 0, even when the engine was
            // seeked to a trim start.
            if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                if (isTrimMode()) {
                    currentTime = mEditData.getTrimBarInfo().getTrimStartPos();
                    if (currentTime == -1) currentTime = 0;
                    mEditData.getTrimBarInfo().setTrimPlayPos(currentTime);
                    mEngine.videoForceSeek(changePositionToTime(currentTime));
                    mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);

                    if (mTrimControlFragment != null){
                        mTrimControlFragment.setTrimPlayPos(currentTime);
                        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
                    }
                } else {
                    // In create-movie mode the first clip becomes selected and is loaded into the
                    // project again.
                    if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                        setMakeVideoContentChange(0, true);
                        mEngine.setClipToProject(0);
                    }
                    mEngine.videoForceSeek(0);
                }
                // controls below are reset to the start of the movie
                currentTime = 0;
            } else {
                currentTime = mEditData.getTrimBarInfo().getTrimStartPos();
                if (currentTime == -1) currentTime = 0;
                mEngine.videoForceSeek(changePositionToTime(currentTime));

                // Function mode updates the trim fragment and the play position, then cancels
                // auto-hide so the controls stay visible.
                if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION) {
                    if (mTrimControlFragment != null) {
                        mTrimControlFragment.setTrimPlayPos(currentTime);
                    }
                    mEditData.getTrimBarInfo().setTrimPlayPos(currentTime);
                    // play pos will be changed to trimMarker's
                    mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
                    mFunctionFragment.setCleanView(false);
                } else if (mSlomoPlayFragment != null
                        && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.setTrimPlayPos(currentTime);
                    mEditData.getTrimBarInfo().setTrimPlayPos(currentTime);
                    mEditData.getSlomoSpeedBarInfo().setPlayPos(currentTime);
                    // play pos will be changed to trimMarker's
                    mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
                    mSlomoPlayFragment.setCleanView(false);
                    mSlomoPlayFragment.notifyTimeChange(currentTime);
                } else if (mExtendedSpeedControlFragment != null
                        && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.setTrimPlayPos(currentTime);
                    mEditData.getTrimBarInfo().setTrimPlayPos(currentTime);
                    mEditData.getExtendedSpeedBarInfo().setPlayPos(currentTime);
                    // play pos will be changed to trimMarker's
                    mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
                    mExtendedSpeedControlFragment.setCleanView(false);
                    mExtendedSpeedControlFragment.notifyTimeChange(currentTime);
                }
            }
            // Reset play button
            if (mEditData.getCurrentMode() != VEConstants.MODE_PREVIEW_ONLY && mPreviewOnlyFragment != null) {
                // The play button is shown only when a preview-only fragment exists while the mode
                // is something other than preview-only.
                mPreviewFragment.setPlayButtonVisibility(View.VISIBLE);
            }

            // reset time
            if (mPlayControlFragment != null){
                mPlayControlFragment.notifyTimeChange(changePositionToTime(currentTime), currentTime);
            }
            // Memories play is rewound to 0 and its controls are shown, whatever position the
            // other modes used.
            if (mMemoriesPlayFragment != null){
                mMemoriesPlayFragment.notifyTimeChange(changePositionToTime(currentTime), currentTime);
                mEditData.getTrimBarInfo().setTrimPlayPos(0);
                mMemoriesPlayFragment.setCleanView(false);
            }
        }

        // Only states 1 and 2 update the play/pause buttons, and the state is read again from the
        // engine inside the runnable rather than taken from the argument.
        @Override
        public void onStateChange(int before, int state) {
            if (state == 1 || state == 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMemoriesPlayFragment != null && mEditData.getCurrentMode() == VEConstants.MODE_MEMORIES_PLAY) {
                            mMemoriesPlayFragment.setPlayPauseButton(mEngine.getState());
                        }
                        if (mPreviewFragment != null) {
                            mPreviewFragment.setPlayPauseButton(mEngine.getState(), mIsSnapShot);
                            changeScreenStateByCurrentMode();
                        }
                    }
                });
            }
        }

        // Same one-step shift as encoding progress, so 100 is left for completion.
        @Override
        public void onHighlightProgress(int percent) {
            if (percent <= 100 && percent > 0) {
                mEncodingServiceManager.notifyEncodingProgress(percent - 1, mIsActivityStarted);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHighLightControlFragment.updateHighlightProgress(percent - 1);
                    }
                });
            }
        }

        // Mirrors onEncodingDone for highlight exports. A failure discards the highlight clip
        // data, resets the engine and removes the highlight fragment; success scans the file,
        // switches the project to the new file and reports RESULT_OK with its URI.
        @Override
        public void onHighlightDone(boolean isError, int result) {
            VLog.i("VEMainActivityBase", "isError = " + isError + ", result = " + result
                    + ", stopReason = " + mEncodingStopReason);

            // update text of textview
            mHighLightControlFragment.setHighlightDuration(mEngine
                    .getHighlightDuration());

            // A user cancel sets stop reason 1 in highLightCanceled, which has already reset the
            // state, so nothing more happens here.
            if (mEncodingStopReason == 1) {
                // do nothing
                return;
            }

            if (isError || result != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VToast.show(getBaseContext(), R.string.highlight_retry);
                    }
                });
                mEncodingServiceManager.notifyEncodingDone(isError, result,
                        mEncodingStopReason, mIsActivityStarted, null);

                mEncodingServiceManager.unbindFromService();
                mHighLightDone = false;
                // No engine or fragment work is done once the activity is going away.
                if (isFinishing() || isDestroyed()) {
                    VLog.d("VEMainActivityBase", "Activity is finishing");
                    return;
                }
                mEngine.clearHighlightClipData();
                // The engine reset is posted to the UI thread, while the fragment removal below is
                // committed directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetEngineState(null);
                    }
                });

                FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.remove(mHighLightControlFragment);
                fragmentTransaction.commitAllowingStateLoss();
                changeScreenStateByCurrentMode();

                changeSaveBtnAreaVisibility(View.VISIBLE);

                if (!mIsActivityStarted) {
                    VLog.i("VEMainActivityBase", "onHighlightDone in background");
                    mEngine.videoStop();
                    mEngine.videoRelease();
                }
            } else {
                VLog.i("VEMainActivityBase", "scan File");
                MediaScannerConnection.scanFile(VEMainActivityBase.this,
                        new String[]{mEncodingServiceManager.getSavePath()}, new String[]{"video/*"},
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                VLog.i("VEMainActivityBase", "path = " + path + ", uri = " + uri);

                                mResultUri = uri;
                                mEncodingServiceManager.notifyEncodingProgress(100, mIsActivityStarted);
                                mEncodingServiceManager.notifyEncodingDone(isError, result,
                                        mEncodingStopReason, mIsActivityStarted, mResultUri);
                                mEncodingServiceManager.unbindFromService();

                                // With mHighLightDone set, later inits seek to the engine preview
                                // time instead of the old trim position.
                                mHighLightDone = true;
                                mEngine.videoForceSeek(0);
                                // The highlight file becomes the project content, so the preview
                                // plays the exported result.
                                mEngine.refreshHighlightClipData(path);
                                mEngine.changeProjectForHighlight(getApplicationContext(),path);
                                setResultIntent(RESULT_OK, mResultUri);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHighLightControlFragment.updateHighlightProgress(100);
                                        mHighLightControlFragment.updateHighlightDone();
                                        if (mPreviewFragment != null) {
                                            mPreviewFragment.setPlayButtonVisibility(View.VISIBLE);
                                        }
                                        VToast.show(getBaseContext(),getString(R.string.ve_saved_to, "Quick Video Editor"));
                                    }
                                });
                                if (!mIsActivityStarted) {
                                    VLog.i("VEMainActivityBase", "onHighlightDone in background");
                                    mEngine.videoStop();
                                    mEngine.videoRelease();
                                }
                            }
                        });
            }
        }

        // Called when the engine has shown its first frame. It removes the theme dialog and, if
        // thumbnails are also ready, hides the loading view and starts one-time playback.
        @Override
        public void setFirstPreviewDone() {
            mIsFirstPreviewSetDone = true;

            // Slow-motion with more than one speed area returns before touching the dialog or the
            // loading view; slomoThumbnailLoadingDone carries out similar cleanup.
            if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY
                    && !mEditData.getSlomoSpeedBarInfo().isOnlyOneSpeedArea()) {
                return;
            }

            // Slide shows count as ready without waiting for thumbnails.
            boolean isFirstThumbnailSetDone =
                    mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW
                            || mIsFirstThumbnailLoaded;

            if (mThemeLoadingProgressDialog != null
                    && mThemeLoadingProgressDialog.isAdded()) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(mThemeLoadingProgressDialog);
                fragmentTransaction.commitAllowingStateLoss();
            }

            if (isFirstThumbnailSetDone) {
                if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
                    VLog.d("VEMainActivityBase", "Circle progressbar Done!");
                    mLoadingView.setVisibility(View.GONE);

                    // Preview-only starts playing right away and hides the play button only if
                    // play succeeded.
                    if (mEditData.getCurrentMode() == VEConstants.MODE_PREVIEW_ONLY
                            && mPreviewFragment != null) {
                        if (mEngine.videoPlay()) {
                            mPreviewFragment.setPlayButtonVisibility(View.INVISIBLE);
                        }
                    }

                    // Auto-start happens once per launch, for slide shows and slow-motion videos.
                    // The flag in ClipInfo is set before resuming so a second callback does not
                    // restart playback, and the controls auto-hide after 3000 ms.
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW
                            || (!mEditData.getMakeVideoInfo().getIsMakeVideoFromImage()
                            && mEditData.getClipInfo().getIsSlowMotionVideo())) {
                        if (mEditData.getClipInfo().getIsStartOnceWhenLaunchingApp()) {
                            // do nothing
                        } else {
                            mEditData.getClipInfo().setIsStartOnceWhenLaunchingApp(true);

                            if (mIsActivityStarted) {
                                mEngine.videoResume();
                            }

                            // clean up preview control buttons
                            mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
                            mCleanViewTimerHandler.sendEmptyMessageDelayed(MSG_FOR_AUTO_CLEAN_VIEW,
                                    3000L);
                        }
                    }

                    // An overflow create-movie screen reselects its current clip so the trim bar
                    // and grid match it.
                    if (mEditData != null
                            && mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW
                            && mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                        setMakeVideoContentChange(mEditData.getMakeVideoInfo().getSelectedIndex(), true);
                    }
                }
            }

            if (mPreviewFragment != null) {
                mPreviewFragment.setVisiblity(View.VISIBLE);
            }
        }

        @Override
        public void onSetTimeDone() {
            if (mCineEffectFragment != null && mCineEffectFragment.isAdded()) {
                mCineEffectFragment.onSetTimeDone();
            }
        }

        // Forwards the engine worker's abort as msgAbort (-1).
        @Override
        public void onEngineMetadataThreadAborted() {
            if (mMetadataRetrieverHandler != null) mMetadataRetrieverHandler.sendEmptyMessage(-1);
        }

        @Override
        public boolean isMainActivityFinishing() {
            return isFinishing();
        }

        @Override
        public void onPlayStart() {
        }

        // Playback is allowed only when audio focus is granted. Otherwise a toast explains why,
        // with a call-specific text while a voice or video call is active.
        @Override
        public boolean onTryToPlay() {
            if (mVEExtEventReceiver != null) {
                int result = mVEExtEventReceiver.audioFocusRegister();
                VLog.d("VEMainActivityBase", "audio focus gain result:" + result);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    return true;
                }
            }

            // Display playback error when there is no audio focus.
            int msgId = R.string.play_error_msg;
            if (VEUtils.isCallStatus(getApplicationContext()) ||
                    VEUtils.isVTCallStatus(getApplicationContext())) {
                msgId = R.string.play_error_msg_while_calling;
            }
            VToast.show(VEMainActivityBase.this, msgId);
            return false;
        }

        @Override
        public void onSetClipForExternalSave() {
        }

        // Shows the theme dialog only if it is neither added nor visible, so repeated starts do
        // not stack dialogs.
        @Override
        public void onSetThemeAsyncStarted() {
            VLog.d("VEMainActivityBase", "onSetThemeAsyncStarted main activity");
            if (mThemeLoadingProgressDialog != null
                    && !mThemeLoadingProgressDialog.isAdded()
                    && !mThemeLoadingProgressDialog.isVisible()) {
                mThemeLoadingProgressDialog.show(getSupportFragmentManager(),
                        "VEThemeLoadingProgressDialogFragment");
            }
        }

        @Override
        public void onSetExpiredTheme() {
            // An expired theme is reported, and the style info is cleared back to its defaults.
            VToast.show(VEMainActivityBase.this,
                    R.string.vs_expired_theme);

            // back to default
            mEditData.getStyleInfo().clear();
        }

        @Override
        public void onSetExpiredBgm(boolean showToast) {
            if (showToast) {
                // Show toast for bgm
                VToast.show(VEMainActivityBase.this,
                        R.string.vs_expired_bgm);
            }

            // back to default
            mEditData.getBgmInfo().clear();
            // After the music info is cleared, the volume seek bar is set to the cleared default
            // volume.
            if (mSoundtrackFragment != null) {
                mSoundtrackFragment.setBGMVolumeSeekbarProgress(mEditData.getBgmInfo().getBgmVolume());
            }
            mBGMSelected = false;

        }

        @Override
        public void onSetExpiredTextEffect() {
            VToast.show(VEMainActivityBase.this, R.string.vs_expired_font);

            // back to default
            mEditData.getTextEffectInfo().clear();
            mFontSelected = false;
        }

        // create movie thumb nail
        @Override
        public void onFirstMainThumbnailLoadingStart(final int count) {
            VLog.d("VEMainActivityBase", "onFirstMainThumbnailLoadingStart:" + count);
            // Only the overflow make-video mode shows the thumbnail progress dialog; loading mode
            // 0 marks the first load.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                        VLog.d("VEMainActivityBase", "mThumbnailLoadProgressDialogFragment:" +
                                mThumbnailLoadProgressDialogFragment);
                        if (mThumbnailLoadProgressDialogFragment != null) {
                            mThumbnailLoadProgressDialogFragment.setTotalCount(count);
                            mThumbnailLoadProgressDialogFragment.updateProgress(0);
                            mThumbnailLoadProgressDialogFragment.setCurrentLoadingMode(0);
                            if (!mThumbnailLoadProgressDialogFragment.isShown()) {
                                mThumbnailLoadProgressDialogFragment
                                        .show(getSupportFragmentManager(),
                                                "ThumbnailLoadProgressDialogFragment");
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onFirstMainThumbnailLoadingProgress(int total, final int progress) {
            VLog.d("VEMainActivityBase", "onFirstMainThumbnailLoadingProgress:" + total + ", " + progress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW
                            && mThumbnailLoadProgressDialogFragment != null) {
                        mThumbnailLoadProgressDialogFragment.updateProgress(progress);
                    }
                }
            });
        }

        // Runs once the first thumbnails for all clips are ready. In overflow mode it drops
        // refused inputs from the content lists, replays a queued gallery result or closes the
        // progress dialog; then, in every mode, it loads the main thumbnails into the current
        // mode's control fragment.
        @Override
        public void onFirstMainThumbnailLoadingDone(int total) {
            VLog.d("VEMainActivityBase", "onFirstMainThumbnailLoadingDone:" + total);
            // Set before the work is posted, so a setFirstPreviewDone arriving in between already
            // sees the thumbnails as ready.
            mIsFirstThumbnailLoaded = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                        int inputUriNum = mVEContent.getEditPath().size();
                        int contentClipNum = mEngine.getClipManager().getBackupClipData().size();

                        VLog.d("VEMainActivityBase", "inputUriNum:" + inputUriNum + ", contentClipNum:" + contentClipNum);

                        // Fewer loaded clips than input URIs means some inputs were refused.
                        // Example: 5 picked and 3 loaded rebuilds both lists from the 3 clips and
                        // shows the exclusion toast; zero loaded clips skips this.
                        if (contentClipNum > 0 && contentClipNum < inputUriNum) {
                            ArrayList<String> filePathArray = new ArrayList<String>();
                            ArrayList<Uri> contentArrayList = new ArrayList<Uri>();
                            VEClipManager clipManager = mEngine.getClipManager();
                            for (int i = 0; i < clipManager.getClipCount(); i++) {
                                String path = clipManager.getClipData(i).getClipPath();
                                Uri contentUri = VEUtils.getUriFromFilePath(getContentResolver(), path);
                                filePathArray.add(path);
                                contentArrayList.add(contentUri);
                            }
                            mVEContent.resetImagePath(filePathArray);
                            mEditData.getMakeVideoInfo().setContentsArrayList(contentArrayList);
                            VToast.show(VEMainActivityBase.this, R.string.vs_create_movie_exclude_unsupported);
                        }
                        // A picker result that came in early is processed now. The first-load flag
                        // is cleared again so that the add-content completion hides the loading
                        // view.
                        if (mIntentFromGalleryPicker != null) {
                            VLog.d("VEMainActivityBase", "Intent exception case");
                            if (mCreateMovieFragment != null) {
                                mCreateMovieFragment.setAddButtonEnable(false);
                            }
                            if (mThumbnailLoadProgressDialogFragment != null) {
                                mThumbnailLoadProgressDialogFragment.setCurrentLoadingMode(1);
                                mThumbnailLoadProgressDialogFragment.updateProgressText();
                            }
                            cmAddActivityResult(RESULT_OK, mIntentFromGalleryPicker);
                            mIntentFromGalleryPicker = null;
                            mIsFirstThumbnailLoaded = false;
                        } else {
                            VLog.d("VEMainActivityBase", "mThumbnailLoadProgressDialogFragment:" +
                                    mThumbnailLoadProgressDialogFragment);
                            if(mThumbnailLoadProgressDialogFragment != null
                                    && mThumbnailLoadProgressDialogFragment.getCurrentLoadingMode()
                                    == 0) {
                                // A dialog shown for more than 500 ms is removed at once;
                                // otherwise removal is delayed by the time already elapsed.
                                // Example: shown 200 ms ago means removal after another 200 ms.
                                long time = System.currentTimeMillis() -
                                        mThumbnailLoadProgressDialogFragment.getAttachedTime();
                                if (time > 500L) {
                                    VLog.d("VEMainActivityBase", "just remove dialog");
                                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.remove(mThumbnailLoadProgressDialogFragment);
                                    fragmentTransaction.commitAllowingStateLoss();
                                } else {
                                    VLog.d("VEMainActivityBase", "send message after " + time);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            VLog.d("VEMainActivityBase", "remove dialog on handler");
                                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                            fragmentTransaction.remove(mThumbnailLoadProgressDialogFragment);
                                            fragmentTransaction.commitAllowingStateLoss();
                                        }
                                    }, time);
                                }
                            }
                        }
                        refreshAddButtonForCreateMovie();
                    }
                    // Thumbnails go to the fragment of the current mode, and the trim bar is
                    // disabled for clip type 1 or for clips of 1000 ms or less.
                    mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                        @Override
                        public void onThumbnailLoaded(ArrayList<VEThumbnailData> results) {
                            if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                                if (mExtendedSpeedControlFragment != null) {
                                    mExtendedSpeedControlFragment.setThumbnails(results, mEngine.getTrimedTime());
                                    if (mEngine.getClipManager().getClipData(
                                            mEditData.getMakeVideoInfo().getSelectedIndex())
                                            .getClipType() == 1) {
                                        mExtendedSpeedControlFragment.setTrimBarEnabled(false);
                                    } else if (mEngine.getClipManager().getClipData(
                                            mEditData.getMakeVideoInfo().getSelectedIndex())
                                            .getDuration() <= 1000) {
                                        mExtendedSpeedControlFragment.setTrimBarEnabled(false);
                                    } else {
                                        mExtendedSpeedControlFragment.setTrimBarEnabled(true);
                                    }
                                }
                            } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                                if (mSlomoPlayFragment != null) {
                                    mSlomoPlayFragment.setThumbnails(results, mEngine.getTrimedTime());
                                    if (mEngine.getClipManager().getClipData(
                                            mEditData.getMakeVideoInfo().getSelectedIndex())
                                            .getClipType() == 1) {
                                        mSlomoPlayFragment.setTrimBarEnabled(false);
                                    } else if (mEngine.getClipManager().getClipData(
                                            mEditData.getMakeVideoInfo().getSelectedIndex())
                                            .getDuration() <= 1000) {
                                        mSlomoPlayFragment.setTrimBarEnabled(false);
                                    } else {
                                        mSlomoPlayFragment.setTrimBarEnabled(true);
                                    }
                                }
                            } else if (mEditData.getCurrentMode() == VEConstants.MODE_PREVIEW_ONLY) {
                                // don't have to do anything
                                // do not update trim fragment
                            } else {
                                // Trim-only mode seeks to 0 before the thumbnails are applied.
                                if (mEditData.getCurrentMode() == VEConstants.MODE_TRIM_ONLY) {
                                    VLog.d("VEMainActivityBase", "seek for over resolution after center trim");
                                    mEngine.videoForceSeek(0);
                                }
                                if (mTrimControlFragment != null) {
                                    mTrimControlFragment.setThumbnails(results, mEngine.getTrimedTime());
                                    if (mEngine.getClipManager().getClipData(
                                            mEditData.getMakeVideoInfo().getSelectedIndex())
                                            .getClipType() == 1) {
                                        mTrimControlFragment.setTrimBarEnabled(false);
                                    } else if (mEngine.getClipManager().getClipData(
                                            mEditData.getMakeVideoInfo().getSelectedIndex())
                                            .getDuration() <= 1000) {
                                        mTrimControlFragment.setTrimBarEnabled(false);
                                    } else {
                                        mTrimControlFragment.setTrimBarEnabled(true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onThumbnailLoadFailed(VEThumbnailsManager thumbnail) {
                            VLog.d("VEMainActivityBase", "onThumbnailLoadFailed");
                        }
                    });
                    // If the first preview arrived earlier, this completion hides the loading view
                    // and performs the one-time auto-start that setFirstPreviewDone would
                    // otherwise do.
                    if (mIsFirstPreviewSetDone && mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
                        VLog.d("VEMainActivityBase", "Circle progressbar Done!");
                        mLoadingView.setVisibility(View.GONE);

                        if (mEditData.getCurrentMode() == VEConstants.MODE_PREVIEW_ONLY
                                && mPreviewFragment != null) {
                            if (mEngine.videoPlay()) {
                                mPreviewFragment.setPlayButtonVisibility(View.INVISIBLE);
                            }
                        }

                        if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW
                                || (!mEditData.getMakeVideoInfo().getIsMakeVideoFromImage()
                                && mEditData.getClipInfo().getIsSlowMotionVideo())) {
                            if (mEditData.getClipInfo().getIsStartOnceWhenLaunchingApp()) {
                                // do nothing
                            } else {
                                mEditData.getClipInfo().setIsStartOnceWhenLaunchingApp(true);
                                if (mIsActivityStarted) {
                                    mEngine.videoResume();
                                }

                                // clean up preview control buttons
                                mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
                                mCleanViewTimerHandler.sendEmptyMessageDelayed(MSG_FOR_AUTO_CLEAN_VIEW,
                                        3000L);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onAddContentThumbnailLoadingStart(final int count) {
            VLog.d("VEMainActivityBase", "onAddContentThumbnailLoadingStart:" + count);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                        VLog.d("VEMainActivityBase", "mThumbnailLoadProgressDialogFragment:" +
                                mThumbnailLoadProgressDialogFragment);
                        if (mThumbnailLoadProgressDialogFragment != null) {
                            mThumbnailLoadProgressDialogFragment.setTotalCount(count);
                            mThumbnailLoadProgressDialogFragment.updateProgress(0);
                            // Loading mode 1 tells the dialog that content is being added rather
                            // than loaded for the first time.
                            mThumbnailLoadProgressDialogFragment.setCurrentLoadingMode(1);
                            if (!mThumbnailLoadProgressDialogFragment.isShown()) {
                                mThumbnailLoadProgressDialogFragment
                                        .show(getSupportFragmentManager(),
                                                "ThumbnailLoadProgressDialogFragment");
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onAddContentThumbnailLoadingProgress(int total, final int progress) {
            VLog.d("VEMainActivityBase", "onAddContentThumbnailLoadingProgress:" + total + ", " + progress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                        VLog.d("VEMainActivityBase", "mThumbnailLoadProgressDialogFragment:" +
                                mThumbnailLoadProgressDialogFragment);
                        if (mThumbnailLoadProgressDialogFragment != null) {
                            mThumbnailLoadProgressDialogFragment.updateProgress(progress);
                        }
                    }
                }
            });
        }

        // Commits the temporary content from an add. The edit data, the content object and the
        // engine each move their temporary entries into their main lists, then the grid, the
        // totals and the estimates are refreshed.
        @Override
        public void onAddContentThumbnailLoadingDone(int total) {
            VLog.d("VEMainActivityBase", "onAddContentThumbnailLoadingDone:" + total);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                        VLog.d("VEMainActivityBase", "mThumbnailLoadProgressDialogFragment:" +
                                mThumbnailLoadProgressDialogFragment);
                        if (mThumbnailLoadProgressDialogFragment != null) {
                            long time = System.currentTimeMillis() -
                                    mThumbnailLoadProgressDialogFragment.getAttachedTime();
                            if (time > 500L) {
                                VLog.d("VEMainActivityBase", "just remove dialog");
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.remove(mThumbnailLoadProgressDialogFragment);
                                fragmentTransaction.commitAllowingStateLoss();
                            } else {
                                VLog.d("VEMainActivityBase", "send message after " + time);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        VLog.d("VEMainActivityBase", "remove dialog on handler");
                                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.remove(mThumbnailLoadProgressDialogFragment);
                                        fragmentTransaction.commitAllowingStateLoss();
                                    }
                                }, time);
                            }
                        }
                    }
                    // The three temporary-to-main moves run together so the URI list, the content
                    // paths and the engine clips keep the same order and count.
                    mEditData.getMakeVideoInfo().addTempArrayListToMain(VEMainActivityBase.this);
                    mVEContent.addTempContentToMain();
                    mEngine.addTempClipToMainForCreateMovie();
                    refreshAddButtonForCreateMovie();
                    if (mCreateMovieFragment != null) {
                        mCreateMovieFragment.addTempDataToMainForAddContent();
                        mCreateMovieFragment.setClipManager(mEngine.getClipManager());
                    }

                    mEditData.getClipInfo().setOriginalTotalTime(mEngine.getTotalClipOriginalTime());
                    mEditData.getClipInfo().setTotalTime(mEngine.getTotalClipTime());
                    if (mFunctionFragment != null) {
                        mFunctionFragment.updateTotalEstimate(mEditData.getClipInfo()
                                .getOriginalTotalTime(), true);
                        mFunctionFragment.updateTrimEstimate(mEditData.getClipInfo()
                                .getTotalTime(), true);
                    }

                    if (mCreateMovieFragment != null) {
                        mCreateMovieFragment.setAddButtonEnable(true);
                    }

                    // Covers the case where a queued picker result took over the first load and
                    // cleared the first-load flag.
                    if (!mIsFirstThumbnailLoaded) {
                        mIsFirstThumbnailLoaded = true;
                        VLog.d("VEMainActivityBase");
                        if (mLoadingView != null
                                && mLoadingView.getVisibility() == View.VISIBLE) {
                            mLoadingView.setVisibility(View.GONE);
                        }

                        if (mEditData != null
                                && mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW
                                && mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                            setMakeVideoContentChange(mEditData.getMakeVideoInfo().getSelectedIndex(), true);
                        }
                    }

                }
            });
        }

        // Removes the failed item at the same index from all three temporary lists and from the
        // grid, so they stay aligned.
        @Override
        public void onAddContentThumbnailLoadingFail(int index) {
            VLog.d("VEMainActivityBase", "onAddContentThumbnailLoadingFail. index:" + index);
            VToast.show(VEMainActivityBase.this, R.string.vs_select_files_exclude_unsupported);
            mEditData.getMakeVideoInfo().removeTempContent(index);
            mVEContent.removeTempContent(index);
            mEngine.removeOneClipForCreateMove(index);
            if (mCreateMovieFragment != null) {
                mCreateMovieFragment.removeTempDataForAddContent(index);
            }
        }

        // Save is disabled (code 3) while the engine adjusts, then recomputed from the edit flags
        // once it is done.
        @Override
        public void onEngineAdjustStarted(boolean isAdjusting) {
            VLog.d("VEMainActivityBase", "is isAdjusting : " + isAdjusting);
            if (isAdjusting) {
                changeSaveCancelBtnVisibility(3, 0, null);
            } else {
                refreshSaveButtonByStyleView();
            }
        }

        // These three methods let the engine read the auto-highlight object and read or change the
        // flag that connectAutoHighlight and checkStateForEngineInit consult.
        @Override
        public VEAutoHighlight getAutoHighlight() {
            return mAutoHighlight;
        }

        @Override
        public void setAutoHighlightFlag(int flag) {
            mFlagForOnActivityResultAutoHighlight = flag;
        }

        @Override
        public int getAutoHighlightFlag() {
            return mFlagForOnActivityResultAutoHighlight;
        }

        // Finishes a center-trim re-encode, which cuts the trimmed range out of the clip. Error 29
        // with the error flag is retried after 500 ms; other failures close the dialog and show an
        // error; success shifts the speed sections around the cut, resets the trim bar to the new
        // clip length, leaves trim mode and, after the fragment's animation, redraws thumbnails.
        @Override
        public void onCenterTrimEncodingDone(boolean isError, int result, final boolean sizeChanged) {
            VLog.i("VEMainActivityBase", "isError = " + isError + ", result = " + result
                    + ", stopReason = " + mEncodingStopReason);

            if (mTrimControlFragment != null && mTrimControlFragment.isResumed()) {
                mTrimControlFragment.refreshButtonEnabled();

                if (mTrimControlFragment.isTrimMode()) {
                    if ((mEditData.getClipInfo().getTotalTime() - (mEditData.getTrimBarInfo()
                            .getTrimEndPos() - mEditData.getTrimBarInfo().getTrimStartPos())) < 1000) {
                        mTrimControlFragment.setDeleteButtonEnabled(false);
                    } else {
                        mTrimControlFragment.setDeleteButtonEnabled(true);
                    }
                }
            }

            // if encoding progress was cancelled
            if (mEncodingStopReason == 1) {
                // A cancelled trim only closes its own dialog.
                if (mCenterTrimEncodingProgressFragment != null && mCenterTrimEncodingProgressFragment.isAdded()) {
                    mCenterTrimEncodingProgressFragment.dismiss();
                }
                return;
            }

            if (isError || result != 0) {
                // This combination is retried by running centerTrim again after 500 ms; the log
                // names thumbnail loading as the cause.
                if (isError && result == 29) {
                    VLog.e("VEMainActivityBase", "Encoding fail because of thumbnail loading. retry after 500ms");
                    mDelayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEngine.centerTrim(mEditData);
                        }
                    }, 500);
                } else {
                    if (mCenterTrimEncodingProgressFragment != null) {
                        mCenterTrimEncodingProgressFragment.dismissDialog();
                    }
                    setSystemUiFullScreen(View.VISIBLE);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VToast.show(getBaseContext(), R.string.vs_cannot_save_video);
                        }
                    });
                    if (!mIsActivityStarted) {
                        VLog.i("VEMainActivityBase", "onEncodingDone in background");
                        mEngine.videoStop();
                        mEngine.videoRelease();
                    }
                }
            } else {
                mEditData.getClipInfo().setFirstClipWidth(mEngine.getFirstClipWidth());
                mEditData.getClipInfo().setFirstClipHeight(mEngine.getFirstClipHeight());
                mEditData.getClipInfo().setTotalTime(mEngine.getTotalClipTime());
                mEditData.getClipInfo().setFirstClipOrientation(mEngine.getFirstClipOrientation());

                // A non-zero selected resolution is recomputed from the new first-clip size and
                // bitrate.
                int resolutionMode = mEditData.getTrimBarInfo().getSelectedResolution();
                if (resolutionMode != 0) {
                    mEditData.getTrimBarInfo().setSelectedResolution(
                            resolutionMode, mEditData.getClipInfo().getFirstClipWidth(),
                            mEditData.getClipInfo().getFirstClipHeight(),
                            mEditData.getClipInfo().getFirstClipBitrate());
                }

                // Speed sections must be shifted while the old trim bounds are still stored, so
                // this runs before the trim bar is reset below.
                if (mExtendedSpeedControlFragment != null
                        && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    setExtendedSpeedAreaForDelete();
                    mEditData.getExtendedSpeedBarInfo().setPlayPos(0);
                    mExtendedSpeedControlFragment.hideTrimBubble();
                } else if (mSlomoPlayFragment != null
                        && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    setSlomoSpeedAreaForDelete();
                    mEditData.getSlomoSpeedBarInfo().setPlayPos(0);
                    mSlomoPlayFragment.hideTrimBubble();
                } else {
                    setSpeedAreaForDelete();
                }

                mEditData.getTrimBarInfo().setIsClipTrimEdited(true);
                mEditData.getTrimBarInfo().setTrimStartPos(0);
                mEditData.getTrimBarInfo().setTrimEndPos(mEngine.getTotalClipTime());
                mEditData.getTrimBarInfo().setTrimPlayPos(0);

                // getTrimedTime returns the front and rear trim as a two-element array.
                int[] trimedTime = mEngine.getTrimedTime();
                mEditData.getTrimBarInfo().setFrontTrim(trimedTime[0]);
                mEditData.getTrimBarInfo().setRearTrim(trimedTime[1]);
                mEditData.getTrimBarInfo().setTotalTrimRange(
                        mEngine.getTotalClipTime());
                setTrimMode(false);

                if (mCenterTrimEncodingProgressFragment != null) {
                    mCenterTrimEncodingProgressFragment.dismissDialog();
                }

                if (mExtendedSpeedControlFragment != null
                        && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    // Each fragment animates first; the engine speed area, trim bar and thumbnails
                    // are rebuilt only when the animation ends. A size change triggers a full
                    // thumbnail reload, otherwise only the trimmed thumbnails are fetched.
                    mExtendedSpeedControlFragment.doTrimAnimation(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mEngine.setExtendedSpeedArea(mEditData);
                            mExtendedSpeedControlFragment.setTrimBarClear(mEngine.getTotalClipTime(), true);
                            mExtendedSpeedControlFragment.setupViews(mEditData);

                            // The estimate shows the stretched duration, because
                            // changePositionToTime maps the new clip length through the speed
                            // sections.
                            int totalTime = changePositionToTime(mEngine.getTotalClipTime());
                            mExtendedSpeedControlFragment.updateTrimEstimate(totalTime, true);

                            mExtendedSpeedControlFragment.removeAllThumbnail();
                            if (sizeChanged) {
                                trimThumbnailBarReadyToDraw();
                            } else {
                                mEngine.getTrimedThumbnails(
                                        new VEThumbnailsManager.onThumbnailLoadListener() {
                                            @Override
                                            public void onThumbnailLoaded(ArrayList<VEThumbnailData> results) {
                                                mExtendedSpeedControlFragment.setThumbnails(results
                                                        , mEngine.getTrimedTime());
                                            }

                                            @Override
                                            public void onThumbnailLoadFailed(VEThumbnailsManager thumbnail) {

                                            }
                                        }
                                );
                            }

                            mEngine.videoForceSeek(0);
                            if (!mIsActivityStarted) {
                                VLog.i("VEMainActivityBase", "onEncodingDone in background");
                                mEngine.videoStop();
                                mEngine.videoRelease();
                            }
                        }
                    }, false);
                } else if (mSlomoPlayFragment != null
                        && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.doTrimAnimation(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mEngine.setSlomoSpeedArea(mEditData);
                            mSlomoPlayFragment.setTrimBarClear(mEngine.getTotalClipTime(), true);
                            mSlomoPlayFragment.setupViews(mEditData);

                            int totalTime = changePositionToTime(mEngine.getTotalClipTime());
                            mSlomoPlayFragment.updateTrimEstimate(totalTime, true);

                            mSlomoPlayFragment.removeAllThumbnail();
                            if (sizeChanged) {
                                trimThumbnailBarReadyToDraw();
                            } else {
                                mEngine.getTrimedThumbnails(
                                        new VEThumbnailsManager.onThumbnailLoadListener() {
                                            @Override
                                            public void onThumbnailLoaded(ArrayList<VEThumbnailData> results) {
                                                mSlomoPlayFragment.setThumbnails(results
                                                        , mEngine.getTrimedTime());
                                            }

                                            @Override
                                            public void onThumbnailLoadFailed(VEThumbnailsManager thumbnail) {

                                            }
                                        }
                                );
                            }

                            mEngine.videoForceSeek(0);
                            if (!mIsActivityStarted) {
                                VLog.i("VEMainActivityBase", "onEncodingDone in background");
                                mEngine.videoStop();
                                mEngine.videoRelease();
                            }
                        }
                    }, false);
                } else if (mTrimControlFragment != null) {
                    mTrimControlFragment.doTrimAnimation(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mTrimControlFragment.setTrimBarClear(mEngine.getTotalClipTime());
                            mTrimControlFragment.setupViews(mEditData);
                            // update time
                            int totalTime = changePositionToTime(mEngine.getTotalClipTime());
                            // In the plain trim path the estimate goes to the function fragment,
                            // which must exist here.
                            mFunctionFragment.updateTrimEstimate(totalTime, true);

                            mTrimControlFragment.removeAllThumbnail();
                            if (sizeChanged) {
                                trimThumbnailBarReadyToDraw();
                            } else {
                                mEngine.getTrimedThumbnails(
                                        new VEThumbnailsManager.onThumbnailLoadListener() {
                                            @Override
                                            public void onThumbnailLoaded(ArrayList<VEThumbnailData> results) {
                                                mTrimControlFragment.setThumbnails(results
                                                        , mEngine.getTrimedTime());
                                            }

                                            @Override
                                            public void onThumbnailLoadFailed(VEThumbnailsManager thumbnail) {

                                            }
                                        }
                                );
                            }

                            // The normal-mode speed area is applied after the thumbnail request,
                            // while the two speed modes apply theirs first.
                            mEngine.setSpeedArea(mEditData);
                            mEngine.videoForceSeek(0);
                            if (!mIsActivityStarted) {
                                VLog.i("VEMainActivityBase", "onEncodingDone in background");
                                mEngine.videoStop();
                                mEngine.videoRelease();
                            }
                        }
                    }, false);
                }
            }
        }

        // Unlike the other progress callbacks, this one passes the percent through unchanged.
        @Override
        public void onCenterTrimEncodingProgress(int percent) {
            if (percent <= 100) {
                mCenterTrimEncodingProgressFragment.updateProgress(percent);
            }
        }

    };

    /**
     * Single gate before engine start, called from several places. It proceeds only when the
     * activity is started, content is set and default assets are installed, so whichever arrives
     * last triggers init. It then finishes if the content is gone or another app holds the engine,
     * skips init while the cover state is 1, and for slide shows may hand off to auto highlight.
     */
    protected void checkStateForEngineInit() {
        VLog.d("VEMainActivityBase", "mIsActivityStarted:" + mIsActivityStarted + ", mIsSetContentDone:" + mIsSetContentDone + ", mIsDefaultAssetInstalledDone:" + mIsDefaultAssetInstalledDone);

        if (mIsActivityStarted && mIsSetContentDone && mIsDefaultAssetInstalledDone) {
            boolean isAvailable = VEUtils.checkPathAvailable(mVEContent.getContentPath());
            VLog.d("VEMainActivityBase", "path availability:" + isAvailable);

            // Finishes only when the path is unavailable and there are no edit paths at all.
            if (!isAvailable && (mVEContent.getEditPath().size() == 0)) {
                finish();
                return;
            }

            if (mEngine != null) {

                // A second launch within 3000 ms of the first engine creation is treated as a
                // duplicate and closes without a toast; otherwise the already-in-use warning is
                // shown. Example: creation times 1000 and 2500 differ by 1500, so no toast.
                if (mEngine.isUsingEngineOnOtherApp()) {
                    VLog.d("VEMainActivityBase", "Using engine on other app");
                    long initEngineCreatedTime = mEngine.getInitEngineCreatedTime();
                    long currentEngineCreatedTime = mEngine.getCurrentEngineCreatedTime();
                    long diffTime = currentEngineCreatedTime - initEngineCreatedTime;

                    VLog.d("VEMainActivityBase", "initEngineCreatedTime:" + initEngineCreatedTime + ", currentEngineCreatedTime:" + currentEngineCreatedTime + ", diff:" + diffTime);

                    // it would not be duplicated call if time diff is more
                    // than 3000
                    if (diffTime > 0 && diffTime < 3000) {
                        VLog.d("VEMainActivityBase", "Duplicated call. do not show toast");
                    } else {
                        VToast.show(this, R.string.already_use_warning);
                    }
                    finish();
                    return;
                }

                // check Null before use it
                if (mTrimControlFragment != null && mTrimControlFragment.isVisible()) {
                    // Before init, a pending auto-hide is cancelled and each visible control
                    // fragment is shown in full.
                    mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
                }

                // check Null before use it
                if (mFunctionFragment != null && mFunctionFragment.isVisible()) {
                    mFunctionFragment.setCleanView(false);
                }

                // check Null before use it
                if (mSlomoPlayFragment != null && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.setCleanView(false);
                }

                // check Null before use it
                if (mExtendedSpeedControlFragment != null && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.setCleanView(false);
                }

                VLog.d("VEMainActivityBase", "SmartCover:" + mSmartCoverManager.getCoverState());

                // Cover state 1 skips engine init; this method has to be called again later to
                // start the engine.
                if (mSmartCoverManager.getCoverState() == 1) {
                    VLog.d("VEMainActivityBase", "SmartCover closed. Do nothing");
                } else {
                    VLog.d("VEMainActivityBase", "SmartCover opened. start engine init");
                    // For a slide show whose engine is not yet initialized, or whose
                    // auto-highlight flag is not -1, an auto-highlight event routes init through
                    // connectAutoHighlight, which calls engineInit itself.
                    if ("com.lge.videostudio.intent.action.make_video.slide_show".equalsIgnoreCase(getIntent().getAction())) {

                        if (!mEngine.GetFinishInitializeState() || mFlagForOnActivityResultAutoHighlight != -1) {
                            // Auto highlight initializes the engine itself once connected
                            if (mEditData.getMakeVideoInfo().getAutoHilightEventNumber() != -1) {
                                connectAutoHighlight();
                                return;
                            } else {
                                // No auto highlight event: pick a theme instead
                                setRandomTheme();
                            }
                        }
                    }
                }

                engineInit();
            }
        }
    }

    /**
     * Builds a slide show from the auto-highlight service. On connection it picks music and a list
     * of media items according to the flag, replaces the content with their URIs, falls back to a
     * random theme when anything is missing, then always calls engineInit; a timeout also falls
     * back and initializes.
     */
    protected void connectAutoHighlight() {

        VLog.d("VEMainActivityBase", "Auto highlight");
        mAutoHighlight = new VEAutoHighlight(this.getApplicationContext());

        // The album-name extra becomes the title only before the first engine init, so a later
        // reconnect keeps the title the user edited.
        if (!mEngine.GetFinishInitializeState()) {
            String t = getIntent().getStringExtra("com.lge.videostudio.intent.extra.album_name");
            VLog.d("VEMainActivityBase", "t : " + t);

            if (t != null) {
                mEditData.getStyleInfo().setTitle(t);
            }
        }

        mAutoHighlight.connectIVEService(mEditData.getMakeVideoInfo().getAutoHilightEventNumber(), new VEAutoHighlightInterface() {
            @Override
            public void onAutoHighlightServiceConnected() {
                VLog.d("VEMainActivityBase", "connected");
                VLog.d("VEMainActivityBase", "mFlagForOnActivityResultAutoHighlight : " + mFlagForOnActivityResultAutoHighlight);
                // -1: default auto highlight, 1: manual highlight, 2: highlight for changed music
                boolean isReadyToPlay = false;
                boolean isMusicDone = false;

                List info = null;
                if (mFlagForOnActivityResultAutoHighlight == -1) {
                    int defaultMusicNum = mAutoHighlight.getDefaultMusicNumber();
                    String[] themeNames = getResources().getStringArray(R.array.music_name);
                    // The service returns a 1-based music number. Example: 3 selects
                    // music_name[2]; values below 1 or beyond the array leave the music marked as
                    // not done.
                    if ((defaultMusicNum - 1) >= themeNames.length || defaultMusicNum <= 0) {
                        isMusicDone = false;
                        VLog.e("VEMainActivityBase", "musicIndex from eden : " + defaultMusicNum);
                    } else {

                        String theme = null;
                        boolean isThemeBGM = false;
                        theme = themeNames[defaultMusicNum - 1];
                        // A name listed in THEMENAMES means the track belongs to a theme template,
                        // and the template whose localized name matches supplies the music id and
                        // path.
                        for (int i = 0; i < VEConstants.THEMENAMES.length; i++) {
                            if (theme.equalsIgnoreCase(VEConstants.THEMENAMES[i])) {
                                isThemeBGM = true;
                            }
                        }
                        if (isThemeBGM) {
                            nexTemplateManager templateManager = nexTemplateManager.getTemplateManager(getApplicationContext(), getApplicationContext());
                            List<nexTemplateManager.Template> templates = templateManager.getTemplates();
                            templateManager.loadTemplate();
                            Configuration config = getResources().getConfiguration();
                            Locale curlocale = config.locale;
                            for (nexTemplateManager.Template template : templates) {
                                String templatebgmId = template.defaultBGMId();
                                String templatebgmPath = nexAssetPackageManager.getAssetPackageMediaPath(getApplicationContext(),
                                        templatebgmId);
                                String temp = template.name(curlocale.getLanguage());
                                if (temp.equalsIgnoreCase(theme)) {
                                    VLog.d("VEMainActivityBase", "Theme BGM : " + theme);
                                    mEditData.getBgmInfo().setBgmType(-2);
                                    mEditData.getBgmInfo().setBgmPath(templatebgmPath);
                                    mEditData.getBgmInfo().setBgmName(theme);
                                    mEditData.getBgmInfo().setBgmId(templatebgmId);
                                }
                            }
                        } else {
                            // Any other name maps to a bundled file under slomo_music named after
                            // the track.
                            VLog.d("VEMainActivityBase", "Slomo BGM : " + theme);
                            mEditData.getBgmInfo().setBgmType(-5);
                            mEditData.getBgmInfo().setBgmPath("slomo_music" + "/" + theme + ".mp3");
                            mEditData.getBgmInfo().setBgmName(theme);
                            mEditData.getBgmInfo().setBgmId("");
                        }
                        isMusicDone = true;
                    }
                    info = mAutoHighlight.getDefaultHighlight();

                } else {
                    // If the user executed the Auto highlight activity
                    if (mFlagForOnActivityResultAutoHighlight == 1) {
                        int musicIndex = VEAutoHighlightUtils.getMusicIndexByName(getApplicationContext(), mEditData.getBgmInfo().getBgmName());
                        info = mAutoHighlight.getManualHighlight(musicIndex, mEditData.getMakeVideoInfo().getContentsArrayList());
                    } else if (mFlagForOnActivityResultAutoHighlight == 2) {
                        int musicIndex = VEAutoHighlightUtils.getMusicIndexByName(getApplicationContext(), mEditData.getBgmInfo().getBgmName());
                        info = mAutoHighlight.getChangedMusicHighlight(musicIndex, mEditData.getBgmInfo().getBgmStartTime(), mEditData.getBgmInfo().getBgmEndTime(), mEditData.getBgmInfo().getmBgmTotalTime());
                    }
                    // Manual and changed-music flows keep the music already in mEditData, so they
                    // always count as done.
                    isMusicDone = true;
                }

                // Media IDs become URIs and then file paths. Only the URIs are stored, but at
                // least one must resolve to a path for the content to count as ready.
                if (info != null && info.size() != 0) {
                    VLog.d("VEMainActivityBase", "info size : " + info.size());
                    ArrayList<Uri> uris = VEAutoHighlightUtils.getUrisFromMediaID(getContentResolver(), info);
                    if (uris != null && uris.size() != 0) {
                        ArrayList<String> paths = new ArrayList<String>();
                        String tempPath = null;
                        for (int i = 0; i < uris.size(); i++) {
                            tempPath = VEUtils.getPath(getApplicationContext(), uris.get(i));
                            VLog.d("VEMainActivityBase", "getPath : " + tempPath);
                            if (tempPath != null) {
                                paths.add(tempPath);
                            }
                        }

                        if (paths.size() != 0) {
                            mVEContent.resetImageContentUriForAutoHighlight(uris);
                            mEditData.getMakeVideoInfo().setContentsArrayList(uris);
                            isReadyToPlay = true;
                        } else {
                            isReadyToPlay = false;
                            VLog.e("VEMainActivityBase", "Parsing paths err : " + paths.toString());
                        }

                    } else {
                        isReadyToPlay = false;
                        VLog.e("VEMainActivityBase", "Parsing Uri err");
                    }
                } else {
                    isReadyToPlay = false;
                    VLog.e("VEMainActivityBase", "Parsing info err");
                }

                // On any failure the auto-highlight event is cleared and the flag reset to -1, so
                // later checks do not retry; a random theme is applied only for the default flow.
                if (!isReadyToPlay || !isMusicDone) {
                    VLog.e("VEMainActivityBase", "Clip parisng : " + isReadyToPlay);
                    VLog.e("VEMainActivityBase", "music done : " + isMusicDone);
                    if (mFlagForOnActivityResultAutoHighlight == -1) {
                        setRandomTheme();
                    }
                    mEditData.getMakeVideoInfo().setAutoHilightEventNumber(-1);
                    mFlagForOnActivityResultAutoHighlight = -1;
                }
                engineInit();
            }

            @Override
            public void onAutoHighlightConnectionTimeout() {
                VLog.e("VEMainActivityBase", "Connection timeout");
                mEditData.getMakeVideoInfo().setAutoHilightEventNumber(-1);
                setRandomTheme();
                engineInit();
            }
        });
    }

    /**
     * Picks a theme template for a slide show and copies its id, names and default music into
     * mEditData, then applies the album title if the launching intent carries one.
     */
    protected void setRandomTheme() {
        VLog.d("VEMainActivityBase", "First launch for slide show. Set theme");
        Locale curlocale = getApplicationContext().getResources().getConfiguration().locale;
        mTemplateManager.loadTemplate();
        List<nexTemplateManager.Template> templeteList = mTemplateManager.getTemplates();
        List<nexTemplateManager.Template> mTempleteList = new ArrayList<nexTemplateManager.Template>();
        for (nexTemplateManager.Template template : templeteList) {
            // Templates whose package expires within five minutes, and triple-shot themes, are
            // left out of the candidates.
            long expiredCount = nexAssetPackageManager.expireRemainTime(template.packageInfo());
            nexAssetPackageManager.Asset asset = template.packageInfo();

            String assetId = "";
            if (asset != null) {
                assetId = asset.assetId();
            }

            // Skip themes expiring within five minutes and triple shot themes
            if (expiredCount > 5 * 60 * 1000 && VEUtils.isTripleShotTheme(assetId) == false) {
                mTempleteList.add(template);
            }
        }
        // (int)(Math.random()*10) yields 0 to 9, which is then taken modulo the candidate count.
        // Example: with 4 candidates a draw of 7 picks index 3.
        int randomIndex = (int) (Math.random() * 10) % mTempleteList.size();
        nexTemplateManager.Template template = mTempleteList.get(randomIndex);

        String templateId = template.id();
        nexAssetPackageManager.Asset asset = template.packageInfo();
        String assetID = asset.assetId();
        String themeName = template.name(curlocale.getLanguage());
        String templatebgmId = template.defaultBGMId();
        String templatebgmPath = nexAssetPackageManager.getAssetPackageMediaPath(getApplicationContext(), templatebgmId);

        boolean isDefault = VEUtils.isDefaultTheme(templateId);

        mEditData.getStyleInfo().setIsDefaultTheme(isDefault);
        mEditData.getStyleInfo().setTheme_id(templateId);
        mEditData.getStyleInfo().setThemeName(themeName);
        mEditData.getStyleInfo().setAssetID(assetID);
        mEditData.getBgmInfo().setBgmType(-2);
        mEditData.getBgmInfo().setBgmPath(templatebgmPath);
        mEditData.getBgmInfo().setBgmName(themeName);
        mEditData.getBgmInfo().setBgmId(templatebgmId);

        VLog.d("VEMainActivityBase", "isDefault:" + isDefault + ",id:" + templateId + ", index :" + randomIndex + ", assetId:" + assetID + ",themeName:" + themeName + ",bgmPath:" + templatebgmPath);


        // Default themes also set the text effect: the none theme uses type 0 with the
        // original-font name, other default themes use type 2 named after the theme.
        if (isDefault) {
            if (templateId.equalsIgnoreCase("com.lge.theme.none")) {
                mEditData.getTextEffectInfo().setTextEffectType(0);
                mEditData.getTextEffectInfo().setTextEffectName(getResources().getString(R.string.ve_original_font_PrDdefault));
                mEditData.getTextEffectInfo().setAssetID("com.lge.theme.none");
            } else {
                mEditData.getTextEffectInfo().setTextEffectType(2);
                mEditData.getTextEffectInfo().setTextEffectName(themeName);
                mEditData.getTextEffectInfo().setAssetID(themeName);
            }
        }

        String t = getIntent().getStringExtra("com.lge.videostudio.intent.extra.album_name");
        VLog.d("VEMainActivityBase", "t : " + t);

        if (t != null) {
            mEditData.getStyleInfo().setTitle(t);
        }
    }

    /**
     * Starts the engine with the edit paths, mEditData and the listener. The encoding service
     * manager gets the engine unless it is already bound, in which case only its notification is
     * cancelled.
     */
    protected void engineInit() {
        mEngine.startInitialize(mEngineInterface, mVEContent.getEditPath(), mEditData, mIsSnapShot, false);

        if (!mEncodingServiceManager.isBound()) {
            mEncodingServiceManager.setEngine(mEngine);
        } else {
            mEncodingServiceManager.cancelNotification();
        }
    }

    /**
     * Cancels async theme work and hides the preview only when no save is running, then always
     * stops and releases the engine.
     */
    protected void engineStop() {

        if (mEngine != null) {
            if (!mEngine.isSaving()) {
                mEngine.cancelThemeAsync(false);

                if (mPreviewFragment != null) {
                    mPreviewFragment.setVisiblity(View.INVISIBLE);
                }
            }
            mEngine.videoStop();
            mEngine.videoRelease();
        }
    }

    /**
     * Adjusts fullscreen or the preview play button to suit the current mode; modes not listed are
     * left alone.
     */
    public void changeScreenStateByCurrentMode() {

        VLog.i("VEMainActivityBase", "mEngine.getState() : " + this.mEngine.getState() + ", mCurrentMode: " + this.mEditData.getCurrentMode());

        if (this.mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION) {
            if (mPreviewFragment != null && mPreviewFragment.isVisible()) {
                setSystemUiFullScreen(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } else if (this.mEditData.getCurrentMode() == VEConstants.MODE_HIGHLIGHT) {
            if (this.mHighLightControlFragment != null && mPreviewFragment != null) {
                setSystemUiFullScreen(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } else if (this.mEditData.getCurrentMode() == VEConstants.MODE_PREVIEW_ONLY) {
            // Preview-only shows the play button only while the engine is paused.
            if (mPreviewFragment != null && mEngine.getState() == VEEngineBase.PLAY_STATE.PAUSE) {
                this.mPreviewFragment.setPlayButtonVisibility(View.VISIBLE);
            }
        } else if (this.mEditData.getCurrentMode() == VEConstants.MODE_MEMORIES_PLAY) {
            if (mPreviewFragment != null) {
                this.mPreviewFragment.setPlayButtonVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses the storage-full dialog variant: type 1 when a secondary path was found, labelled by
     * which storage each side is on; type 2 when secondary storage is mounted but gave no path;
     * type 0 when only internal storage exists.
     */
    protected void showStorageFullDialog(String path, int storageType) {

        String currentStorageLabel = null;
        final String externalSdPath = VEUtils.getExternalSdPath(this);
        final String otgPath = VEUtils.getOTGPath(this);
        int dialogType;
        String leftButtonTitle = null;

        if (mSecondaryPath != null) {
            dialogType = 1;

            // If the fallback is on the SD card or USB storage, the current storage is internal.
            // Otherwise the fallback is internal and the current label comes from where the source
            // path lives.
            if (externalSdPath != null && mSecondaryPath.contains(externalSdPath)) {
                currentStorageLabel = getResources().getString(R.string.vs_storage_internal);
                leftButtonTitle = getResources().getString(R.string.vs_storage_sdcard);
            } else if (otgPath != null && mSecondaryPath.contains(otgPath)) {
                currentStorageLabel = getResources().getString(R.string.vs_storage_internal);
                leftButtonTitle = getResources().getString(R.string.sp_usb_storage_NORMAL);
            } else {
                if (externalSdPath != null && path.contains(externalSdPath)) {
                    currentStorageLabel = getResources().getString(R.string.vs_storage_sdcard);
                } else if (otgPath != null && path.contains(otgPath)) {
                    currentStorageLabel = getResources().getString(R.string.sp_usb_storage_NORMAL);
                }

                leftButtonTitle = getResources().getString(R.string.vs_storage_internal);
            }
        } else {
            if (VEUtils.isSecondaryStorageMounted(this)) {
                dialogType = 2;
            } else {
                dialogType = 0;
                currentStorageLabel = getResources().getString(R.string.vs_storage_internal);
            }
        }

        mStorageFullDialogFragment = new VEStorageFullDialogFragment(this, dialogType, currentStorageLabel, leftButtonTitle, storageType);
        mStorageFullDialogFragment.show(getSupportFragmentManager(), "StorageFullDialogFragment");
    }

    /**
     * Each fragment gets a fresh bundle, which carries preview_only=false in preview-only mode.
     * The tag argument is not used.
     */
    public void setFragmentBundleInfo(Fragment toFragment, String tag) {
        Bundle bundle = new Bundle();
        if(mEditData.getCurrentMode() == VEConstants.MODE_PREVIEW_ONLY) {
            bundle.putBoolean("preview_only", false);
        }
        toFragment.setArguments(bundle);
    }

    /*
     * Handles the cancel and save buttons
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Cancel in function mode of an overflow movie goes back to the create-movie grid instead
        // of leaving the editor; in the other editing modes it goes through cancelClicked(1), and
        // in any other mode it does nothing.
        public void onClick(View v) {
            VLog.d("VEMainActivityBase", "clicked : " + v.getId());

            int id = v.getId();

            switch (id) {
                case R.id.cancel_button:

                    if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION && mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                        fragmentSwitch(VEConstants.MODE_FUNCTION_CREATEMOVIE);
                        mBGMSelected = false;
                    } else if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION ||
                            mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE ||
                            mEditData.getCurrentMode() == VEConstants.MODE_TRIM_ONLY) {
                        cancelClicked(1);
                    }
                    break;

                case R.id.save_button:
                    saveClicked();
                    break;
            }
        }
    };

	/**
	 * Starts a highlight export whose length depends on the mode: 3 gives 15 s, 4 gives 30 s, 5
	 * gives 60 s and anything else 15 s. It checks space first; with room and in function mode it
	 * swaps in the highlight control fragment and binds the encoding service, and without room it
	 * looks for secondary storage and shows the storage-full dialog.
	 */
	protected void makeHighlight(int mode) {
		int videoDuration = 15000;

		VLog.i("VEMainActivityBase");
		changeSaveBtnAreaVisibility(View.GONE);

		String filePath = mVEContent.getContentPathIndex(0);
		if (filePath == null) {
			VLog.i("VEMainActivityBase", "content path is null");
			return;
		} else {
			switch (mode) {
			case 3:
				videoDuration = 15000;
				break;
			case 4:
				videoDuration = 30000;
				break;
			case 5:
				videoDuration = 60000;
				break;
			default:
				break;
			}
		}

		// Estimated output size plus a 10 MB margin
		long estimateSize = VEUtils.getEstimateSize(videoDuration, mEngine.getFirstClipBitrate()) + 10485760L;
		// Example: a 30000 ms export at the first clip's bitrate is estimated by getEstimateSize,
		// and 10485760 bytes are added before asking whether default storage has room.
		if (VEUtils.isDefaultStorageAvailable(VEMainActivityBase.this, estimateSize)) {
			if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION) {
				FragmentManager mFragmentMgr = getSupportFragmentManager();
				FragmentTransaction ft = mFragmentMgr.beginTransaction();

				// The save path is fixed before the fragment is built, because the fragment is
				// given that path.
				mEncodingServiceManager.setDefaultSavePath(MakeVideoInfo.MAKE_VIDEO_MODE_NOT_MAKE_VIDEO_MODE);
				mHighLightControlFragment = new VEHighLightControlFragment(mEncodingServiceManager.getSavePath(), mode);
				ft.replace(R.id.control_fragment_area, mHighLightControlFragment, "HighLightControlFragment");
				ft.commitAllowingStateLoss();

				// In MODE_HIGHLIGHT the save bar stays hidden, and a later fragmentSwitch to
				// MODE_FUNCTION resets the engine.
				mEditData.setCurrentMode(VEConstants.MODE_HIGHLIGHT);

				if (mPreviewFragment != null) {
					mPreviewFragment.setPlayButtonVisibility(View.GONE);
					mPreviewFragment.setLayoutWeight(getResources().getConfiguration());
				}

				// The stop reason is cleared so the coming highlight callbacks do not take the
				// cancelled path.
				mEncodingStopReason = 0;
				mEngine.videoStop();
				mEncodingServiceManager.bindToService(mode, getTaskId());
			}
		} else {
			// Secondary storage is only looked up for outputs below 4 GB
			if (estimateSize < 4294967296L) {
				mSecondaryPath = VEUtils.getPathInSecondaryStorage(this, 0, filePath, estimateSize);
			}

			showStorageFullDialog(filePath, mode);
		}

		mBGMSelected = false;
		mFontSelected = false;

	}
	
	/**
	 * Only a real change is forwarded, and it goes to a single fragment: the extended-speed or
	 * slow-motion fragment when its mode is active, otherwise the trim fragment.
	 */
	protected void setTrimMode(boolean mode) {
		if(mIsTrimming != mode) {
			mIsTrimming = mode;
			if(mExtendedSpeedControlFragment != null && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
				mExtendedSpeedControlFragment.setTrimMode(mIsTrimming);
			} else if(mSlomoPlayFragment != null && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
				mSlomoPlayFragment.setTrimMode(mIsTrimming);
			} else if(mTrimControlFragment != null) {
				mTrimControlFragment.setTrimMode(mIsTrimming);
			}
		}
	}
	
	/**
	 * The trim fragment is checked first without a mode test, so it decides whenever it exists;
	 * with no fragment the answer is false.
	 */
	protected boolean isTrimMode() {
		boolean isTrimmode = false;
		if(mTrimControlFragment != null) {
			isTrimmode = mTrimControlFragment.isTrimMode();		
		} else if(mSlomoPlayFragment != null && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
			isTrimmode = mSlomoPlayFragment.isTrimMode();
		} else if(mExtendedSpeedControlFragment != null && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
			isTrimmode = mExtendedSpeedControlFragment.isTrimMode();
		}
		return isTrimmode;
	}
	
	// Converts a position on the speed bar to a time, stretching or shrinking it by the speed of each segment
	protected int changePositionToTimeForExtendedSpeed(int position) {
	
		// Starts from the position itself and adds the stretch of every section before it or
		// containing it. Example: one section 1000–2000 at value 25; position 1500 adds 500×3 and
		// gives 3000, and position 2500 adds the full 1000×3 and gives 5500.
		int duration = position;
		// Keeps its last value when a passed segment has an unlisted speed
		int passed = 0;
		for(int i = 0; i < mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size(); i++) {
			// Inside a section only the covered part is stretched: values 12, 25, 50, 6 and 3 add
			// 7, 3, 1, 15 and 31 extra units per unit, while 200 and 400 remove a half and three
			// quarters.
			if(position > mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start && position <= mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end) {
				int right = 0;
				int left = 0;
				if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 12) {
					right = (position - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*7;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 25) {
					right = (position - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*3;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 50) {
					right = (position - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start);
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 200) {
					left = (position - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)/2;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 400) {
					left = (position - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*3/4;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 6) {
					right = (position - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*15;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 3) {
					right = (position - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*31;
				}
				duration += right;
				duration -= left;
			}
			// A passed section contributes its whole stretch; sections are assumed to be in order,
			// since every passed one is added independently.
			if(position > mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end) {
				if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 12) {
					passed = (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*7;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 25) {
					passed = (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*3;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 50) {
					passed = (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start);
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 200) {
					passed = -(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)/2;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 400) {
					passed = -(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*3/4;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 6) {
					passed = (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*15;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 3) {
					passed = (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*31;
				}
				duration += passed;
			}
		}

		return duration;
	}
	

	// Maps a seek bar position to clip time, applying the slow-motion speed sections in order.
	protected int changePositionToTimeForSlomo(int pos){
		int pos2 = pos;
		int speed1StartPos = mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos();
		int speed1EndPos = mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos();
		int speed1 = mEditData.getSlomoSpeedBarInfo().getSpeed1();
		int speed2StartPos = mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos();
		int speed2EndPos = mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos();
		int speed2 = mEditData.getSlomoSpeedBarInfo().getSpeed2();
		int speed3StartPos = mEditData.getSlomoSpeedBarInfo().getSpeed3StartPos();
		int speed3EndPos = mEditData.getSlomoSpeedBarInfo().getSpeed3EndPos();
		int speed3 = mEditData.getSlomoSpeedBarInfo().getSpeed3();
		int speed4StartPos = mEditData.getSlomoSpeedBarInfo().getSpeed4StartPos();
		int speed4EndPos = mEditData.getSlomoSpeedBarInfo().getSpeed4EndPos();
		int speed4 = mEditData.getSlomoSpeedBarInfo().getSpeed4();
		int speed5StartPos = mEditData.getSlomoSpeedBarInfo().getSpeed5StartPos();
		int speed5EndPos = mEditData.getSlomoSpeedBarInfo().getSpeed5EndPos();
		int speed5 = mEditData.getSlomoSpeedBarInfo().getSpeed5();

		// Only sections 2 to 5 fall back to the total clip time when unset, placing them at the
		// end where no position exceeds their start; section 1 is used as stored.
		if(speed2StartPos == -1){
			speed2StartPos = mEngine.getTotalClipTime();
		}
		if(speed2EndPos == -1){
			speed2EndPos = mEngine.getTotalClipTime();
		}
		if(speed3StartPos == -1){
			speed3StartPos = mEngine.getTotalClipTime();
		}
		if(speed3EndPos == -1){
			speed3EndPos = mEngine.getTotalClipTime();
		}
		if(speed4StartPos == -1){
			speed4StartPos = mEngine.getTotalClipTime();
		}
		if(speed4EndPos == -1){
			speed4EndPos = mEngine.getTotalClipTime();
		}
		if(speed5StartPos == -1){
			speed5StartPos = mEngine.getTotalClipTime();
		}
		if(speed5EndPos == -1){
			speed5EndPos = mEngine.getTotalClipTime();
		}


		int totalSpeedParamTime_speed5 = 0;
		int totalSpeedParamTime_speed4 = 0;
		int totalSpeedParamTime_speed3 = 0;
		int totalSpeedParamTime_speed2 = 0;
		int totalSpeedParamTime_speed1 = 0;


		// A position inside section 1 gets the stretch of the covered part. Example: section
		// 1000–3000 at value 25 and position 2000 gives 2000 + 1000×3 = 5000.
		if (pos > speed1StartPos && pos <= speed1EndPos) {
			if (speed1 == 12) {
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) * 7;
				pos2 = totalSpeedParamTime_speed1 + pos;
			} else if (speed1 == 25) {
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) * 3;
				pos2 = totalSpeedParamTime_speed1 + pos;
			} else if (speed1 == 50) {
				totalSpeedParamTime_speed1 = pos - speed1StartPos;
				pos2 = totalSpeedParamTime_speed1 + pos;
			} else if (speed1 == 200) {
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) / 2;
				pos2 = pos - totalSpeedParamTime_speed1;
			} else if (speed1 == 400) {
				totalSpeedParamTime_speed1 = ((pos - speed1StartPos) * 3) / 4;
				pos2 = pos - totalSpeedParamTime_speed1;
			} else if(speed1 == 6){
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) * 15;
				pos2 = totalSpeedParamTime_speed1 + pos;
			} else if(speed1 == 3){
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) * 31;
				pos2 = totalSpeedParamTime_speed1 + pos;
			}
		} else if (pos > speed1EndPos) {

			// Past section 1, its whole stretch is added and the later sections are tested in
			// turn, each nested inside the previous section's past-the-end branch, so each later
			// section is only considered once all earlier ones are passed.
			if (speed1 == 12) {
				totalSpeedParamTime_speed1 = (speed1EndPos - speed1StartPos) * 7;
			} else if (speed1 == 25) {
				totalSpeedParamTime_speed1 = (speed1EndPos - speed1StartPos) * 3;
			} else if (speed1 == 50) {
				totalSpeedParamTime_speed1 = speed1EndPos - speed1StartPos;
			} else if (speed1 == 200) {
				// Faster values shrink time: 200 removes half and 400 three quarters of the
				// section. Example: a 2000 ms section at 400 contributes -1500.
				totalSpeedParamTime_speed1 = -(speed1EndPos - speed1StartPos) / 2;

			} else if (speed1 == 400) {
				totalSpeedParamTime_speed1 = -((speed1EndPos - speed1StartPos) * 3) / 4;

			} else if(speed1 == 6){
				totalSpeedParamTime_speed1 = (speed1EndPos - speed1StartPos) * 15;
			} else if(speed1 == 3){
				totalSpeedParamTime_speed1 = (speed1EndPos - speed1StartPos) * 31;
			}

			pos2 = pos + totalSpeedParamTime_speed1;
			// Section 2 is checked against the original position, and its stretch is added on top
			// of section 1's whole stretch.
			if (pos > speed2StartPos && pos <= speed2EndPos) {
				if (speed2 == 12) {
					totalSpeedParamTime_speed2 = (pos - speed2StartPos) * 7;
					pos2 = totalSpeedParamTime_speed2 + pos2;

				} else if (speed2 == 25) {

					totalSpeedParamTime_speed2 = (pos - speed2StartPos) * 3;
					pos2 = totalSpeedParamTime_speed2 + pos2;

				} else if (speed2 == 50) {
					totalSpeedParamTime_speed2 = pos - speed2StartPos;
					pos2 = totalSpeedParamTime_speed2 + pos2;

				} else if (speed2 == 200) {
					totalSpeedParamTime_speed2 = (pos - speed2StartPos) / 2;
					pos2 = pos2 - totalSpeedParamTime_speed2;

				} else if (speed2 == 400) {
					totalSpeedParamTime_speed2 = ((pos - speed2StartPos) * 3) / 4;
					pos2 = pos2 - totalSpeedParamTime_speed2;
				} else if(speed2 == 6){
					totalSpeedParamTime_speed2 = (pos - speed2StartPos) * 15;
					pos2 = totalSpeedParamTime_speed2 + pos2;
				} else if(speed2 == 3){
					totalSpeedParamTime_speed2 = (pos - speed2StartPos) * 31;
					pos2 = totalSpeedParamTime_speed2 + pos2;
				}
			} else if (pos > speed2EndPos) {


				if (speed2 == 12) {
					totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 7;
				} else if (speed2 == 25) {
					totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 3;
				} else if (speed2 == 50) {
					totalSpeedParamTime_speed2 = speed2EndPos - speed2StartPos;
				} else if (speed2 == 200) {
					totalSpeedParamTime_speed2 = -(speed2EndPos - speed2StartPos) / 2;

				} else if (speed2 == 400) {
					totalSpeedParamTime_speed2 = -((speed2EndPos - speed2StartPos) * 3) / 4;


				} else if(speed2 == 6){
					totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 15;
				} else if(speed2 == 3){
					totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 31;
				}
				pos2 = pos2 + totalSpeedParamTime_speed2;

				if (pos > speed3StartPos && pos <= speed3EndPos) {

					if (speed3 == 12) {
						totalSpeedParamTime_speed3 = (pos - speed3StartPos) * 7;
						pos2 = totalSpeedParamTime_speed3 + pos2;

					} else if (speed3 == 25) {
						totalSpeedParamTime_speed3 = (pos - speed3StartPos) * 3;
						pos2 = totalSpeedParamTime_speed3 + pos2;

					} else if (speed3 == 50) {
						totalSpeedParamTime_speed3 = pos - speed3StartPos;
						pos2 = totalSpeedParamTime_speed3 + pos2;

					} else if (speed3 == 200) {
						totalSpeedParamTime_speed3 = (pos - speed3StartPos) / 2;
						pos2 = pos2 - totalSpeedParamTime_speed3;

					} else if (speed3 == 400) {
						totalSpeedParamTime_speed3 = ((pos - speed3StartPos) * 3) / 4;
						pos2 = pos2 - totalSpeedParamTime_speed3;
					} else if(speed3 == 6){
						totalSpeedParamTime_speed3 = (pos - speed3StartPos) * 15;
						pos2 = totalSpeedParamTime_speed3 + pos2;
					} else if(speed3 == 3){
						totalSpeedParamTime_speed3 = (pos - speed3StartPos) * 31;
						pos2 = totalSpeedParamTime_speed3 + pos2;
					}
				} else if (pos > speed3EndPos) {


					if (speed3 == 12) {
						totalSpeedParamTime_speed3 = (speed3EndPos - speed3StartPos) * 7;
					} else if (speed3 == 25) {
						totalSpeedParamTime_speed3 = (speed3EndPos - speed3StartPos) * 3;
					} else if (speed3 == 50) {
						totalSpeedParamTime_speed3 = speed3EndPos - speed3StartPos;
					} else if (speed3 == 200) {
						totalSpeedParamTime_speed3 = -(speed3EndPos - speed3StartPos) / 2;

					} else if (speed3 == 400) {
						totalSpeedParamTime_speed3 = -((speed3EndPos - speed3StartPos) * 3) / 4;


					} else if(speed3 == 6){
						totalSpeedParamTime_speed3 = (speed3EndPos - speed3StartPos) * 15;
					} else if(speed3 == 3){
						totalSpeedParamTime_speed3 = (speed3EndPos - speed3StartPos) * 31;
					}
					pos2 = pos2 + totalSpeedParamTime_speed3;

					if (pos > speed4StartPos && pos <= speed4EndPos) {
						if (speed4 == 12) {
							totalSpeedParamTime_speed4 = (pos - speed4StartPos) * 7;
							pos2 = totalSpeedParamTime_speed4 + pos2;
						} else if (speed4 == 25) {
							totalSpeedParamTime_speed4 = (pos - speed4StartPos) * 3;
							pos2 = totalSpeedParamTime_speed4 + pos2;
						} else if (speed4 == 50) {
							totalSpeedParamTime_speed4 = pos - speed4StartPos;
							pos2 = totalSpeedParamTime_speed4 + pos2;
						} else if (speed4 == 200) {
							totalSpeedParamTime_speed4 = (pos - speed4StartPos) / 2;
							pos2 = pos2 - totalSpeedParamTime_speed4;
						} else if (speed4 == 400) {
							totalSpeedParamTime_speed4 = ((pos - speed4StartPos) * 3) / 4;
							pos2 = pos2 - totalSpeedParamTime_speed4;
						} else if(speed4 == 6){
							totalSpeedParamTime_speed4 = (pos - speed4StartPos) * 15;
							pos2 = totalSpeedParamTime_speed4 + pos2;
						} else if(speed4 == 3){
							totalSpeedParamTime_speed4 = (pos - speed4StartPos) * 31;
							pos2 = totalSpeedParamTime_speed4 + pos2;
						}
					} else if (pos > speed4EndPos) {
						if (speed4 == 12) {
							totalSpeedParamTime_speed4 = (speed4EndPos - speed4StartPos) * 7;
						} else if (speed4 == 25) {
							totalSpeedParamTime_speed4 = (speed4EndPos - speed4StartPos) * 3;
						} else if (speed4 == 50) {
							totalSpeedParamTime_speed4 = speed4EndPos - speed4StartPos;
						} else if (speed4 == 200) {
							totalSpeedParamTime_speed4 = -(speed4EndPos - speed4StartPos) / 2;

						} else if (speed4 == 400) {
							totalSpeedParamTime_speed4 = -((speed4EndPos - speed4StartPos) * 3) / 4;


						} else if(speed4 == 6){
							totalSpeedParamTime_speed4 = (speed4EndPos - speed4StartPos) * 15;
						} else if(speed4 == 3){
							totalSpeedParamTime_speed4 = (speed4EndPos - speed4StartPos) * 31;
						}
						pos2 = pos2 + totalSpeedParamTime_speed4;
						if (pos > speed5StartPos && pos <= speed5EndPos) {
							if (speed5 == 12) {
								totalSpeedParamTime_speed5 = (pos - speed5StartPos) * 7;
								pos2 = totalSpeedParamTime_speed5 + pos2;
							} else if (speed5 == 25) {
								totalSpeedParamTime_speed5 = (pos - speed5StartPos) * 3;
								pos2 = totalSpeedParamTime_speed5 + pos2;
							} else if (speed5 == 50) {
								totalSpeedParamTime_speed5 = pos - speed5StartPos;
								pos2 = totalSpeedParamTime_speed5 + pos2;
							} else if (speed5 == 200) {
								totalSpeedParamTime_speed5 = (pos - speed5StartPos) / 2;
								pos2 = pos2 - totalSpeedParamTime_speed5;
							} else if (speed5 == 400) {
								totalSpeedParamTime_speed5 = ((pos - speed5StartPos) * 3) / 4;
								pos2 = pos2 - totalSpeedParamTime_speed5;
							} else if(speed5 == 6){
								totalSpeedParamTime_speed5 = (pos - speed5StartPos) * 15;
								pos2 = totalSpeedParamTime_speed5 + pos2;
							} else if(speed5 == 3){
								totalSpeedParamTime_speed5 = (pos - speed5StartPos) * 31;
								pos2 = totalSpeedParamTime_speed5 + pos2;
							}

						} else if (pos > speed5EndPos) {
							if (speed5 == 12) {
								totalSpeedParamTime_speed5 = (speed5EndPos - speed5StartPos) * 7;
							} else if (speed5 == 25) {
								totalSpeedParamTime_speed5 = (speed5EndPos - speed5StartPos) * 3;
							} else if (speed5 == 50) {
								totalSpeedParamTime_speed5 = speed5EndPos - speed5StartPos;
							} else if (speed5 == 200) {
								totalSpeedParamTime_speed5 = -(speed5EndPos - speed5StartPos) / 2;

							} else if (speed5 == 400) {
								totalSpeedParamTime_speed5 = -((speed5EndPos - speed5StartPos) * 3) / 4;


							} else if(speed5 == 6){
								totalSpeedParamTime_speed5 = (speed5EndPos - speed5StartPos) * 15;
							} else if(speed5 == 3){
								totalSpeedParamTime_speed5 = (speed5EndPos - speed5StartPos) * 31;
							}

							pos2 = pos2 + totalSpeedParamTime_speed5;
						}
					}

				}
			}
		}

		return pos2;
	}



	/**
	 * Dispatches to the forward mapping for the current mode and returns 0 when there is no edit
	 * data.
	 */
	protected int changePositionToTime(int pos){
		int time = 0;
		if ( mEditData != null ) {

			// mode 7: extended speed, mode 5: slow motion
			if ( mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE ) {
				time = changePositionToTimeForExtendedSpeed(pos);
			} else if(mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY){
				time = changePositionToTimeForSlomo(pos);
			} else {
				time =  changePositionToTimeForUsual(pos);
			}

		}
		else {
			VLog.e("VEMainActivityBase", "mEditData is null");
		}
		return time;
	}

	// Speed sections only apply when no theme is selected.
	protected int changePositionToTimeForUsual(int pos) {
		int pos2 = pos;
		int speed1StartPos = mEditData.getSpeedBarInfo().getSpeed1StartPos();
		int speed1EndPos = mEditData.getSpeedBarInfo().getSpeed1EndPos();
		int speed1 = mEditData.getSpeedBarInfo().getSpeed1();
		int speed2StartPos = mEditData.getSpeedBarInfo().getSpeed2StartPos();
		int speed2EndPos = mEditData.getSpeedBarInfo().getSpeed2EndPos();
		int speed2 =mEditData.getSpeedBarInfo().getSpeed2();
		int totalSpeedParamTime_speed2 = 0;
		int totalSpeedParamTime_speed1 = 0;

		// With a theme set, positions map to time unchanged.
		if (!"com.lge.theme.none".equals(mEditData.getStyleInfo().getAssetID()))
			return pos2;

		// Unset section 2 bounds move to the clip end, so no position reaches section 2.
		if(speed2StartPos == -1){
			speed2StartPos = mEngine.getTotalClipTime();
		}
		if(speed2EndPos == -1){
			speed2EndPos = mEngine.getTotalClipTime();
		}



		// The partial stretch computed here is overwritten by the whole-section value below once
		// pos passes the section end.
		if (pos > speed1StartPos ) {
			if (speed1 == 12) {
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) * 7;
				pos2 = pos+totalSpeedParamTime_speed1;
			} else if (speed1 == 25) {
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) * 3;
				pos2 = pos+totalSpeedParamTime_speed1;
			} else if (speed1 == 50) {
				totalSpeedParamTime_speed1 = pos - speed1StartPos;
				pos2 = pos+totalSpeedParamTime_speed1;
			} else if (speed1 == 200) {
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) / 2;
				pos2 = pos - totalSpeedParamTime_speed1;
			} else if (speed1 == 400) {
				totalSpeedParamTime_speed1 = ((pos - speed1StartPos) * 3) / 4;
				pos2 = pos - totalSpeedParamTime_speed1;
			} else if(speed1 == 6){
				totalSpeedParamTime_speed1 = (pos - (speed1StartPos)) * 15;
				pos2 = pos+totalSpeedParamTime_speed1;
			} else if(speed1 == 3){
				totalSpeedParamTime_speed1 = (pos - (speed1StartPos)) * 31;
				pos2 = pos+totalSpeedParamTime_speed1;
			}
		// Example: section 1000–2000 at value 50; pos 1500 gives 2000, and pos 3000 gives 3000 +
		// 1000 = 4000.
		if (pos > speed1EndPos ) {

				if (speed1 == 12) {
					totalSpeedParamTime_speed1 = (speed1EndPos - speed1StartPos) * 7;
				} else if (speed1 == 25) {
					totalSpeedParamTime_speed1 = (speed1EndPos - speed1StartPos) * 3;
				} else if (speed1 == 50) {
					totalSpeedParamTime_speed1 = speed1EndPos - speed1StartPos;
				} else if (speed1 == 200) {
					totalSpeedParamTime_speed1 = -(speed1EndPos - speed1StartPos) / 2;

				} else if (speed1 == 400) {
					totalSpeedParamTime_speed1 = -((speed1EndPos - speed1StartPos) * 3) / 4;


				} else if(speed1 == 6){
					totalSpeedParamTime_speed1 = (speed1EndPos - (speed1StartPos)) * 15;
				} else if(speed1 == 3){
					totalSpeedParamTime_speed1 = (speed1EndPos - (speed1StartPos)) * 31;
				}
				pos2 = pos+totalSpeedParamTime_speed1;

			// Section 2 is only considered once section 1 is passed; a position between the two
			// keeps just section 1's offset.
			if (pos > speed2StartPos) {


				if (speed2 == 12) {
					totalSpeedParamTime_speed2 = (pos - speed2StartPos) * 7;
					pos2 = pos2+totalSpeedParamTime_speed2;
				} else if (speed2 == 25) {
					totalSpeedParamTime_speed2 = (pos - speed2StartPos) * 3;
					pos2 = pos2+totalSpeedParamTime_speed2;
				} else if (speed2 == 50) {
					totalSpeedParamTime_speed2 = pos - speed2StartPos;
					pos2 = pos2+totalSpeedParamTime_speed2;
				} else if (speed2 == 200) {
					totalSpeedParamTime_speed2 = (pos - speed2StartPos) / 2;
					pos2 = pos2 - totalSpeedParamTime_speed2;
				} else if (speed2 == 400) {
					totalSpeedParamTime_speed2 = ((pos - speed2StartPos) * 3) / 4;
					pos2 = pos2 - totalSpeedParamTime_speed2;
				} else if(speed2 == 6){
					totalSpeedParamTime_speed2 = (pos - (speed2StartPos)) * 15;
					pos2 = pos2+totalSpeedParamTime_speed2;
				} else if(speed2 == 3){
					totalSpeedParamTime_speed2 = (pos - (speed2StartPos)) * 31;
					pos2 = pos2+totalSpeedParamTime_speed2;
				}
				// Past the second section: the full section offset replaces the partial one.
				if (pos > speed2EndPos) {
					if (speed2 == 12) {
						totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 7;
						pos2 = pos + totalSpeedParamTime_speed1 + totalSpeedParamTime_speed2;
					} else if (speed2 == 25) {
						totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 3;
						pos2 = pos + totalSpeedParamTime_speed1 + totalSpeedParamTime_speed2;
					} else if (speed2 == 50) {
						totalSpeedParamTime_speed2 = speed2EndPos - speed2StartPos;
						pos2 = pos + totalSpeedParamTime_speed1 + totalSpeedParamTime_speed2;
					} else if (speed2 == 200) {
						// For faster values the whole amount is kept positive here and subtracted,
						// whereas section 1 keeps it negative and adds it; both give the same
						// result.
						totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) / 2;
						pos2 = pos + totalSpeedParamTime_speed1 - totalSpeedParamTime_speed2;
					} else if (speed2 == 400) {
						totalSpeedParamTime_speed2 = ((speed2EndPos - speed2StartPos) * 3) / 4;
						pos2 = pos + totalSpeedParamTime_speed1 - totalSpeedParamTime_speed2;
					} else if(speed2 == 6){
						totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 15;
						pos2 = pos + totalSpeedParamTime_speed1 + totalSpeedParamTime_speed2;
					} else if(speed2 == 3){
						totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 31;
						pos2 = pos + totalSpeedParamTime_speed1 + totalSpeedParamTime_speed2;
					}
				}

			}
		}

		}
		return pos2;
	}

    /**
     * Inverse of changePositionToTimeForExtendedSpeed. Example: section 1000–2000 at value 25.
     * Time 3000 becomes 3000 − 2000×3/4 = 1500, inside the section, so 1500 is returned. Time 6000
     * first becomes 2250, past the end, so the section's −3000 is recorded and the answer is 6000
     * − 3000 = 3000.
     */
    protected int changeTimeToPositionForExtendedSpeedPlay(int time) {
        int change_pos = 0;

        int change_time = time;
        int total_change_time = 0;

        for (int i = 0; i < mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size(); i++) {
            // Sections are walked in order, and a time at or before a section's start ends the
            // walk.
            if (change_time <= mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start) {
                break;
            }

            if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 12) {
                change_pos = change_time
                        - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                change_pos = (change_pos * 7) / 8;
                change_time = change_time - change_pos;
            } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 25) {
                change_pos = change_time
                        - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                change_pos = (change_pos * 3) / 4;
                change_time = change_time - change_pos;
            } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 50) {
                change_pos = change_time
                        - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                change_pos = change_pos / 2;
                change_time = change_time - change_pos;
            } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 200) {
                change_pos = change_time
                        - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                change_time = change_time + change_pos;
            } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 400) {
                change_pos = change_time
                        - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                change_pos = (change_pos * 3);
                change_time = change_time + change_pos;
            } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 6) {
                change_pos = change_time
                        - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                change_pos = (change_pos * 15) / 16;
                change_time = change_time - change_pos;
            } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 3) {
                change_pos = change_time
                        - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                change_pos = (change_pos * 31) / 32;
                change_time = change_time - change_pos;
            }

            // Still inside this section, the adjusted value is the answer. Otherwise the whole
            // section's stretch is undone and the next section starts again from the original time
            // plus all corrections so far.
            if (change_time <= mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end) {
                break;
            } else {
                if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 12) {
                    change_pos = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end
                            - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                    change_pos = -(change_pos * 7);
                } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 25) {
                    change_pos = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end
                            - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                    change_pos = -(change_pos * 3);
                } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 50) {
                    change_pos = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end
                            - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                    change_pos = -change_pos;
                } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 200) {
                    change_pos = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end
                            - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                    change_pos = change_pos / 2;
                } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 400) {
                    change_pos = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end
                            - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                    change_pos = (change_pos * 3) / 4;
                } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 6) {
                    change_pos = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end
                            - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                    change_pos = -(change_pos * 15);
                } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 3) {
                    change_pos = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end
                            - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                    change_pos = -(change_pos * 31);
                }
                total_change_time += change_pos;
                // start again from the original time shifted by all passed sections
                change_time = time + total_change_time;
            }
        }

        return change_time;
    }

    /**
     * Inverse of changePositionToTimeForSlomo over the same five sections, with the same fallback
     * of unset sections 2 to 5 to the clip end.
     */
    protected int changeTimeToPositionForSlomo(int time) {
        int start1 = mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos();
        int end1 = mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos();
        int speed_value1 = mEditData.getSlomoSpeedBarInfo().getSpeed1();

        int start2 = mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos();
        int end2 = mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos();
        int speed_value2 = mEditData.getSlomoSpeedBarInfo().getSpeed2();

        int start3 = mEditData.getSlomoSpeedBarInfo().getSpeed3StartPos();
        int end3 = mEditData.getSlomoSpeedBarInfo().getSpeed3EndPos();
        int speed_value3 = mEditData.getSlomoSpeedBarInfo().getSpeed3();

        int start4 = mEditData.getSlomoSpeedBarInfo().getSpeed4StartPos();
        int end4 = mEditData.getSlomoSpeedBarInfo().getSpeed4EndPos();
        int speed_value4 = mEditData.getSlomoSpeedBarInfo().getSpeed4();

        int start5 = mEditData.getSlomoSpeedBarInfo().getSpeed5StartPos();
        int end5 = mEditData.getSlomoSpeedBarInfo().getSpeed5EndPos();
        int speed_value5 = mEditData.getSlomoSpeedBarInfo().getSpeed5();

        if (start2 == -1) {
            start2 = mEngine.getTotalClipTime();
        }

        if (end2 == -1) {
            end2 = mEngine.getTotalClipTime();
        }

        if (start3 == -1) {
            start3 = mEngine.getTotalClipTime();
        }

        if (end3 == -1) {
            end3 = mEngine.getTotalClipTime();
        }

        if (start4 == -1) {
            start4 = mEngine.getTotalClipTime();
        }

        if (end4 == -1) {
            end4 = mEngine.getTotalClipTime();
        }

        if (start5 == -1) {
            start5 = mEngine.getTotalClipTime();
        }

        if (end5 == -1) {
            end5 = mEngine.getTotalClipTime();
        }

        int changeTime = time;
        // position inside the current section, computed from changeTime
        int position;

        // case 1
        if (changeTime > start1) {
            // Example: section 1000–3000 at value 25. Time 5000 gives 5000 − 4000×3/4 = 2000,
            // inside the section, so 2000 is returned. Time 10000 gives 3250, past the end, so
            // 6000 is removed and 4000 moves on to section 2.
            position = changeTime;
            if (speed_value1 == 12) {
                position = changeTime - ((changeTime - start1) * 7) / 8;
            } else if (speed_value1 == 25) {
                position = changeTime - ((changeTime - start1) * 3) / 4;
            } else if (speed_value1 == 50) {
                position = changeTime - (changeTime - start1) / 2;
            } else if (speed_value1 == 200) {
                position = changeTime + (changeTime - start1);
            } else if (speed_value1 == 400) {
                position = changeTime + 3 * (changeTime - start1);
            } else if (speed_value1 == 6) {
                position = changeTime - ((changeTime - start1) * 15) / 16;
            } else if (speed_value1 == 3) {
                position = changeTime - ((changeTime - start1) * 31) / 32;
            }

            // A value past the section end has the whole section's stretch undone, and the result
            // is tested against the next section; a value inside becomes the answer.
            if (position > end1) {
                if (speed_value1 == 12) {
                    changeTime += -(end1 - start1) * 7;
                } else if (speed_value1 == 25) {
                    changeTime += -(end1 - start1) * 3;
                } else if (speed_value1 == 50) {
                    changeTime += -(end1 - start1);
                } else if (speed_value1 == 200) {
                    changeTime += (end1 - start1) / 2;
                } else if (speed_value1 == 400) {
                    changeTime += (end1 - start1) * 3 / 4;
                } else if (speed_value1 == 6) {
                    changeTime += -(end1 - start1)* 15;
                } else if (speed_value1 == 3) {
                    changeTime += -(end1 - start1)* 31;
                }

                // case 2
                if (changeTime > start2) {
                    position = changeTime;
                    if (speed_value2 == 12) {
                        position = changeTime - ((changeTime - start2) * 7) / 8;
                    } else if (speed_value2 == 25) {
                        position = changeTime - ((changeTime - start2) * 3) / 4;
                    } else if (speed_value2 == 50) {
                        position = changeTime - (changeTime - start2) / 2;
                    } else if (speed_value2 == 200) {
                        position = changeTime + (changeTime - start2);
                    } else if (speed_value2 == 400) {
                        position = changeTime + 3 * (changeTime - start2);
                    } else if (speed_value2 == 6) {
                        position = changeTime - ((changeTime - start2) * 15) / 16;
                    } else if (speed_value2 == 3) {
                        position = changeTime - ((changeTime - start2) * 31) / 32;
                    }

                    if (position > end2) {
                        if (speed_value2 == 12) {
                            changeTime += -(end2 - start2) * 7;
                        } else if (speed_value2 == 25) {
                            changeTime += -(end2 - start2) * 3;
                        } else if (speed_value2 == 50) {
                            changeTime += -(end2 - start2);
                        } else if (speed_value2 == 200) {
                            changeTime += (end2 - start2) / 2;
                        } else if (speed_value2 == 400) {
                            changeTime += (end2 - start2) * 3 / 4;
                        } else if (speed_value2 == 6) {
                            changeTime += -(end2 - start2)* 15;
                        } else if (speed_value2 == 3) {
                            changeTime += -(end2 - start2)* 31;
                        }

                        // case 3
                        if (changeTime > start3) {
                            position = changeTime;
                            if (speed_value3 == 12) {
                                position = changeTime - ((changeTime - start3) * 7) / 8;
                            } else if (speed_value3 == 25) {
                                position = changeTime - ((changeTime - start3) * 3) / 4;
                            } else if (speed_value3 == 50) {
                                position = changeTime - (changeTime - start3) / 2;
                            } else if (speed_value3 == 200) {
                                position = changeTime + (changeTime - start3);
                            } else if (speed_value3 == 400) {
                                position = changeTime + 3 * (changeTime - start3);
                            } else if (speed_value3 == 6) {
                                position = changeTime - ((changeTime - start3) * 15) / 16;
                            } else if (speed_value3 == 3) {
                                position = changeTime - ((changeTime - start3) * 31) / 32;
                            }

                            if (position > end3) {
                                if (speed_value3 == 12) {
                                    changeTime += -(end3 - start3) * 7;
                                } else if (speed_value3 == 25) {
                                    changeTime += -(end3 - start3) * 3;
                                } else if (speed_value3 == 50) {
                                    changeTime += -(end3 - start3);
                                } else if (speed_value3 == 200) {
                                    changeTime += (end3 - start3) / 2;
                                } else if (speed_value3 == 400) {
                                    changeTime += (end3 - start3) * 3 / 4;
                                } else if (speed_value3 == 6) {
                                    changeTime += -(end3 - start3)* 15;
                                } else if (speed_value3 == 3) {
                                    changeTime += -(end3 - start3)* 31;
                                }

                                // case 4
                                if (changeTime > start4) {
                                    position = changeTime;
                                    if (speed_value4 == 12) {
                                        position = changeTime - ((changeTime - start4) * 7) / 8;
                                    } else if (speed_value4 == 25) {
                                        position = changeTime - ((changeTime - start4) * 3) / 4;
                                    } else if (speed_value4 == 50) {
                                        position = changeTime - (changeTime - start4) / 2;
                                    } else if (speed_value4 == 200) {
                                        position = changeTime + (changeTime - start4);
                                    } else if (speed_value4 == 400) {
                                        position = changeTime + 3 * (changeTime - start4);
                                    } else if (speed_value4 == 6) {
                                        position = changeTime - ((changeTime - start4) * 15) / 16;
                                    } else if (speed_value4 == 3) {
                                        position = changeTime - ((changeTime - start4) * 31) / 32;
                                    }

                                    if (position > end4) {
                                        if (speed_value4 == 12) {
                                            changeTime += -(end4 - start4) * 7;
                                        } else if (speed_value4 == 25) {
                                            changeTime += -(end4 - start4) * 3;
                                        } else if (speed_value4 == 50) {
                                            changeTime += -(end4 - start4);
                                        } else if (speed_value4 == 200) {
                                            changeTime += (end4 - start4) / 2;
                                        } else if (speed_value4 == 400) {
                                            changeTime += (end4 - start4) * 3 / 4;
                                        } else if (speed_value4 == 6) {
                                            changeTime += -(end4 - start4)* 15;
                                        } else if (speed_value4 == 3) {
                                            changeTime += -(end4 - start4)* 31;
                                        }

                                        // case 5
                                        if (changeTime > start5) {
                                            position = changeTime;
                                            if (speed_value5 == 12) {
                                                position = changeTime - ((changeTime - start5) * 7) / 8;
                                            } else if (speed_value5 == 25) {
                                                position = changeTime - ((changeTime - start5) * 3) / 4;
                                            } else if (speed_value5 == 50) {
                                                position = changeTime - (changeTime - start5) / 2;
                                            } else if (speed_value5 == 200) {
                                                position = changeTime + (changeTime - start5);
                                            } else if (speed_value5 == 400) {
                                                position = changeTime + 3 * (changeTime - start5);
                                            } else if (speed_value5 == 6) {
                                                position = changeTime - ((changeTime - start5) * 15) / 16;
                                            } else if (speed_value5 == 3) {
                                                position = changeTime - ((changeTime - start5) * 31) / 32;
                                            }

                                            if (position > end5) {
                                                if (speed_value5 == 12) {
                                                    changeTime += -(end5 - start5) * 7;
                                                } else if (speed_value5 == 25) {
                                                    changeTime += -(end5 - start5) * 3;
                                                } else if (speed_value5 == 50) {
                                                    changeTime += -(end5 - start5);
                                                } else if (speed_value5 == 200) {
                                                    changeTime += (end5 - start5) / 2;
                                                } else if (speed_value5 == 400) {
                                                    changeTime += (end5 - start5) * 3 / 4;
                                                } else if (speed_value5 == 6) {
                                                    changeTime += -(end5 - start5)* 15;
                                                } else if (speed_value5 == 3) {
                                                    changeTime += -(end5 - start5)* 31;
                                                }
                                            } else {
                                                changeTime = position;
                                            }
                                        }

                                    } else {
                                        changeTime = position;
                                    }
                                }

                            } else {
                                changeTime = position;
                            }
                        }

                    } else {
                        changeTime = position;
                    }
                }

            } else {
                changeTime = position;
            }
        }

        return changeTime;
    }

    /**
     * to calculate realtime timer position.
     */

    protected int changeTimeToPosition(int t){
        // Inverse of changePositionToTimeForUsual for the two fast-play sections. Example: section
        // 1000–2000 at value 50 and t 2500: the offset is 1500 − 750 = 750, and 1000 + 750 = 1750
        // is inside the section, so 1750 is returned, which maps forward back to 2500.
        int pos = 0;
        int speed1StartPos = mEditData.getSpeedBarInfo().getSpeed1StartPos();
        int speed1EndPos = mEditData.getSpeedBarInfo().getSpeed1EndPos();
        int speed1 = mEditData.getSpeedBarInfo().getSpeed1();
        int speed2StartPos = mEditData.getSpeedBarInfo().getSpeed2StartPos();
        int speed2EndPos = mEditData.getSpeedBarInfo().getSpeed2EndPos();
        int speed2 = mEditData.getSpeedBarInfo().getSpeed2();
        if (speed2StartPos == -1) {
            speed2StartPos = mEngine.getTotalClipTime();
        }
        if (speed2EndPos == -1) {
            speed2EndPos = mEngine.getTotalClipTime();
        }
        // speed bar only applies when no theme is set.
        if (!"com.lge.theme.none".equals(mEditData.getStyleInfo().getAssetID())) {
            // With a theme set, engine time and position are the same.
            return t;
        }
        if (t > speed1StartPos) {
            if (speed1 == 12) {
                pos = (t - speed1StartPos) - ((t - speed1StartPos) * 7) / 8;
            } else if (speed1 == 25) {
                pos = (t - speed1StartPos) - ((t - speed1StartPos) * 3) / 4;
            } else if (speed1 == 50) {
                pos = ((t - speed1StartPos) - ((t - speed1StartPos) / 2));
            } else if (speed1 == 200) {
                pos = ((t - speed1StartPos) + (t - speed1StartPos));
            } else if (speed1 == 400) {
                pos = ((t - speed1StartPos) + (t - speed1StartPos) * 3);
            } else if (speed1 == 6) {
                pos = (t - speed1StartPos) - ((t - speed1StartPos) * 15) / 16;
            } else if (speed1 == 3) {
                pos = (t - speed1StartPos) - ((t - speed1StartPos) * 31) / 32;
            } else {
                // An unlisted speed value keeps the offset unchanged, so it maps time to itself.
                pos = (t - speed1StartPos);
            }
            // Past section 1, its whole stretch is undone before section 2 is tested; inside it,
            // the position is the start plus the reduced offset.
            if (speed1StartPos + pos > speed1EndPos) {
                if (speed1 == 12) {
                    t = t + (-(((speed1EndPos - speed1StartPos) * 7)));
                } else if (speed1 == 25) {
                    t = t + (-(((speed1EndPos - speed1StartPos) * 3)));
                } else if (speed1 == 50) {
                    t = t + (-((speed1EndPos - speed1StartPos)));
                } else if (speed1 == 200) {
                    t = t + ((speed1EndPos - speed1StartPos) / 2);
                } else if (speed1 == 400) {
                    t = t + ((speed1EndPos - speed1StartPos) * 3) / 4;
                } else if (speed1 == 6) {
                    t = t + (-((speed1EndPos - speed1StartPos) * 15));
                } else if (speed1 == 3) {
                    t = t + (-((speed1EndPos - speed1StartPos) * 31));
                }
                if (t > speed2StartPos) {
                    if (speed2 == 12) {
                        pos = (t - speed2StartPos) - ((t - speed2StartPos) * 7) / 8;
                    } else if (speed2 == 25) {
                        pos = (t - speed2StartPos) - ((t - speed2StartPos) * 3) / 4;
                    } else if (speed2 == 50) {
                        pos = ((t - speed2StartPos) - ((t - speed2StartPos) / 2));
                    } else if (speed2 == 200) {
                        pos = ((t - speed2StartPos) + (t - speed2StartPos));
                    } else if (speed2 == 400) {
                        pos = ((t - speed2StartPos) + (t - speed2StartPos) * 3);
                    } else if (speed2 == 6) {
                        pos = (t - speed2StartPos) - ((t - speed2StartPos) * 15) / 16;
                    } else if (speed2 == 3) {
                        pos = (t - speed2StartPos) - ((t - speed2StartPos) * 31) / 32;
                    } else {
                        pos = (t - speed2StartPos);
                    }
                    if (speed2StartPos + pos > speed2EndPos) {
                        if (speed2 == 12) {
                            t = t + (-(((speed2EndPos - speed2StartPos) * 7)));
                        } else if (speed2 == 25) {
                            t = t + (-(((speed2EndPos - speed2StartPos) * 3)));
                        } else if (speed2 == 50) {
                            t = t + (-((speed2EndPos - speed2StartPos)));
                        } else if (speed2 == 200) {
                            t = t + ((speed2EndPos - speed2StartPos) / 2);
                        } else if (speed2 == 400) {
                            t = t + ((speed2EndPos - speed2StartPos) * 3) / 4;
                        } else if (speed2 == 6) {
                            t = t + (-((speed2EndPos - speed2StartPos) * 15));
                        } else if (speed2 == 3) {
                            t = t + (-((speed2EndPos - speed2StartPos) * 31));
                        }
                    } else {
                        t = speed2StartPos + pos;
                    }
                }
            } else {
                t = speed1StartPos + pos;
            }
        }
        return t;
    }
    
    /**
     * Cleanup for slow-motion once its thumbnails are ready: removes the theme dialog, hides the
     * loading view and, only once per launch, resumes playback with auto-hide after 3000 ms. The
     * once-per-launch flag is set even in the background, where playback is not resumed.
     */
    public void slomoThumbnailLoadingDone() {
        if (mThemeLoadingProgressDialog != null && mThemeLoadingProgressDialog.isAdded()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(mThemeLoadingProgressDialog);
            ft.commitAllowingStateLoss();
        }
        if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
            VLog.d("VEMainActivityBase", "Circle progressbar Done!");
            mLoadingView.setVisibility(View.GONE);

            if (!mEditData.getClipInfo().getIsStartOnceWhenLaunchingApp()) {
                mEditData.getClipInfo().setIsStartOnceWhenLaunchingApp(true);
                if (mIsActivityStarted) {
                    mEngine.videoResume();
                    mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
                    mCleanViewTimerHandler.sendEmptyMessageDelayed(MSG_FOR_AUTO_CLEAN_VIEW,
                            3000L);
                }
            }
        }
        if (mPreviewFragment != null) {
            mPreviewFragment.setVisiblity(View.VISIBLE);
        }
    }

    /**
     * The add button shows only in overflow create-movie mode while the clip count is below
     * MAKE_VIDEO_MAX_PHOTO_NUM; a null clip manager also shows it, and every other mode hides it.
     */
    protected void refreshAddButtonForCreateMovie() {
        if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE
                && mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
            if (mEngine != null && mCreateMovieFragment != null) {
                VEClipManager clipManager = mEngine.getClipManager();
                if (clipManager != null && clipManager.getClipCount() >= VEConstants.MakeVideoValue.MAKE_VIDEO_MAX_PHOTO_NUM) {
                    mCreateMovieFragment.setAddButtonVisibilty(View.GONE);
                } else {
                    mCreateMovieFragment.setAddButtonVisibilty(View.VISIBLE);
                }
            }
        } else {
            if(mCreateMovieFragment != null) {
                mCreateMovieFragment.setAddButtonVisibilty(View.GONE);
            }
        }
    }
    
    /**
     * Returns the saved URI both as the intent data and as result_uri, and echoes the caller's
     * save_path extra back as style_only_result.
     */
    protected void setResultIntent(int resultCode,Uri uri) {
        VLog.i("VEMainActivityBase");
        Intent intent = new Intent();
        intent.putExtra("style_only_result", getIntent().getStringExtra("save_path"));
        intent.putExtra("result_uri", uri);
        intent.setData(uri);
        setResult(resultCode, intent);
    }
    
    /**
     * Final step of a save: completes and closes the progress dialog, shows the saved-to toast,
     * sets RESULT_OK with mResultUri and finishes.
     */
    public void updateUiAfterEncoding(){
        VLog.i("VEMainActivityBase");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEncodingProgressFragment.updateProgress(100);
                mEncodingProgressFragment.dismissDialog();
                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW) {
                    VToast.show(getBaseContext(), getString(R.string.ve_saved_to, "Memories"));
                } else {
                    VToast.show(getBaseContext(), getString(R.string.ve_saved_to, "Quick Video Editor"));
                }
                setResultIntent(Activity.RESULT_OK,mResultUri);
                finish();
            }
        });
    }
    
    //reset engine state by init status
    protected void resetEngineState(ArrayList<String> draftUrlList) {
        // Uses the current model as the source, so its mode and make-video info carry over.
        resetEngineState(draftUrlList, mEditData);
    }
    
    /**
     * Rebuilds mEditData and initializes the engine again. Slide shows keep the current object;
     * other modes get a fresh VEEditData with the same mode (function as the fallback) and the
     * make-video info carried over; with no source a no-theme function-mode model is made.
     */
    protected void resetEngineState(ArrayList<String> draftUrlList, VEEditData firstInitEditData) {
        mIsTrimming = false;
        getActionBar().hide();
        mEngine.videoStop();
        if (firstInitEditData != null) {
            if (firstInitEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW) {
                // keep the current edit data
            } else if(firstInitEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                mEditData = new VEEditData();
                mEditData.setCurrentMode(VEConstants.MODE_SLOMO_PLAY);
            }else if(firstInitEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                mEditData = new VEEditData();
                mEditData.setCurrentMode(VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE);
            } else if(firstInitEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                mEditData = new VEEditData();
                mEditData.setCurrentMode(VEConstants.MODE_FUNCTION_CREATEMOVIE);
            } else {
                mEditData = new VEEditData();
                mEditData.setCurrentMode(VEConstants.MODE_FUNCTION);
            }
            mEditData.setmMakeVideoInfo(firstInitEditData.getMakeVideoInfo());
        } else {
            mEditData = new VEEditData();
            mEditData.getStyleInfo().setThemeName(getResources().getString(R.string.sp_NOTheme_NORMAL));
            mEditData.setCurrentMode(VEConstants.MODE_FUNCTION);
        }
        // Cine effects are dropped before the new init, so none carries over into the fresh model.
        mEngine.removeCineEffects();
        // Clearing the flag makes onEngineInitialized take its first-time branch and recreate the
        // fragments.
        mIsActivityStopped = false;

        if (draftUrlList != null) {
            // New URIs are passed only when given; a null list keeps the current content.
            mEngine.resetUri(draftUrlList);
        }
        mEngine.startInitialize(mEditData);
    }
    
    /**
     * Debounces system UI changes: pending requests are dropped and the newest is sent after 300
     * ms, or after 100 ms in multi-window mode, where it always sends 1 to leave fullscreen.
     */
    protected void setSystemUiFullScreen(final int visibility) {
        int delay = 0;
        int fullScreen = 0;
        if (mIsInMultiWindowMode) {
            delay = 100;
            fullScreen = 1;
        } else {
            delay = 300;
            fullScreen = visibility;
        }
        
        VLog.d("VEMainActivityBase", "fullscreen : " + fullScreen);
        mSystemUiVisibilityHandler.removeMessages(0);
        Message systemUiMessage = mSystemUiVisibilityHandler.obtainMessage(0, fullScreen, 0);
        mSystemUiVisibilityHandler.sendMessageDelayed(systemUiMessage, delay);
    }
    
    /**
     * Saves the edit model, the engine init state, the clip manager and the flags under these
     * keys; mEngine must not be null here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("EditData", mEditData);
        outState.putParcelable("first_init_backup_editData", mFirstInitBackupEditData);
        outState.putBoolean("isActivityStopped", mIsActivityStopped);
        outState.putBoolean("FinishInit", mEngine.GetFinishInitializeState());
        outState.putParcelable("clipManager", mEngine.getClipManager());
        outState.putBoolean("highlight_done", mHighLightDone);
        outState.putBoolean("enter_from_snapshot", mIsSnapShot);
        outState.putParcelable("result_uri", mResultUri);
        outState.putBoolean("selectBGM", mBGMSelected);
        outState.putBoolean("selectFont", mFontSelected);
        outState.putBoolean("is_trimming", mIsTrimming);

        super.onSaveInstanceState(outState);
    }
    
    /**
     * Requests the main thumbnails and hands them to the fragment of the current mode, disabling
     * the trim bar for clip type 1 or clips of 1000 ms or less. Preview-only mode gets no
     * thumbnails.
     */
    protected void trimThumbnailBarReadyToDraw() {
        VLog.d("VEMainActivityBase");
        mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbs) {
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    if (mExtendedSpeedControlFragment != null) {
                        mExtendedSpeedControlFragment.setThumbnails(thumbs,
                            mEngine.getTrimedTime());
                        int selectedIndex = mEditData.getMakeVideoInfo().getSelectedIndex();
                        if (mEngine.getClipManager().getClipData(selectedIndex).getClipType() == 1) {
                            mExtendedSpeedControlFragment.setTrimBarEnabled(false);
                        } else {
                            if (mEngine.getClipManager().getClipData(selectedIndex).getDuration() <= 1000) {
                                mExtendedSpeedControlFragment.setTrimBarEnabled(false);
                            } else {
                                mExtendedSpeedControlFragment.setTrimBarEnabled(true);
                            }
                        }
                    }
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    if (mSlomoPlayFragment != null) {
                        mSlomoPlayFragment.setThumbnails(thumbs, mEngine.getTrimedTime());
                        int selectedIndex = mEditData.getMakeVideoInfo().getSelectedIndex();
                        if (mEngine.getClipManager().getClipData(selectedIndex).getClipType() == 1) {
                            mSlomoPlayFragment.setTrimBarEnabled(false);
                        } else {
                            if (mEngine.getClipManager().getClipData(selectedIndex).getDuration() <= 1000) {
                                mSlomoPlayFragment.setTrimBarEnabled(false);
                            } else {
                                mSlomoPlayFragment.setTrimBarEnabled(true);
                            }
                        }
                    }
                } else if (mEditData.getCurrentMode() != VEConstants.MODE_PREVIEW_ONLY
                        && mTrimControlFragment != null) {
                    mTrimControlFragment.setThumbnails(thumbs, mEngine.getTrimedTime());

                    int selectedIndex = mEditData.getMakeVideoInfo().getSelectedIndex();
                    if (mEngine.getClipManager().getClipData(selectedIndex).getClipType() == 1) {
                        mTrimControlFragment.setTrimBarEnabled(false);
                    } else {
                        if (mEngine.getClipManager().getClipData(selectedIndex).getDuration() <= 1000) {
                            mTrimControlFragment.setTrimBarEnabled(false);
                        } else {
                            mTrimControlFragment.setTrimBarEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void onThumbnailLoadFailed(VEThumbnailsManager t) {
                VLog.d("VEMainActivityBase", "onThumbnailLoadFailed");
            }
        });
    }
    
    /**
     * Stops a running highlight only while the service is bound; stop reason 1 makes
     * onHighlightDone return early. It always returns RESULT_CANCELED with style_only_result set
     * to fail.
     */
    protected void highLightCanceled() {
        if (mEncodingServiceManager.isBound()) {
            mEncodingStopReason = 1;
            mEngine.stopMakingHighlight();
            mEngine.stopEncoding();
            VToast.show(this, R.string.vs_canceled);
             mEncodingServiceManager.unbindFromService();
        }
        mHighLightDone = false;
        Intent intent = new Intent();
        intent.putExtra("style_only_result", "fail");
        setResult(RESULT_CANCELED, intent);
        setSystemUiFullScreen(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Switches the control fragment for a mode change; any mode other than the three handled
     * leaves the transaction uncommitted.
     */
    protected void fragmentSwitch(int nextMode) {

        VLog.d("VEMainActivityBase", "fragmentSwitch: " + nextMode);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        switch (nextMode) {
            case VEConstants.MODE_FUNCTION_CREATEMOVIE:
                mEditData.setCurrentMode(nextMode);
                switchToCreateMovieLayout(true, getResources().getConfiguration());
                // useAllClipForMakeVideo(false) narrows the project to single clips before clip 0
                // is loaded and selected.
                mEngine.useAllClipForMakeVideo(false);
                mEngine.setClipToProject(0);
                setMakeVideoContentChange(0, false);
                mEngine.videoPause();
                if (mPreviewFragment != null) {
                    mPreviewFragment.setLayoutWeight(getResources().getConfiguration());
                }
                mFunctionFragment = new VEFunctionControlFragment(mEditData);
                trans.replace(R.id.control_fragment_area, mFunctionFragment, "FunctionControlFragment");
                trans.commitAllowingStateLoss();
                mEngine.videoForceSeekIDR0();
                break;
            case VEConstants.MODE_FUNCTION:
                // Leaving highlight mode throws away the highlight clip data and resets the
                // engine, which replaces mEditData and rebuilds all fragments on the next init.
                if (mEditData.getCurrentMode() == VEConstants.MODE_HIGHLIGHT) {
                    mEditData.setCurrentMode(nextMode);
                    VLog.d("VEMainActivityBase", "High light back key");
                    mEngine.clearHighlightClipData();

                    if (mPreviewFragment != null) {
                        trans.remove(mPreviewFragment);
                    }

                    resetEngineState(null);
                    trans.remove(mHighLightControlFragment);
                    trans.commitAllowingStateLoss();

                    changeScreenStateByCurrentMode();
                    changeSaveBtnAreaVisibility(View.VISIBLE);
                } else {
                    if (mEditData.getCurrentMode() == VEConstants.MODE_MEMORIES_PLAY) {
                        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
                        VLog.d("VEMainActivityBase", "Backup original EditDta");
                        // Memories play is copied before switching to editing, so its original
                        // data is kept for later.
                        mFirstInitBackupEditData = VEAutoHighlightUtils.copyEditData(mEditData);
                        mEditData.setCurrentMode(nextMode);
                    } else if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                        switchToCreateMovieLayout(false, getResources().getConfiguration());
                        mEditData.setCurrentMode(nextMode);

                        if (mPreviewFragment != null)
                            mPreviewFragment.setLayoutWeight(getResources().getConfiguration());

                        // Leaving the create-movie grid makes the project use every clip again.
                        mEngine.useAllClipForMakeVideo(true);
                    }

                    if (mPreviewFragment != null)
                        mPreviewFragment.setPlayButtonVisibility(View.VISIBLE);

                    mEditData.getTrimBarInfo().setTrimPlayPos(0);
                    mEngine.videoPause();
                    mEngine.videoForceSeekIDR0();
                    changeScreenStateByCurrentMode();

                    changeSaveBtnAreaVisibility(View.VISIBLE);

                    // The old backup project is dropped and a new one is taken from the current
                    // state.
                    mEngine.removeBackupProject();
                    mEngine.setBackupProject();

                    mFunctionFragment = new VEFunctionControlFragment(mEditData);
                    trans.replace(R.id.control_fragment_area, mFunctionFragment,
                            "FunctionControlFragment");

                    trans.commitAllowingStateLoss();
                }
                break;
            case VEConstants.MODE_MEMORIES_PLAY:
                VLog.d("VEMainActivityBase", "memories play");
                mEditData.setCurrentMode(nextMode);

                mEngine.videoPause();

                mEngine.videoForceSeekIDR0();

                changeSaveBtnAreaVisibility(View.GONE);

                mMemoriesPlayFragment = new VEMemoriesPlayFragment(mEditData, false);

                // Playback resumes immediately when memories play is entered.
                mEngine.videoResume();

                setFragmentBundleInfo(mMemoriesPlayFragment, "MemoriesPlayFragment");

                trans.replace(R.id.control_fragment_area, mMemoriesPlayFragment,
                        "MemoriesPlayFragment");
                trans.commitAllowingStateLoss();
                break;
        }

    }

    /**
     * Applies the title and signature overlays again when forced or when either text changed.
     * Types 0 and 2 draw both with the engine typeface, the title for the first 3000 ms and the
     * signature for the whole movie; type 1 uses the downloaded text effect and its paired font.
     * Both paths stop and rewind to 0.
     */
    protected void styleTitleSignatureUpdate(String title, String signature, boolean forceUpdate) {
        VLog.i("VEMainActivityBase", "Updated title : " + title + " Signature : " + signature + " type : "
                + mEditData.getTextEffectInfo().getTextEffectType());
        if (forceUpdate || !mEditData.getStyleInfo().getTitle().equals(title) || !mEditData.getStyleInfo().getSignature().equals(signature)) {
            if ((mEditData.getTextEffectInfo().getTextEffectType() == 0 || mEditData
                    .getTextEffectInfo().getTextEffectType() == 2)) {
                mEngine.clearOverlayText();

                // set title.
                mEngine.setOverlayTextFont(0, 3000,
                        title, "TITLE", mEngine.getTypeface());
                mEditData.getStyleInfo().setTitle(title);

                // set signature
                mEngine.setOverlayTextFont(0, mEngine.getTotalTime(), signature, "SIGNATURE", mEngine.getTypeface());
                mEditData.getStyleInfo().setSignature(signature);

                mEngine.videoStop();
                mEngine.videoForceSeek(0);
                mEditData.getTrimBarInfo().setTrimPlayPos(0);

            } else if (mEditData.getTextEffectInfo().getTextEffectType() == 1) {
                mEngine.clearOverlayText();

                mEngine.setTextEffect(title, mEditData.getTextEffectInfo().getTextEffectID(), getApplicationContext());
                mEditData.getStyleInfo().setTitle(title);
                mEngine.setSignatureFontByDownloadFont(signature,
                        nexFont.getTypeface(getApplicationContext(), mEditData.getTextEffectInfo().getPairFontID()));
                mEditData.getStyleInfo().setSignature(signature);

                mEngine.videoStop();
                mEngine.videoForceSeek(0);
                mEditData.getTrimBarInfo().setTrimPlayPos(0);

            }
        }

        // The style panel is refreshed even when nothing changed.
        if (mTextEffectFragment != null) {
            mTextEffectFragment.refreshStyleUIByStyleInfo();
        }
    }

    /**
     * Codes: 1 makes the button invisible, 5 gone and 2 visible; 4 enables it and 3 disables it; 0
     * and any other value leave it as it is. Visibility codes never change enablement and enable
     * codes never change visibility.
     */
    protected void changeSaveCancelBtnVisibility(int saveBTN, int cancelBTN, String saveText) {
        VLog.d("VEMainActivityBase", "saveBTN : " + saveBTN + " cancelBTN : " + cancelBTN);
        if (mSaveBtn != null) {
            switch (saveBTN) {
                case 1:
                    mSaveBtn.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    mSaveBtn.setVisibility(View.GONE);
                    break;
                case 2:
                    mSaveBtn.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    mSaveBtn.setEnabled(true);
                    mSaveBtn.setFocusable(true);
                    break;
                case 3:
                    mSaveBtn.setEnabled(false);
                    mSaveBtn.setFocusable(false);
                    break;
                case 0:
                    mSaveBtn.setEnabled(mSaveBtn.isEnabled());
                    break;
                default:
                    break;
            }
            if (saveText != null)
                mSaveBtn.setText(saveText);
        }

        if (mCancelBtn != null) {
            switch (cancelBTN) {
                case 1:
                    mCancelBtn.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    mCancelBtn.setVisibility(View.GONE);
                    break;
                case 2:
                    mCancelBtn.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    mCancelBtn.setEnabled(true);
                    mCancelBtn.setFocusable(true);
                    break;
                case 3:
                    mCancelBtn.setEnabled(false);
                    mCancelBtn.setFocusable(false);
                    break;
                case 0:
                    mCancelBtn.setEnabled(mCancelBtn.isEnabled());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Save is enabled if any edit flag is set, and image movies and slow-motion sources always
     * count as edited, except while the slow-motion fragment is in trim mode.
     */
    protected void refreshSaveButtonByStyleView() {
        boolean isEdited = false;
        if (mEditData != null) {
            if (mEditData.getTrimBarInfo().getIsClipEdited()
                    || mEditData.getStyleInfo().isStyleEdited()
                    || mEditData.getBgmInfo().isBGMEdited()
                    || mEditData.getMakeVideoInfo().getIsMakeVideoFromImage()
                    || mEditData.getCineEffectInfo().isCineEdited()
                    || mEditData.getFilterInfo().isFilterEdited()
                    || mEditData.getClipInfo().getIsSlowMotionVideo())
                isEdited = true;
            else
                isEdited = false;

            VLog.d("VEMainActivityBase", "isEdited : " + isEdited);
            if (mSlomoPlayFragment != null) {
                boolean trimMode = mSlomoPlayFragment.isTrimMode();
                if (trimMode) {
                    VLog.d("VEMainActivityBase", "SlomFragment trim mode");
                    isEdited = false;
                }
            }
            if (mFunctionFragment != null) {
                mFunctionFragment.refreshButtonEnabled();
            }
            if (isEdited)
                changeSaveCancelBtnVisibility(4, 0, null);
            else
                changeSaveCancelBtnVisibility(3, 0, null);
        }
    }

    /**
     * Checks that no save is running and that a target path exists (the save_path extra overrides
     * the content path). It then estimates the output size from the stretched total time and
     * bitrate plus 10 MB, and either binds the encoding service and shows progress or looks for
     * secondary storage.
     */
    private void saveClicked() {

        VLog.i("VEMainActivityBase", "mEngine.isSaving() = " + mEngine.isSaving());

        if (mFunctionFragment != null) {
            VLog.d("VEMainActivityBase", "Dim reset button");
            mFunctionFragment.setResetBtnEnable(false);
        }

        if (mSlomoPlayFragment != null) {
            VLog.d("VEMainActivityBase", "Dim slomo reset button");
            mSlomoPlayFragment.setResetBtnEnable(false);
        }
        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
        String contentPathIndex = mVEContent.getContentPathIndex(0);
        String extrSavePath = getIntent().getStringExtra("save_path");
        if (extrSavePath != null) {
            contentPathIndex = extrSavePath;
        }
        if (!mEngine.isSaving() && contentPathIndex != null) {
            // The total is passed through changePositionToTime so the estimate uses the stretched
            // playback length, not the bar length.
            int totalTime = changePositionToTime(mEditData.getClipInfo().getTotalTime());
            int bitrateVal = VEUtils.getBitrateForEstimate(mEditData);
            VLog.d("VEMainActivityBase", "bitreate : " + bitrateVal + ", totalTime:" + totalTime);
            // estimated size plus a 10 MB margin
            long freeSpaceForSave = VEUtils.getEstimateSize(totalTime, bitrateVal) + 10485760L;
            boolean freeSpaceCheckResult = VEUtils.isDefaultStorageAvailable(this, freeSpaceForSave);
            if (freeSpaceCheckResult) {
                mEncodingStopReason = 0;
                mEngine.videoStop();
                mEncodingServiceManager.setDefaultSavePath(mEditData.getMakeVideoInfo()
                        .getMakeVideoMode());
                // Binding with 0 starts a plain save, whereas makeHighlight passes its highlight
                // mode.
                mEncodingServiceManager.bindToService(0, getTaskId());
                if (!mEncodingProgressFragment.isAdded())
                    mEncodingProgressFragment.show(getSupportFragmentManager(),
                            "EncodingProgressFragment");
            } else {
                // secondary storage is only tried below 4 GB
                if (freeSpaceForSave < 4294967296L) {
                    mSecondaryPath = VEUtils.getPathInSecondaryStorage(this,
                            mEditData.getMakeVideoInfo().getMakeVideoMode(), contentPathIndex, freeSpaceForSave);
                }
                showStorageFullDialog(contentPathIndex, 0);
            }
            // fromType for the MltUtil save event: 2 for an overflow image movie, 3 for another
            // image movie, 1 for a slow-motion video and 0 otherwise.
            try {
                int fromType = 0;
                if (mEditData.getMakeVideoInfo().getIsMakeVideoFromImage()) {
                    fromType = (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) ? 2
                            : 3;
                } else if (mEditData.getClipInfo().getIsSlowMotionVideo()) {
                    fromType = 1;
                }
                MltUtil.sendSaveIntent(getApplicationContext(),
                        mEditData.getSpeedBarInfo().getSpeed1(),
                        mEditData.getSpeedBarInfo().getSpeed2(),
                        bitrateVal, mEngine.getDuration(), mEditData.getStyleInfo()
                                .getAssetID(), mEditData.getStyleInfo().getTitle(),
                        mEditData.getStyleInfo().getSignature(),
                        mEditData.getClipInfo().getFps(), fromType,
                        mEditData.getCineEffectInfo().getmCineEffectId(),
                        mEditData.getCineEffectInfo().getStrength(),
                        mEditData.getCineEffectInfo().getVignette());
            } catch (Exception e) {
                VLog.e("VEMainActivityBase", "mlt log error");
            }
        } else {
            VLog.i("VEMainActivityBase", "mEngine.isSaving() = " + mEngine.isSaving() + ", contentPath = " + contentPathIndex);
        }

    }

    /**
     * Mode 0 cancels a trim in the function screen; modes 2 and 3 cancel one in the speed screens,
     * with 2 also stopping, rewinding and resetting the fragment; mode 1 handles leaving the
     * editor.
     */
    protected void cancelClicked(int mode) {
        switch(mode) {
            case 0:
                mIsTrimming = false;
                mEngine.videoStop();

                mEditData.getTrimBarInfo().setTrimStartPos(0);
                mEditData.getTrimBarInfo().setTrimPlayPos(0);
                // Overflow movies reset the trim end to the clip's total trim range and show the
                // raw total, while single clips reset to the total time and show the stretched
                // total.
                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                    mEditData.getTrimBarInfo().setTrimEndPos(mEditData.getTrimBarInfo().getTotalTrimRange());
                    mFunctionFragment.updateTrimEstimate(mEditData.getClipInfo().getTotalTime(), true);

                    if(mCreateMovieFragment !=null) {
                        mCreateMovieFragment.updateCurrentClipTimeTextView(mEditData.getTrimBarInfo().getTotalTrimRange());
                    }
                } else {
                    mEditData.getTrimBarInfo().setTrimEndPos(mEditData.getClipInfo().getTotalTime());
                    mFunctionFragment.updateTrimEstimate(changePositionToTime(mEditData.getClipInfo().getTotalTime()), true);
                }

                mEngine.videoForceSeek(0);

                try {
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Trim_Cancel");
                } catch (Exception e) {
                    VLog.e("VEMainActivityBase", "mlt log error");
                }
                break;
            case 2:
            case 3:
                mIsTrimming = false;
                if (mode == 2) {
                    mEngine.videoStop();
                }

                mEditData.getTrimBarInfo().setTrimStartPos(0);
                mEditData.getTrimBarInfo().setTrimPlayPos(0);
                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                    mEditData.getTrimBarInfo().setTrimEndPos(mEditData.getTrimBarInfo().getTotalTrimRange());

                    if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE && mExtendedSpeedControlFragment != null) {
                        mExtendedSpeedControlFragment.updateTrimEstimate(mEditData.getClipInfo().getTotalTime(), true);
                    } else {
                        mSlomoPlayFragment.updateTrimEstimate(mEditData.getClipInfo().getTotalTime(), true);
                    }
                    if(mCreateMovieFragment !=null) {
                        mCreateMovieFragment.updateCurrentClipTimeTextView(mEditData.getTrimBarInfo().getTotalTrimRange());
                    }
                } else {
                    mEditData.getTrimBarInfo().setTrimEndPos(mEditData.getClipInfo().getTotalTime());

                    if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                        if (mExtendedSpeedControlFragment != null) {
                            mExtendedSpeedControlFragment.updateTrimEstimate(changePositionToTime(mEditData.getClipInfo().getTotalTime()), true);
                        } else {
                            mSlomoPlayFragment.updateTrimEstimate(changePositionToTime(mEditData.getClipInfo().getTotalTime()), true);
                        }
                    } else {
                        mSlomoPlayFragment.updateTrimEstimate(changePositionToTime(mEditData.getClipInfo().getTotalTime()), true);
                    }
                }

                if (mode == 2) {
                    mEngine.videoForceSeek(0);

                    if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE && mExtendedSpeedControlFragment != null) {
                        mExtendedSpeedControlFragment.resetStartValue(0);
                        mExtendedSpeedControlFragment.setTrimPlayPos(0);
                        mExtendedSpeedControlFragment.showPlayIcon();
                    } else {
                        mSlomoPlayFragment.resetStartValue(0);
                        mSlomoPlayFragment.setTrimPlayPos(0);
                        mSlomoPlayFragment.showPlayIcon();
                    }
                }

                try {
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Trim_Cancel");
                } catch (Exception e) {
                    VLog.e("VEMainActivityBase", "mlt log error");
                }
                break;
            case 1:
                mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);

                if(mEditData != null) {
                    // Leaving a slow-motion edit skips the confirm dialog when nothing changed: no
                    // new music, no trim, and either the untouched default full-clip section or a
                    // fragment reporting no speed change.
                    if (mEditData.getClipInfo().getIsSlowMotionVideo()) {
                        if (mSlomoPlayFragment != null &&
                                !mSlomoPlayFragment.mCallback.isBGMChanged() &&
                                !mEditData.getTrimBarInfo().isTrimEdited()) {

                            if (mEditData.getSlomoSpeedBarInfo().isFullSlomo()) {
                                int speed1 = mEditData.getSlomoSpeedBarInfo().getSpeed1();
                                int speed1StartPos =
                                        mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos();
                                int speed1EndPos =
                                        mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos();

                                boolean b1 = false;
                                boolean b2 = false;

                                // The default section is checked by recomputing 15% and 85% of the
                                // total time and the default speed value for the frame rate.
                                // Example: 4000 ms gives 600–3400.
                                float outputTime = mEditData.getClipInfo().getTotalTime();
                                float startPos = 0.15F * outputTime;
                                float endPos = outputTime * 0.85F;

                                if (mEditData.getClipInfo().getFps() > 132.0F) {
                                    b1 = speed1 ==
                                            ((VEUtils.isSupportSuperSlowModel(getApplicationContext())) ?
                                                    3 :
                                                    12);
                                    b2 = speed1StartPos == ((int)startPos) && speed1EndPos == ((int)endPos);
                                    if (b1 && b2) {
                                        finish();
                                        return;
                                    }
                                } else  {
                                    b1 = speed1 ==
                                            ((VEUtils.isSupportSuperSlowModel(getApplicationContext())) ?
                                                    6 :
                                                    25);
                                    b2 = speed1StartPos == ((int)startPos) && speed1EndPos == ((int)endPos);
                                    if (b1 && b2) {
                                        finish();
                                        return;
                                    }
                                }
                            } else {
                                if (mSlomoPlayFragment != null &&
                                        !mSlomoPlayFragment.mCallback.isSlomoSpeedDataChanged()) {
                                    finish();
                                    return;
                                }
                            }
                        }
                    }
                    // The confirm dialog is shown only once even on repeated presses.
                    if (mEditCancelDialogFragment.isAdded() == false) {
                        mEditCancelDialogFragment.show(getSupportFragmentManager(),
                                "EditCancelDialogFragment");
                    }
                }
                break;
        }
    }

    protected void changeSaveBtnAreaVisibility(int mode) {
        VLog.d("VEMainActivityBase", "visibility : " + mode);
        if (mButtonSet != null) {
            mButtonSet.setVisibility(mode);
        }
    }

    /**
     * Lays out the create-movie grid beside the preview in landscape or below it in portrait, or
     * restores the single-column layout when off. Nothing happens unless the grid fragment, both
     * buttons, the save bar and both preview areas exist.
     */
    public void switchToCreateMovieLayout(boolean on, Configuration currentConfig) {
        VLog.d("VEMainActivityBase", "getLayoutDirection : " + currentConfig.orientation+", CreateMovieFragment:"+mCreateMovieFragment);

        if(mCreateMovieFragment!=null && mSaveBtn!=null && mCancelBtn!=null &&
                mPreviewOutsideArea!=null && mButtonSet!=null && mPreviewFragmentArea!= null) {
            RelativeLayout.LayoutParams controlAreaParams =
                    new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT);

            LinearLayout.LayoutParams createMovieFragParams =
                    new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams previewAreaParams =
                    new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            0);
            RelativeLayout.LayoutParams previewOuterParams =
                    new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT);

            if (on) {
                mCreateMovieFragmentArea.setVisibility(View.VISIBLE);

                refreshAddButtonForCreateMovie();

                // Create-movie mode uses a transparent save bar with accent-colored text and the
                // saved button backgrounds.
                mButtonSet.setBackgroundColor(0);
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = this.getTheme();
                theme.resolveAttribute(android.R.attr.colorAccent, typedValue, true);
                int color = typedValue.data;
                mSaveBtn.setTextColor(color);
                mCancelBtn.setTextColor(color);

                mSaveBtn.setBackground(mSaveDrawableBackup);
                mCancelBtn.setBackground(mCancelDrawableBackup);

                if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mPreviewOutsideArea.setOrientation(LinearLayout.HORIZONTAL);
                    controlAreaParams.bottomMargin = getResources()
                            .getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
                    previewOuterParams.bottomMargin = getResources()
                            .getDimensionPixelSize(R.dimen.bottom_btn_layout_height);

                    previewAreaParams.width = 0;
                    previewAreaParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                    previewAreaParams.weight = 1;

                    // In a minimized freeform window the grid is hidden while the layout otherwise
                    // stays in create-movie form.
                    if (VEUtils.isMinimizedFreeform(this)) {
                        mCreateMovieFragmentArea.setVisibility(View.GONE);
                    } else if (isInMultiWindowMode()) {
                        // In multi-window landscape the grid gets 37.3% of the screen width.
                        createMovieFragParams.width =
                                (int) (float) (VEUtils.getScreenWidth(this) * 0.373);
                    } else {
                        createMovieFragParams.width = getResources()
                                .getDimensionPixelSize(R.dimen.create_movie_grid_area_landscape_width);
                    }
                    createMovieFragParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    if (VEUtils.isMinimizedFreeform(this)) {
                        mCreateMovieFragmentArea.setVisibility(View.GONE);
                        controlAreaParams.bottomMargin = getResources()
                                .getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
                        previewOuterParams.bottomMargin = getResources()
                                .getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
                    } else {
                        if (isInMultiWindowMode()) {
                            // In portrait the grid takes the bottom half of the screen, or a third
                            // in multi-window, minus the button bar. Example: 1920 px tall with a
                            // 150 px bar gives a 960 px bottom margin and an 810 px grid.
                            controlAreaParams.bottomMargin = VEUtils.getScreenHeight(this) / 3;
                            createMovieFragParams.height = VEUtils.getScreenHeight(this) / 3 -
                                    getResources().getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
                        } else {
                            controlAreaParams.bottomMargin = VEUtils.getScreenHeight(this) / 2;
                            createMovieFragParams.height = VEUtils.getScreenHeight(this) / 2 -
                                    getResources().getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
                        }
                        createMovieFragParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                        createMovieFragParams.bottomMargin = getResources()
                                .getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
                    }

                    mPreviewOutsideArea.setOrientation(LinearLayout.VERTICAL);
                    previewAreaParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                    previewAreaParams.height = 0;
                    previewAreaParams.weight = 1;
                }
            } else {
                mButtonSet.setBackground(getResources().getDrawable(R.drawable.bg_vs, null));
                mSaveBtn.setTextColor(getResources().getColorStateList(R.color.selector_button_save, null));
                mSaveBtn.setBackground(getResources().getDrawable(R.drawable.ripple_button_rectangle, null));
                mCancelBtn.setTextColor(getResources().getColorStateList(R.color.selector_button_save, null));
                mCancelBtn.setBackground(getResources().getDrawable(R.drawable.ripple_button_rectangle, null));
                mCreateMovieFragmentArea.setVisibility(View.GONE);

                mPreviewOutsideArea.setOrientation(LinearLayout.VERTICAL);

                previewAreaParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                previewAreaParams.height = 0;
                previewAreaParams.weight = 1;

                // With the grid off, the control area is placed above the button bar.
                controlAreaParams.addRule(RelativeLayout.ABOVE, R.id.button_set);
            }
            mCreateMovieFragmentArea.setLayoutParams(createMovieFragParams);
            mControlFragmentArea.setLayoutParams(controlAreaParams);
            mPreviewOutsideArea.setLayoutParams(previewOuterParams);
            mPreviewFragmentArea.setLayoutParams(previewAreaParams);
        }
    }

    /**
     * Selects clip pos in a multi-clip movie: cancels thumbnail loading, leaves trim mode, resets
     * the trim bar to the whole clip, then loads its thumbnails and updates the grid. An
     * out-of-range pos only moves the grid highlight.
     */
    protected void setMakeVideoContentChange(final int pos, boolean smoothScrollToPosition) {
        if (mEditData != null) {
            VLog.d("VEMainActivityBase", "prevSelectedPos:"+mEditData.getMakeVideoInfo().getSelectedIndex()+", pos:"+pos);
            if (mEngine != null && mEngine.getClipManager() != null && mEngine.getClipManager().getClipCount() > pos) {

                mEngine.cancelLoadThumbnail();
                setTrimMode(false);

                VEClipData clip = mEngine.getClipManager().getClipData(pos);

                // The trim-edited flag follows the newly selected clip, so the save state reflects
                // that clip.
                boolean isClipTrimEdited = clip.isClipTrimmed();
                mEditData.getTrimBarInfo().setIsClipTrimEdited(isClipTrimEdited);
                mEditData.getMakeVideoInfo().setSelectedIndex(pos);

                int duration = clip.getDuration();
                int clipType = clip.getClipType();

                if (mTrimControlFragment != null) {

                    if (clipType == 1) {
                        mTrimControlFragment.setTrimBarEnabled(false);
                    } else {
                        if (duration <= 1000) {
                            mTrimControlFragment.setTrimBarEnabled(false);
                        } else {
                            mTrimControlFragment.setTrimBarEnabled(true);
                        }
                    }
                }
                mEditData.getTrimBarInfo().setClipType(clipType);
                mEditData.getTrimBarInfo().setTrimStartPos(0);
                mEditData.getTrimBarInfo().setTrimEndPos(duration);
                mEditData.getTrimBarInfo().setTrimPlayPos(0);
                mEditData.getTrimBarInfo().setProjectTime(duration);
                mEditData.getTrimBarInfo().setTotalTrimRange(duration);

                int trimedTimes[] = mEngine.getTrimedTime();
                mEditData.getTrimBarInfo().setFrontTrim(trimedTimes[0]);
                mEditData.getTrimBarInfo().setRearTrim(trimedTimes[1]);

                if (mTrimControlFragment != null) {
                    mTrimControlFragment.setupViews(mEditData);
                }

                refreshAddButtonForCreateMovie();

                // The thumbnail manager is pointed at pos before the request, and the callback
                // uses getTrimedTime(pos) for that clip.
                mEngine.setThumbnailsManagerPos(pos);
                mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                    @Override
                    public void onThumbnailLoaded(final ArrayList<VEThumbnailData> thumbnailsData) {
                        if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION ||
                                mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                            if (mTrimControlFragment != null) {
                                mTrimControlFragment.setThumbnails(thumbnailsData, mEngine.getTrimedTime(pos));

                                if (mEngine.getClipManager().getClipData(pos).getClipType() == 1) {
                                    mTrimControlFragment.setTrimBarEnabled(false);
                                } else {
                                    if (mEngine.getClipManager().getClipData(pos).getDuration() <= 1000) {
                                        mTrimControlFragment.setTrimBarEnabled(false);
                                    } else {
                                        mTrimControlFragment.setTrimBarEnabled(true);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onThumbnailLoadFailed(VEThumbnailsManager vtm) {
                        VLog.d("VEMainActivityBase", "onThumbnailLoadFailed");
                    }
                });
            }

            if (mCreateMovieFragment != null) {
                mCreateMovieFragment.updateCurrentItemIndex(pos);

                if (smoothScrollToPosition) {
                    mCreateMovieFragment.smoothScrollToPosition(pos);
                }
            }
        }
    }

    /**
     * Handles the gallery picker result for adding content. It refuses when there is no space to
     * initialize, keeps the result while the first thumbnails are still loading, and otherwise
     * passes the URIs (multi-select ClipData or single data) to the grid fragment.
     */
    protected void cmAddActivityResult(int resultCode, Intent data) {

        if(mEngine==null ) {
            return;
        }

        if (resultCode == RESULT_OK) {

            if (!VEUtils.isThereSpaceForInitializing(this)) {
                VLog.i("VEMainActivityBase", "no space to edit");
                VToast.show(this, R.string.internal_storage_full);
                if (mCreateMovieFragment != null) {
                    mCreateMovieFragment.setAddButtonEnable(true);
                }
                return;
            }

            // The application's thumbnail cache path is checked again before new thumbnails are
            // produced.
            if (getApplication() instanceof VEMainApplication) {
                ((VEMainApplication) getApplication()).recheckThumbnailCachePath();
            }

            VLog.d("VEMainActivityBase", "mEngine.isFirstThumbnailLoadingDone():"+mEngine.isFirstThumbnailLoadingDone());
            if(mEngine.isFirstThumbnailLoadingDone()) {
                if (data != null) {
                    VLog.d("VEMainActivityBase", "getClipData:" + data.getClipData());
                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        ArrayList<Uri> addLists = new ArrayList<Uri>();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            addLists.add(clipData.getItemAt(i).getUri());
                        }

                        if (mThumbnailLoadProgressDialogFragment != null) {
                            mThumbnailLoadProgressDialogFragment.setTotalCount(clipData.getItemCount());
                            mThumbnailLoadProgressDialogFragment.updateProgress(0);
                            mThumbnailLoadProgressDialogFragment.setCurrentLoadingMode(1);
                            if (!mThumbnailLoadProgressDialogFragment.isShown()) {
                                mThumbnailLoadProgressDialogFragment.show(getSupportFragmentManager(), "ThumbnailLoadProgressDialogFragment");
                            }
                        }

                        // The grid fragment is called without a null check, so this path expects
                        // the create-movie grid to exist.
                        mCreateMovieFragment.resultFromGallery(addLists);
                    } else if (data.getData() != null) {
                        Uri addedContent = data.getData();
                        ArrayList<Uri> addLists = new ArrayList<Uri>();
                        addLists.add(addedContent);
                        mCreateMovieFragment.resultFromGallery(addLists);
                    }
                }

                try {
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Add_Content");
                } catch (Exception e) {
                    VLog.e("VEMainActivityBase", "mlt log error");
                }
            } else {
                // Thumbnails are still loading; keep the picker result for later
                mIntentFromGalleryPicker = data;
            }
        } else {
            if (mCreateMovieFragment != null) {
                mCreateMovieFragment.setAddButtonEnable(true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window background is refreshed after every configuration change.
        VEUtils.refreshWindowBackground(this);
    }


	/**
	 * The save bar's layout params are cast to RelativeLayout params, so its parent has to be a
	 * RelativeLayout.
	 */
	public void changeSaveBarHeight( int height ){

		if( mButtonSet != null ){
			
				RelativeLayout.LayoutParams rlp =
						(RelativeLayout.LayoutParams)mButtonSet.getLayoutParams();
						
				rlp.height = height;
				
				mButtonSet.setLayoutParams(rlp);			
	
		}
	}

	/**
	 * Adjusts the two fast-play sections after the range from the trim start to the trim end is
	 * cut out. Bounds after the cut move left by its length and are clamped to the new clip,
	 * bounds inside it snap to the cut start, and bounds before it stay. Example: cut 2000–5000
	 * turns 6000–8000 into 3000–5000 and 4000–7000 into 2000–4000.
	 */
	private void setSpeedAreaForDelete(){
		int start1 = mEditData.getSpeedBarInfo().getSpeed1StartPos();
		int end1 = mEditData.getSpeedBarInfo().getSpeed1EndPos();
		int start2 = mEditData.getSpeedBarInfo().getSpeed2StartPos();
		int end2 = mEditData.getSpeedBarInfo().getSpeed2EndPos();
		int startTrim = mEditData.getTrimBarInfo().getTrimStartPos();
		int endTrim = mEditData.getTrimBarInfo().getTrimEndPos();
		int deletePos = endTrim - startTrim;
		
		VLog.d("VEMainActivityBase", "start1:"+start1);
		VLog.d("VEMainActivityBase", "end1:"+end1);
		VLog.d("VEMainActivityBase", "start2:"+start2);
		VLog.d("VEMainActivityBase", "end2:"+end2);
		VLog.d("VEMainActivityBase", "startTrim:"+startTrim);
		VLog.d("VEMainActivityBase", "endTrim:"+endTrim);
		VLog.d("VEMainActivityBase", "deletePos:"+deletePos);
		
		if(start1 > startTrim){
			if(start1 > endTrim){
				start1 = start1 - deletePos;
				start1 = Math.min(mEngine.getTotalClipTime(), start1);
				start1 = Math.max(0, start1);
				mEditData.getSpeedBarInfo().setSpeed1StartPos(start1);
			}else
				mEditData.getSpeedBarInfo().setSpeed1StartPos(startTrim);
		}
		if(end1 > startTrim){
			if(end1 > endTrim){
				end1 = end1 - deletePos;
				end1 = Math.min(mEngine.getTotalClipTime(), end1);
				end1 = Math.max(0, end1);
				mEditData.getSpeedBarInfo().setSpeed1EndPos(end1);
			}else
				mEditData.getSpeedBarInfo().setSpeed1EndPos(startTrim);
		}
		if(start2 > startTrim){
			if( start2 > endTrim ){
				start2 = start2 - deletePos;
				start2 = Math.min(mEngine.getTotalClipTime(), start2);
				start2 = Math.max(0, start2);
				mEditData.getSpeedBarInfo().setSpeed2StartPos(start2);
			}else 
				mEditData.getSpeedBarInfo().setSpeed2StartPos(startTrim);
		}
		if(end2 > startTrim){
			if(end2 > endTrim){
				end2 = end2 - deletePos;
				end2 = Math.min(mEngine.getTotalClipTime(), end2);
				end2 = Math.max(0, end2);
				mEditData.getSpeedBarInfo().setSpeed2EndPos(end2);
			}else
				mEditData.getSpeedBarInfo().setSpeed2EndPos(startTrim);
		}
		// A section reduced to zero length is reset: section 1 to 0–0 and section 2 to the clip
		// end, the same unset values the conversions expect.
		if(mEditData.getSpeedBarInfo().getSpeed1StartPos() == mEditData.getSpeedBarInfo().getSpeed1EndPos()){
			mEditData.getSpeedBarInfo().setSpeed1StartPos(0);
			mEditData.getSpeedBarInfo().setSpeed1EndPos(0);
		}
		if(mEditData.getSpeedBarInfo().getSpeed2StartPos() == mEditData.getSpeedBarInfo().getSpeed2EndPos()){
			mEditData.getSpeedBarInfo().setSpeed2StartPos(mEngine.getTotalClipTime());
			mEditData.getSpeedBarInfo().setSpeed2EndPos(mEngine.getTotalClipTime());
		}		
	}

	/**
	 * Applies the same shift rule to all five slow-motion sections, marks sections that collapsed
	 * to zero length as -1 and moves the remaining ones forward so used slots come first.
	 */
	private void setSlomoSpeedAreaForDelete(){
		int start1 = mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos();
		int end1 = mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos();
		int speed1 = mEditData.getSlomoSpeedBarInfo().getSpeed1();
		int start2 = mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos();
		int end2 = mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos();
		int speed2 = mEditData.getSlomoSpeedBarInfo().getSpeed2();
		int start3 = mEditData.getSlomoSpeedBarInfo().getSpeed3StartPos();
		int end3 = mEditData.getSlomoSpeedBarInfo().getSpeed3EndPos();
		int speed3 = mEditData.getSlomoSpeedBarInfo().getSpeed3();
		int start4 = mEditData.getSlomoSpeedBarInfo().getSpeed4StartPos();
		int end4 = mEditData.getSlomoSpeedBarInfo().getSpeed4EndPos();
		int speed4 = mEditData.getSlomoSpeedBarInfo().getSpeed4();
		int start5 = mEditData.getSlomoSpeedBarInfo().getSpeed5StartPos();
		int end5 = mEditData.getSlomoSpeedBarInfo().getSpeed5EndPos();
		int speed5 = mEditData.getSlomoSpeedBarInfo().getSpeed5();
		
		int startTrim = mEditData.getTrimBarInfo().getTrimStartPos();
		int endTrim = mEditData.getTrimBarInfo().getTrimEndPos();
		int deletePos = endTrim - startTrim;
		
		VLog.d("VEMainActivityBase", "start1:"+start1);
		VLog.d("VEMainActivityBase", "end1:"+end1);
		VLog.d("VEMainActivityBase", "speed1:"+speed1);
		VLog.d("VEMainActivityBase", "start2:"+start2);
		VLog.d("VEMainActivityBase", "end2:"+end2);
		VLog.d("VEMainActivityBase", "speed2:"+speed2);
		VLog.d("VEMainActivityBase", "start3:"+start3);
		VLog.d("VEMainActivityBase", "end3:"+end3);
		VLog.d("VEMainActivityBase", "speed3:"+speed3);
		VLog.d("VEMainActivityBase", "start4:"+start4);
		VLog.d("VEMainActivityBase", "end4:"+end4);
		VLog.d("VEMainActivityBase", "speed4:"+speed4);
		VLog.d("VEMainActivityBase", "start5:"+start5);
		VLog.d("VEMainActivityBase", "end5:"+end5);
		VLog.d("VEMainActivityBase", "speed5:"+speed5);
		VLog.d("VEMainActivityBase", "startTrim:"+startTrim);
		VLog.d("VEMainActivityBase", "endTrim:"+endTrim);
		VLog.d("VEMainActivityBase", "deletePos:"+deletePos);
		
		if(start1 > startTrim){
			if(start1 > endTrim){
				start1 = start1 - deletePos;
				start1 = Math.min(mEngine.getTotalClipTime(), start1);
				start1 = Math.max(0, start1);
			}else
				start1=startTrim;
		}
		if(end1 > startTrim){
			if(end1 > endTrim){
				end1 = end1 - deletePos;
				end1 = Math.min(mEngine.getTotalClipTime(), end1);
				end1 = Math.max(0, end1);
			}else
				end1 = startTrim;
		}
		
		if(start2 > startTrim){
			if(start2 > endTrim){
				start2 = start2 - deletePos;
				start2 = Math.min(mEngine.getTotalClipTime(), start2);
				start2 = Math.max(0, start2);
			}else
				start2=startTrim;
		}
		if(end2 > startTrim){
			if(end2 > endTrim){
				end2 = end2 - deletePos;
				end2 = Math.min(mEngine.getTotalClipTime(), end2);
				end2 = Math.max(0, end2);
			}else
				end2 = startTrim;
		}
		
		if(start3 > startTrim){
			if(start3 > endTrim){
				start3 = start3 - deletePos;
				start3 = Math.min(mEngine.getTotalClipTime(), start3);
				start3 = Math.max(0, start3);
			}else
				start3=startTrim;
		}
		if(end3 > startTrim){
			if(end3 > endTrim){
				end3 = end3 - deletePos;
				end3 = Math.min(mEngine.getTotalClipTime(), end3);
				end3 = Math.max(0, end3);
			}else
				end3 = startTrim;
		}
		
		if(start4 > startTrim){
			if(start4 > endTrim){
				start4 = start4 - deletePos;
				start4 = Math.min(mEngine.getTotalClipTime(), start4);
				start4 = Math.max(0, start4);
			}else
				start4=startTrim;
		}
		if(end4 > startTrim){
			if(end4 > endTrim){
				end4 = end4 - deletePos;
				end4 = Math.min(mEngine.getTotalClipTime(), end4);
				end4 = Math.max(0, end4);
			}else
				end4 = startTrim;
		}
		
		if(start5 > startTrim){
			if(start5 > endTrim){
				start5 = start5 - deletePos;
				start5 = Math.min(mEngine.getTotalClipTime(), start5);
				start5 = Math.max(0, start5);
			}else
				start5=startTrim;
		}
		if(end5 > startTrim){
			if(end5 > endTrim){
				end5 = end5 - deletePos;
				end5 = Math.min(mEngine.getTotalClipTime(), end5);
				end5 = Math.max(0, end5);
			}else
				end5 = startTrim;
		}
		
		
		// A layer that collapsed to zero length is removed.
		if(start1==end1){
			start1=-1;
			end1=-1;
		}
		if(start2==end2){
			start2=-1;
			end2=-1;
		}
		if(start3==end3){
			start3=-1;
			end3=-1;
		}
		if(start4==end4){
			start4=-1;
			end4=-1;
		}
		
		if(start5==end5){
			start5=-1;
			end5=-1;
		}
		
				
		int layer_start[]={start1,start2,start3,start4,start5};
		int layer_end[]={end1,end2,end3,end4,end5};
		int layer_speed_value[] = { speed1, speed2, speed3, speed4, speed5 };
		
		
		// Move later layers forward into removed layer slots
		for (int row = 0; row < layer_start.length; row++) {
			
			// The passes look 1, 2, 3 and 4 slots ahead. Example: layers [-1, A, -1, B, C] become
			// [A, B, C, -1, -1], with each speed value moving along with its layer.
			if(row < 4){
				if ((layer_start[row] == -1 && layer_end[row] == -1)) {
					layer_start[row] = layer_start[row + 1];
					layer_end[row] = layer_end[row + 1];				
					
					layer_start[row + 1] = -1;
					layer_end[row + 1] = -1;								
					
					layer_speed_value[row] = layer_speed_value[row + 1];
					layer_speed_value[row + 1] = -1;
				}
			}
			
			if(row < 3){
				if ((layer_start[row] == -1 && layer_end[row] == -1)) {

					layer_start[row] = layer_start[row + 2];
					layer_end[row] = layer_end[row + 2];

					layer_start[row + 2] = -1;
					layer_end[row + 2] = -1;								

					layer_speed_value[row] = layer_speed_value[row + 2];
					layer_speed_value[row + 2] = -1;
				}
			}
			
			if(row < 2){
				if ((layer_start[row] == -1 && layer_end[row] == -1)) {

					layer_start[row] = layer_start[row + 3];
					layer_end[row] = layer_end[row + 3];

					layer_start[row + 3] = -1;
					layer_end[row + 3] = -1;

					layer_speed_value[row] = layer_speed_value[row + 3];
					layer_speed_value[row + 3] = -1;
				}
			}
			
			if(row < 1){
				if ((layer_start[row] == -1 && layer_end[row] == -1)) {

					layer_start[row] = layer_start[row + 4];
					layer_end[row] = layer_end[row + 4];

					layer_start[row + 4] = -1;
					layer_end[row + 4] = -1;

					layer_speed_value[row] = layer_speed_value[row + 4];
					layer_speed_value[row + 4] = -1;
				}
			}
		}
		
		
		mEditData.getSlomoSpeedBarInfo().setSpeed1StartPos(layer_start[0]);
		mEditData.getSlomoSpeedBarInfo().setSpeed1EndPos(layer_end[0]);
		mEditData.getSlomoSpeedBarInfo().setSpeed1(layer_speed_value[0]);

		mEditData.getSlomoSpeedBarInfo().setSpeed2StartPos(layer_start[1]);
		mEditData.getSlomoSpeedBarInfo().setSpeed2EndPos(layer_end[1]);
		mEditData.getSlomoSpeedBarInfo().setSpeed2(layer_speed_value[1]);
		
		mEditData.getSlomoSpeedBarInfo().setSpeed3StartPos(layer_start[2]);
		mEditData.getSlomoSpeedBarInfo().setSpeed3EndPos(layer_end[2]);
		mEditData.getSlomoSpeedBarInfo().setSpeed3(layer_speed_value[2]);
		
		mEditData.getSlomoSpeedBarInfo().setSpeed4StartPos(layer_start[3]);
		mEditData.getSlomoSpeedBarInfo().setSpeed4EndPos(layer_end[3]);
		mEditData.getSlomoSpeedBarInfo().setSpeed4(layer_speed_value[3]);
		
		mEditData.getSlomoSpeedBarInfo().setSpeed5StartPos(layer_start[4]);
		mEditData.getSlomoSpeedBarInfo().setSpeed5EndPos(layer_end[4]);
		mEditData.getSlomoSpeedBarInfo().setSpeed5(layer_speed_value[4]);
		
		// Uses the slow-motion fragment without a null check; its only caller runs this after
		// checking that fragment.
		mSlomoPlayFragment.notifyTimeChange(0);
	}
	private void setExtendedSpeedAreaForDelete(){
	    // Shift or shrink the extended speed areas around the deleted trim range
	    int startTrim = mEditData.getTrimBarInfo().getTrimStartPos();
	    int endTrim = mEditData.getTrimBarInfo().getTrimEndPos();
	    int deletePos = endTrim - startTrim;
	    
	    VLog.d("VEMainActivityBase", "startTrim:"+startTrim);
	    VLog.d("VEMainActivityBase", "endTrim:"+endTrim);
	    VLog.d("VEMainActivityBase", "deletePos:"+deletePos);
	    
	    // Each entry is adjusted in place with the same shift rule; an entry whose bounds meet is
	    // removed and the index stepped back so the next entry is not skipped.
	    for(int i = 0; i < mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size(); i++){
			
			if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start > startTrim){
				if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start > endTrim){
					int start = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
					start = start - deletePos;
					start = Math.min(mEngine.getTotalClipTime(), start);
					start = Math.max(0, start);
					mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start = start;
				}else 
					mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start = startTrim;
			}
			if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end > startTrim){
				if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end > endTrim){
					int end = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end;
					end = end - deletePos;
					end = Math.min(mEngine.getTotalClipTime(), end);
					end = Math.max(0, end);
					mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end = end;
				}else 
					mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end = startTrim;
			}
		
			if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start == mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end){
					mEditData.getExtendedSpeedBarInfo().getSpeedInfo().remove(i);
					i--;
			}
		}
		

	    mExtendedSpeedControlFragment.notifyTimeChange(0);
	}
	
	/**
	 * Type 0 clears the background music (volume back to 100, empty path, engine music set to
	 * null) and rewinds. Other types with a path store the path, id, name and range, then stop,
	 * rewind and apply the music. Both paths refresh the soundtrack volume popup and the save
	 * button.
	 */
	public void setBGMData(VEBGMData data) {
		
		int bgmType = data.getmBgmType();
		int startTime = data.getmBgmStartTime();
		int endTime = data.getmBgmEndTime();
		int totalTime = data.getmBgmTotalTime();
		
		if (bgmType==0) {			
			mEditData.getBgmInfo().setBgmType(0);
			mEditData.getBgmInfo().setBgmVolume(100);
			mEditData.getBgmInfo().setBgmPath("");
			mEngine.setPreviewTime(0);
			mEditData.getTrimBarInfo().setTrimPlayPos(0);
			
			if( mSoundtrackFragment != null ){
				boolean audioFlag = false, bgmFlag = false; 
				audioFlag = mEngine.hasAllClipAudio();
				if(mEditData.getBgmInfo().getBgmType() == 0)
					bgmFlag = false;
				else
					bgmFlag = true;
				mSoundtrackFragment.setBGMVolumePopupVisibility( audioFlag, bgmFlag, mEditData.getBgmInfo().getRecordedVolume(), mEditData.getBgmInfo().getBgmVolume());
			}
			
			mEngine.setBGM( null, -1, -1 );

			mEngine.projectUpdate();
			
		} 
		else {
			// A null path leaves mEditData and the engine unchanged; only the popup and save
			// button are refreshed.
			String path = data.getmBgmPath();
			if (path != null){
				VLog.i("VEMainActivityBase", "custom bgm path = " + path);

				String tStrBGMName = data.getmBGMName();
				String result_bgmID = data.getmBGMID();
				VLog.d("VEMainActivityBase", "result_bgmID : " + result_bgmID);
				
				mEditData.getBgmInfo().setBgmPath(path);
				mEditData.getBgmInfo().setBgmId(result_bgmID);
				mEditData.getBgmInfo().setBgmType(bgmType);
				mEditData.getBgmInfo().setBgmName(tStrBGMName);
				
				mEditData.getBgmInfo().setBgmStartTime(startTime);
				mEditData.getBgmInfo().setBgmEndTime(endTime);
				mEditData.getBgmInfo().setmBgmTotalTime(totalTime);
				
				refreshSaveButtonByStyleView();
				
				mEngine.videoStop();
				mEngine.setPreviewTime(0);
				mEditData.getTrimBarInfo().setTrimPlayPos(0);	
				mEngine.setBGM( mEditData.getBgmInfo().getBgmPath(), mEditData.getBgmInfo().getBgmStartTime(), mEditData.getBgmInfo().getBgmEndTime() );

				mEngine.projectUpdate();
			}

			if( mSoundtrackFragment != null ){
				boolean audioFlag = false, bgmFlag = false; 
				audioFlag = mEngine.hasAllClipAudio();
				if(mEditData.getBgmInfo().getBgmType() == 0)
					bgmFlag = false;
				else
					bgmFlag = true;
				mSoundtrackFragment.setBGMVolumePopupVisibility( audioFlag, bgmFlag, mEditData.getBgmInfo().getRecordedVolume(), mEditData.getBgmInfo().getBgmVolume());
			}
				
		}

		refreshSaveButtonByStyleView();	
	}

    // Message codes for the metadata retriever handler
    private static final int msgEngineInit = 0x01;
    /**
     * msgError matches the what of 2 sent by the onEngineInitialized worker; msgAbort and
     * msgTimeout equal MSG_METADATA_ABORT and 0.
     */
    private static final int msgError = 0x02;
    private static final int msgAbort = -1;
    private static final int msgTimeout = 0;
    /**
     * tTimeout is 10000 ms, the longest abortMetadataRetrieverThreads waits before finishing the
     * activity.
     */
    private static final int tTimeout = 10000;

    /**
     * Returns true when at least one of the three metadata workers, including the engine's, has
     * marked its load done.
     */
    private boolean metadataRetrieverThreadLoadDone() {
        boolean isThreadsAlive = false;
        if(mThreadMetadataOnEngineInitialized != null && mThreadMetadataOnEngineInitialized.isLoadDone()) {
            VLog.d(TAG, "meta thread 1 alive : " + mThreadMetadataOnEngineInitialized.isLoadDone());
            isThreadsAlive = true;
        }
        if(mEngine != null && mEngine.isMetadataRetrieverThreadLoadDone()){
            VLog.d(TAG, "meta thread 2 alive : " + mEngine.isMetadataRetrieverThreadLoadDone());
            isThreadsAlive = true;
        }
        if(mThreadMetadataOnSetContentDone != null && mThreadMetadataOnSetContentDone.isLoadDone()) {
            VLog.d(TAG, "meta thread 3 alive : " + mThreadMetadataOnSetContentDone.isLoadDone());
            isThreadsAlive = true;
        }
        VLog.d(TAG, "isThreads alive : " + isThreadsAlive);
        return isThreadsAlive;
    }

    /**
     * Flags every running worker to abort and always schedules the timeout finish, returning
     * whether any worker was flagged. Only the engine worker's abort posts msgAbort from here; the
     * other two post it themselves once they notice the flag.
     */
    public boolean abortMetadataRetrieverThreads() {
        VLog.d(TAG);
        boolean isAbort = false;
        if(mThreadMetadataOnEngineInitialized != null && mThreadMetadataOnEngineInitialized.isAlive()) {
            VLog.d(TAG, "interrupt mThreadMetadataOnEngineInitialized");
            mThreadMetadataOnEngineInitialized.setAbort(true);
            isAbort = true;
        }
        if(mEngine != null && mEngine.setMetadataRetrieverThreadAbort()) {
            VLog.d(TAG, "interrupt engine metadata thread");
            mMetadataRetrieverHandler.sendEmptyMessage(msgAbort);
            isAbort = true;
        }
        if(mThreadMetadataOnSetContentDone != null && mThreadMetadataOnSetContentDone.isAlive()) {
            VLog.d(TAG, "interrupt mThreadMetadataOnSetContentDone");
            mThreadMetadataOnSetContentDone.setAbort(true);
            isAbort = true;
        }
        VLog.d(TAG, "abort : " + isAbort);
        // Finish anyway if the threads do not stop in time
        mMetadataRetrieverHandler.sendEmptyMessageDelayed(msgTimeout, tTimeout);
        return isAbort;
    }

    /**
     * Routes worker results back to the activity: 1 continues engine init, 2 shows the error for
     * arg1, releases the engine and finishes, -1 finishes once some worker has loaded, and 0
     * finishes on timeout.
     */
    private static final class MetadataRetrieverHandler extends Handler {
        WeakReference<VEMainActivityBase> wr;
        MetadataRetrieverHandler(VEMainActivityBase mab) {
            wr = new WeakReference<VEMainActivityBase>(mab);
        };

        @Override
        public void handleMessage(Message msg) {
            final VEMainActivityBase mab = wr.get();
            VLog.d(TAG, "msg what : " + msg.what);
            if(mab == null) {
                VLog.d(TAG, "mab null");
                return;
            }
            if(msg.what == msgEngineInit) {
                mab.checkStateForEngineInit();
            } else if(msg.what == msgError) {
                final int msgId = VEUtils.getErrMessageId(msg.arg1);
                mab.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(msgId != -1) {
                            VToast.show(mab, msgId);
                        }
                    }
                });
                mab.mEngine.videoRelease();
                mab.finish();
            } else if(msg.what == msgAbort) {
                if(mab.metadataRetrieverThreadLoadDone()) {
                    VLog.d(TAG, "all thread dead on interrupt msg, finish");
                    // removeCallbacksAndMessages(null) also drops the pending timeout, so finish
                    // runs only once.
                    mab.mMetadataRetrieverHandler.removeCallbacksAndMessages(null);
                    mab.finish();
                }
            } else if(msg.what == msgTimeout) {
                VLog.e(TAG, "Thread handing takes over 10s time out finish");
                mab.finish();
            }
        }
    }
}
