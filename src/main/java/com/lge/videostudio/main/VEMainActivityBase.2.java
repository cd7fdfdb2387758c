package com.lge.videostudio.main;

import android.content.Intent;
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import com.lge.videostudio.R;
import com.lge.videostudio.assetcommon.VELoadingProgressDialog;
import com.lge.videostudio.autohighlight.VEAutoHighlight;
import com.lge.videostudio.engine.VEClipData;
import com.lge.videostudio.engine.VEClipManager;
import com.lge.videostudio.engine.VEContent;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.VEEngineListener;
import com.lge.videostudio.engine.VEThumbnailData;
import com.lge.videostudio.engine.VEThumbnailsManager;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.VECineEffectFragment;
import com.lge.videostudio.fragment.VECreateMovieGridFragment;
import com.lge.videostudio.fragment.VEEncodingProgressFragment;
import com.lge.videostudio.fragment.VEExtendedSpeedControlFragment;
import com.lge.videostudio.fragment.VEFunctionControlFragment;
import com.lge.videostudio.fragment.VEHighLightControlFragment;
import com.lge.videostudio.fragment.VEMemoriesPlayFragment;
import com.lge.videostudio.fragment.VEPlayControlFragment;
import com.lge.videostudio.fragment.VEPreviewFragment;
import com.lge.videostudio.fragment.VEPreviewOnlyFragment;
import com.lge.videostudio.fragment.VESlomoPlayFragment;
import com.lge.videostudio.fragment.VESoundtrackFragment;
import com.lge.videostudio.fragment.VETextEffectFragment;
import com.lge.videostudio.fragment.VEThumbnailLoadProgressFragment;
import com.lge.videostudio.fragment.VETrimControlFragment;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VEThread;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;
import java.util.ArrayList;

/**
 * This is the base activity for the editor. It owns the engine, the shared edit data and the mode
 * fragments, and it routes every engine callback to the fragments for the current mode.
 */
public class VEMainActivityBase extends FragmentActivity {

    /**
     * This flag is true after the first successful engine initialisation. onEngineInitialized uses
     * it to decide between refreshing the existing fragments and creating new ones.
     */
    protected boolean mIsActivityStopped = false;

    protected View mLoadingView;
    protected Button mSaveBtn;
    protected Button mCancelBtn;

    protected boolean mIsTrimming = false;

    protected VEEncodingProgressFragment mEncodingProgressFragment;
    protected VEEncodingProgressFragment mCenterTrimEncodingProgressFragment;
    protected VEThumbnailLoadProgressFragment mThumbnailLoadProgressDialogFragment;
    protected VELoadingProgressDialog mThemeLoadingProgressDialog;
    protected VEEncodingServiceManager mEncodingServiceManager;
    /**
     * A value of 1 is handled as a user cancel by the encoding, highlight and center-trim done
     * callbacks.
     */
    protected int mEncodingStopReason = 0;
    protected boolean mHighLightDone = false;
    protected VEEngine mEngine;
    protected boolean mIsSnapShot = true;
    protected boolean mIsActivityStarted = false;
    protected Uri mResultUri = null;
    protected boolean mBGMSelected = false;
    protected boolean mFontSelected = false;
    protected boolean mIsFirstThumbnailLoaded;
    private boolean mIsFirstPreviewSetDone;
    private VEThread mThreadMetadataOnEngineInitialized;
    /**
     * This handler receives either what = 2 with a result code or -1 when metadata probing was
     * aborted.
     */
    private Handler mMetadataRetrieverHandler = new MetadataRetrieverHandler(this);
    protected Handler mCleanViewTimerHandler = new CleanViewTimerHandler(this);

    protected VEFunctionControlFragment mFunctionFragment;
    protected VEPreviewFragment mPreviewFragment;
    protected VECreateMovieGridFragment mCreateMovieFragment;
    protected VEPlayControlFragment mPlayControlFragment;
    protected VETextEffectFragment mTextEffectFragment;
    protected VECineEffectFragment mCineEffectFragment;
    protected VETrimControlFragment mTrimControlFragment;
    protected VEExtendedSpeedControlFragment mExtendedSpeedControlFragment;
    protected VESlomoPlayFragment mSlomoPlayFragment;
    protected VEPreviewOnlyFragment mPreviewOnlyFragment;
    protected VESoundtrackFragment mSoundtrackFragment;
    protected VEHighLightControlFragment mHighLightControlFragment;
    protected VEAutoHighlight mAutoHighlight;
    protected VEExtEventReceiver mVEExtEventReceiver;
    protected Intent mIntentFromGalleryPicker;
    protected VEEditData mEditData;
    protected VEMemoriesPlayFragment mMemoriesPlayFragment;
    protected VEContent mVEContent;

    /**
     * The default is -1. It is only stored and read back through the engine listener.
     */
    protected int mFlagForOnActivityResultAutoHighlight = -1;

    protected Handler mDelayHandler = new Handler();

    /**
     * The engine callbacks. Several of them may arrive off the UI thread, which is why UI work in
     * them is posted with runOnUiThread.
     */
    protected VEEngineListener mEngineInterface = new VEEngineListener() {
        @Override
        public void onTimeChange(int time) {
            // The engine reports time, while the bars work in positions. Modes 7 and 5 have their
            // own converters because their playback speed changes along the clip.
            int currentTime = 0;
            if (mEditData.getCurrentMode() == 7) {
                currentTime = changeTimeToPositionForExtendedSpeedPlay(time);
            } else if (mEditData.getCurrentMode() == 5) {
                currentTime = changeTimeToPositionForSlomo(time);
            } else {
                currentTime = changeTimeToPosition(time);
            }

            // In make-video mode 2 the timeline spans several clips. This block keeps the selected
            // clip and the per-clip trim bar in step with playback.
            if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2) {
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
                            // Reaching the trim end pauses playback and jumps back to the trim
                            // start. The check uses <=, so landing exactly on the end also
                            // triggers it.
                            if (mEditData.getTrimBarInfo().getTrimEndPos()  <= currentTime) { // 현재 play position이 트림 끝점을 넘어가면
                                // video 정지
                                mEngine.videoPause();

                                // play position 과 SeekBar를 trim 시작 위치로 변경
                                currentTime = mEditData.getTrimBarInfo().getTrimStartPos();
                                mEditData.getTrimBarInfo().setTrimPlayPos(currentTime);
                                mEngine.videoForceSeek(changePositionToTime(currentTime));
                                // This cancels any pending auto-hide of the controls, so they stay
                                // visible after the jump back.
                                mCleanViewTimerHandler.removeMessages(0);

                                if (mTrimControlFragment != null){
                                    mTrimControlFragment.setTrimPlayPos(currentTime);
                                }
                            }
                        }
                    }
                } else {
                    // Without a native project no clip can be located, so this tick updates
                    // nothing.
                    if (mEngine.getProject() == null
                            || mEngine.getProject().getNativeProject() == null) {
                        return;
                    }
                    int clipIndex = mEditData.getMakeVideoInfo().getSelectedIndex();
                    int selectedClipIndex = mEngine.getProject().getNativeProject().getClipPosition(currentTime);
                    // A negative index is logged and treated as clip 0.
                    if (selectedClipIndex < 0) {
                        VLog.w("VEMainActivityBase", "c index: " + selectedClipIndex);
                        selectedClipIndex = 0;
                    }
                    // The index must be valid in both the project and the clip manager. If it is
                    // not, this tick is skipped rather than reading past either list.
                    if (selectedClipIndex >= mEngine.getProject().getTotalClipCount()
                            || selectedClipIndex >= mEngine.getClipManager().getClipCount()) {
                        return;
                    }
                    int presentClipStartTime = mEngine.getProject().getClip(selectedClipIndex)
                            .getProjectStartTime();
                    int presentClipDuration = mEngine.getClipManager().getClipData(selectedClipIndex)
                            .getDuration();
                    // When playback crosses into another clip, the selection follows it.
                    if (clipIndex != selectedClipIndex) {
                        setMakeVideoContentChange(selectedClipIndex, true);
                    }
                    if (mTrimControlFragment != null){
                        // The trim bar receives time relative to the clip start. A clip that
                        // starts at 5,000 with current time 7,200 gives 2,200.
                        mTrimControlFragment.notifyTimeChange(currentTime - presentClipStartTime,
                                presentClipDuration);
                    }
                    // PlayControlFragment
                    if (mPlayControlFragment != null){
                        mPlayControlFragment.notifyTimeChange(changePositionToTime(currentTime),
                                currentTime);
                    }
                }
            } else {
                if (mExtendedSpeedControlFragment != null
                        && mEditData.getCurrentMode() == 7) {
                    mExtendedSpeedControlFragment.notifyTimeChange(currentTime,
                            mEngine.getTotalClipTime(), changePositionToTimeForExtendedSpeed(currentTime));
                    mExtendedSpeedControlFragment.setTrimPlayPosToPinchScrollView(currentTime);
                }
                if (mSlomoPlayFragment != null
                        && mEditData.getCurrentMode() == 5) {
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
                                && mEditData.getCurrentMode() == 7) {
                            mExtendedSpeedControlFragment.setTrimPlayPos(currentTime);
                        } else {
                            if (mSlomoPlayFragment != null
                                    && mEditData.getCurrentMode() == 5) {
                                mSlomoPlayFragment.setTrimPlayPos(currentTime);
                            } else {
                                mTrimControlFragment.setTrimPlayPos(currentTime);
                            }
                        }
                        mEngine.videoForceSeek(changePositionToTime(currentTime));
                        mCleanViewTimerHandler.removeMessages(0);
                        if (mExtendedSpeedControlFragment != null
                                && mEditData.getCurrentMode() == 7) {
                            mExtendedSpeedControlFragment.setCleanView(false);
                        } else {
                            if (mSlomoPlayFragment != null
                                    && mEditData.getCurrentMode() == 5) {
                                mSlomoPlayFragment.setCleanView(false);
                            } else {
                                if (mFunctionFragment != null
                                        && mEditData.getCurrentMode() == 0) {
                                    mFunctionFragment.setCleanView(false);
                                }
                            }
                        }
                    }
                }

                // Update memories play seekbar
                if (mMemoriesPlayFragment != null
                        && mEditData.getCurrentMode() == 6) {
                    VLog.d("VEMainActivityBase", "mEngine.getDuration() = " + mEngine.getDuration());
                    VLog.d("VEMainActivityBase", "mEngine.getPreviewTime() = " + mEngine.getPreviewTime());
                    VLog.d("VEMainActivityBase", "mEngine.getTotalClipTime() = " + mEngine.getTotalClipTime());
                    mMemoriesPlayFragment.notifyTimeChange(changePositionToTime(currentTime),
                            currentTime);
                    // update current time of trim bar when time changed.
                    mEditData.getTrimBarInfo().setTrimPlayPos(currentTime);
                }
            }
        }

        @Override
        public void onEncodingDone(boolean isError, int result) {
            VLog.i("VEMainActivityBase", "isError = " + isError + ", result = " + result
                    + ", stopReason = " + mEncodingStopReason);

            // The delete button stays enabled only if at least 1,000 ms would remain after
            // removing the trimmed range. With a total of 10,000 and a trim of 2,000–9,500, 2,500
            // remains, so the button is enabled.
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

            if (mExtendedSpeedControlFragment != null && mExtendedSpeedControlFragment.isResumed()) {
                mExtendedSpeedControlFragment.refreshButtonEnabled();
            }

            if (mSlomoPlayFragment != null && mSlomoPlayFragment.isResumed()) {
                mSlomoPlayFragment.refreshButtonEnabled();
            }

            refreshSaveButtonByStyleView();

            // if encoding progress was cancelled
            if (mEncodingStopReason == 1) {
                if (mEncodingProgressFragment != null && mEncodingProgressFragment.isAdded()) {
                    mEncodingProgressFragment.dismissDialog();
                }
                mEngine.videoForceSeek(0);
                return;
            }

            // On failure the service is notified with a null URI and unbound, and the full-screen
            // UI flags are restored.
            if (isError || result != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEncodingProgressFragment.dismissDialog();
                        VToast.show(getBaseContext(), R.string.vs_cannot_save_video);
                    }
                });
                mEncodingServiceManager.notifyEncodingDone(isError, result,
                        mEncodingStopReason, mIsActivityStarted, null);
                mEncodingServiceManager.unbindFromService();

                setSystemUiFullScreen(View.VISIBLE);
            } else {
                // On success the result is reported only after the media scan finishes. The scan
                // callback stores the URI, reports 100%, notifies completion with the URI and
                // unbinds.
                VLog.i("VEMainActivityBase", "scan File");
                MediaScannerConnection.scanFile(VEMainActivityBase.this,
                        new String[]{mEncodingServiceManager.getSavePath()}, new String[]{"video/*"},
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                VLog.i("VEMainActivityBase", "path = " + path + ", uri = " + uri);
                                mResultUri = uri;
                                mEncodingServiceManager.notifyEncodingProgress(100, mIsActivityStarted);
                                mEncodingServiceManager.notifyEncodingDone(isError, result, mEncodingStopReason, mIsActivityStarted, uri);
                                mEncodingServiceManager.unbindFromService();
                                updateUiAfterEncoding();
                            }
                        });
            }

            // When the activity is not started, the engine is stopped and released right away.
            // This happens without waiting for the scan callback.
            if (!mIsActivityStarted) {
                VLog.i("VEMainActivityBase", "onEncodingDone in background");
                mEngine.videoStop();
                mEngine.videoRelease();
            }
        }

        @Override
        public void onEncodingProgress(int percent) {
            // Only 1–100 is forwarded, and it is shifted down by one, so the engine's 100 shows as
            // 99. The final 100 is sent from the scan callback.
            if (percent <= 100 && percent > 0) {
                mEncodingServiceManager.notifyEncodingProgress(percent - 1, mIsActivityStarted);
                mEncodingProgressFragment.updateProgress(percent - 1);
            }
        }

        @Override
        public void onEngineInitialized(int result) {
            VLog.d("VEMainActivityBase", "onEngineInitialized:" + result);

            if (mTextEffectFragment != null) {
                mTextEffectFragment.setCurrentRatio(mEngine.getRatioMode());
            }

            // A non-zero result never reaches the normal setup below. This branch either finishes
            // the activity or hands the result to mMetadataRetrieverHandler and returns.
            if (result != 0) {
                // The generic -1 failure is remapped to a more specific code. For image input the
                // code depends on the launch action: -5 for the slide-show action, -6 for the
                // overflow action. For video input it becomes -8 when the first content's camera
                // mode is 12.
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
                    if (cameraMode == 12) {
                        result = -8;
                    }
                }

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
                // If no file path can be resolved for the first content, nothing is left to probe.
                // The error is shown, the engine is released and the activity finishes. A message
                // id of -1 means no toast is shown.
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
                // The media probing runs on a VEThread and its outcome is delivered as a Message
                // with what = 2 and arg1 = the result code. An abort sends -1 instead, so the
                // handler can tell a cancelled probe apart from a finished one.
                mThreadMetadataOnEngineInitialized = new VEThread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = resultCode;

                        MediaExtractor extractor = new MediaExtractor();
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                        try {
                            extractor.setDataSource(FilePath);
                            retriever.release();
                            retriever.setDataSource(FilePath);
                            mThreadMetadataOnEngineInitialized.setLoadDone(true);

                            String height = retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            String width = retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            // When the height or width metadata is missing, Integer.parseInt
                            // throws. The catch below then leaves arg1 at the earlier result code.
                            for (int track = 0; track < extractor.getTrackCount(); track++) {
                                final String mime = extractor.getTrackFormat(track)
                                        .getString(MediaFormat.KEY_MIME);
                                VLog.d("VEMainActivityBase", "6ch MMS: mime:" + mime);

                                if (MediaFormat.MIMETYPE_AUDIO_RAW.equals(mime)) {
                                    // A raw-audio track combined with a frame of at least 3840 ×
                                    // 2160 = 8,294,400 pixels overrides the result with -9. For
                                    // example, 4096 × 2160 = 8,847,360 qualifies, and 1920 × 1080
                                    // = 2,073,600 does not.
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
                            retriever.release();
                            extractor.release();
                        }

                        // isAborted is checked only after probing, so an abort during probing
                        // still waits for the probe to end before -1 is sent.
                        if (mThreadMetadataOnEngineInitialized.isAborted()) {
                            VLog.d("VEMainActivityBase", "metadata thread onEngineInitialized aborted");
                            mMetadataRetrieverHandler.sendEmptyMessage(-1);
                        } else {
                            mMetadataRetrieverHandler.sendMessage(msg);
                        }
                    }
                });

                // The thread is not started if the activity is already finishing, so no message is
                // then sent. The method returns either way.
                if (!isFinishing()) {
                    mThreadMetadataOnEngineInitialized.start();
                }
                return;
            }

            // Check fps
            if (!mEditData.getMakeVideoInfo().getIsMakeVideoFromImage() && mEngine.getFirstClipFps() <= 0) {
                // fps error Message
                VLog.e("VEMainActivityBase", "fps error. Not supported files");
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

            findViewById(R.id.preview_fragment_area).setVisibility(View.VISIBLE);
            findViewById(R.id.control_fragment_area).setVisibility(View.VISIBLE);

            // get First Clip Size
            mEditData.getClipInfo().setFirstClipWidth(mEngine.getFirstClipWidth());
            mEditData.getClipInfo().setFirstClipHeight(mEngine.getFirstClipHeight());
            mEditData.getClipInfo().setFirstClipBitrate(mEngine.getFirstClipBitrate());
            mEditData.getClipInfo().setTotalTime(mEngine.getTotalClipTime());
            // In make-video mode 2 the original total time is always refreshed from the engine. In
            // other modes it is set only while it is still -1, so a value kept from an earlier
            // initialisation survives.
            if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2) {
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
            mEditData.getClipInfo().setCameraMode(cameraMode);

            // init trimBar start and end position
            if (mEditData.getTrimBarInfo().getTrimStartPos() == -1) {
                mEditData.getTrimBarInfo().setTrimStartPos(0);
            }

            // duration of the selected clip
            int clipDuration = mEngine.getClipManager().getClipData(
                    mEditData.getMakeVideoInfo().getSelectedIndex()).getDuration();
            if (mEditData.getTrimBarInfo().getTrimEndPos() == -1
                    || mEditData.getTrimBarInfo().getTrimEndPos() > clipDuration) {
                mEditData.getTrimBarInfo().setTrimEndPos(
                        clipDuration);
            }

            // set default value. Position of fast play
            if (mEditData.getSpeedBarInfo().getSpeed1StartPos() == -1) {
                mEditData.getSpeedBarInfo().setSpeed1StartPos(0);
            }
            if (mEditData.getSpeedBarInfo().getSpeed1EndPos() == -1) {
                mEditData.getSpeedBarInfo().setSpeed1EndPos(0);
            }
            // Speed 2 positions are clamped to the clip duration the same way. Speed 1 positions
            // default to 0 only when unset.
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

            // mIsActivityStopped is set true at the end of the first successful initialisation.
            // When it is true here, this is a later re-initialisation: the existing fragments are
            // refreshed and no new ones are added. Otherwise every fragment is created from
            // scratch.
            if (mIsActivityStopped && mEngine.GetFinishInitializeState() == true) {
                VLog.d("VEMainActivityBase", "Engine Initialize later");

                if (mPreviewFragment != null) {
                    VLog.d("VEMainActivityBase", "setPreview onEngineInitialized");
                    mPreviewFragment.setVisiblity(View.VISIBLE);
                    mPreviewFragment.setPreview(mEngine.getEngineView());
                }

                if (mTrimControlFragment != null) {
                    mTrimControlFragment.setData(mEditData);
                    mTrimControlFragment.setTrimMode(mIsTrimming);
                    VLog.d("VEMainActivityBase", "isNeedThumbnailLoading"+mTrimControlFragment.isNeedThumbnailLoading());
                    if (mTrimControlFragment.isNeedThumbnailLoading()) {
                        trimThumbnailBarReadyToDraw();
                    }
                }

                if (mMemoriesPlayFragment != null) {
                    mMemoriesPlayFragment.setCleanView(false);
                }

                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2
                        && mEditData.getCurrentMode() == 2) {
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
                if (mEditData.getCurrentMode() == 6) {
                    mEditData.getClipInfo().setTotalTime(mEngine.getDuration());
                }
            } else {
                VLog.d("VEMainActivityBase", "Engine Initialize at first time");

                mEditData.getClipInfo().setOriginalClipWidth(mEngine.getFirstClipWidth());
                mEditData.getClipInfo().setOriginalClipHeight(mEngine.getFirstClipHeight());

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

                if (!mEditData.getMakeVideoInfo().getIsMakeVideoFromImage()
                        && (mEditData.getClipInfo().getIsSlowMotionVideo() || mEditData.getClipInfo().getIsExtendedSpeedMode())) {
                    if (mEditData.getClipInfo().getIsExtendedSpeedMode()) {
                        VLog.d("VEMainActivityBase", "EXTENDED SPEED PLAY MODE");
                        mEditData.setCurrentMode(7);
                        if (!mEngine.loadMetaDataForExtendedSpeedBar()) {
                            VLog.d("VEMainActivityBase", "loadMetaDataForExtendedSpeedBar false");
                            // This is the fallback when no speed metadata can be read: one area
                            // from 15% to 85% of the clip, with value (int)(1/4f × 100) = 25. For
                            // a 10,000 ms clip the area runs from 1,500 to 8,500.
                            mEditData.getExtendedSpeedBarInfo().addSpeedInfo((int) (clipDuration * 0.15f)
                                    , (int) (clipDuration * 0.85f), (int)(1/(float)4*100));

                            mEditData.getExtendedSpeedBarInfo().setFullSlomo(true);
                        }
                    } else {
                        // slomo
                        VLog.d("VEMainActivityBase", "SLOMO PLAY MODE");
                        mEditData.setCurrentMode(5);

                        // load meta data for slomo bar drawing
                        if (!mEngine.loadMetaDataForSlowmo()) {
                            VLog.d("VEMainActivityBase", "loadMetaDataForSlowmo false");
                            // This is the slow-motion fallback, using the same 15%–85% span. The
                            // speed chosen depends on the device check and on whether fps exceeds
                            // 132: 3 or 6 on devices that pass the check, 12 or 25 on the rest.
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
                    // Clips opened in a speed mode are marked as speed-edited from the start. The
                    // project and selected time are then taken from the engine after the speed
                    // area is applied, because the played duration can differ from clipDuration.
                    mEditData.getTrimBarInfo()
                            .setIsClipSpeedEdited(true);

                    if (mEditData.getClipInfo().getIsExtendedSpeedMode()) {
                        mEngine.setExtendedSpeedArea(mEditData);
                    } else {
                        mEngine.setSlomoSpeedArea(mEditData);
                    }
                    mEditData.getTrimBarInfo().setProjectTime(mEngine.getTotalTime());
                    mEditData.getTrimBarInfo().setSelectedTime(mEngine.getTotalTime());
                    mEditData.getTrimBarInfo().setTrimPlayPos(0);

                    try {
                        MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Mode_Slomo");
                    } catch (Exception e) {
                        VLog.e("VEMainActivityBase", "mlt log error");
                    }

                    // Speed-mode clips get the bundled background track, with type -5 and end time
                    // -1.
                    mEditData.getBgmInfo().setBgmPath("slomo_music/My Life.mp3");
                    mEditData.getBgmInfo().setBgmId("");
                    mEditData.getBgmInfo().setBgmType(-5);
                    mEditData.getBgmInfo().setBgmName("");
                    mEditData.getBgmInfo().setBgmStartTime(0);
                    mEditData.getBgmInfo().setBgmEndTime(-1);

                    refreshSaveButtonByStyleView();

                    // The order matters here: playback stops and rewinds before the BGM is set,
                    // and projectUpdate runs last so the project picks up the new BGM.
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
                    mEditData.getSpeedBarInfo().setSpeed1EndPos(
                            (int) (clipDuration * 0.15f));// endpos
                    mEditData.getSpeedBarInfo().setSpeed2StartPos(
                            (int) (clipDuration * 0.85f));// startpos
                    mEditData.getSpeedBarInfo().setSpeed2EndPos(
                            (int) (clipDuration * 0.95f));// endpos

                    // Make-video modes 1 and 2 start playback at 0. Other launches start at 15% of
                    // the total; for a 20,000 ms total that is 3,000.
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2
                            || mEditData.getMakeVideoInfo().getMakeVideoMode() == 1) {
                        mEditData.getTrimBarInfo().setTrimPlayPos(0);
                    } else {
                        mEditData.getTrimBarInfo().setTrimPlayPos(
                                (int) (mEngine.getTotalClipTime() * 0.15f));
                    }
                }

                if (mEditData.getCurrentMode() == 7) {
                    changeSaveBtnAreaVisibility(View.VISIBLE);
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
                    // The fragment commits allow state loss because this callback can arrive after
                    // the activity state has been saved, when a plain commit would throw.
                    fragmentTransaction.commitAllowingStateLoss();

                    mSaveBtn.setTextColor(getResources().getColorStateList(
                            R.color.selector_button_save, null));
                    mSaveBtn.setBackground(getResources().getDrawable(
                            R.drawable.ripple_button_rectangle, null));
                    mCancelBtn.setTextColor(getResources().getColorStateList(
                            R.color.selector_button_save, null));
                    mCancelBtn.setBackground(getResources().getDrawable(
                            R.drawable.ripple_button_rectangle, null));
                } else if (mEditData.getCurrentMode() == 5) {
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
                } else if (mEditData.getCurrentMode() == 2) {
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2) {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                .beginTransaction();
                        mFunctionFragment = new VEFunctionControlFragment(mEditData);
                        fragmentTransaction.add(R.id.preview_fragment_area, mPreviewFragment,
                                "PreviewFragment");
                        fragmentTransaction.add(R.id.control_fragment_area, mFunctionFragment,
                                "FunctionControlFragment");

                        // The grid fragment is added only if it is not already attached. When it
                        // is attached, only its clip manager is replaced, so the grid is never
                        // added twice.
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

                        int clipType = mEngine.getClipManager().getClipData(
                                mEditData.getMakeVideoInfo().getSelectedIndex()).getClipType();
                        // init trimbar
                        mEditData.getTrimBarInfo().setClipType(clipType);
                        switchToCreateMovieLayout(true, getResources().getConfiguration());
                        changeSaveBtnAreaVisibility(View.VISIBLE);
                    }
                } else if (mEditData.getCurrentMode() == 0) {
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
                } else if (mEditData.getCurrentMode() == 6) {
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
                        if (mEditData.getCurrentMode() == 8) {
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

                // This marks first-time setup as done, so the next onEngineInitialized takes the
                // refresh branch above and does not add a second set of fragments.
                mIsActivityStopped = true;

                trimThumbnailBarReadyToDraw();
            }

            // The starting seek depends on the mode. Modes 0 and 8 seek to the saved trim play
            // position. Modes 5 and 7 seek to their bar's play position and restore focus
            // according to view mode 2, view mode 1 or any other. Otherwise the seek goes to 0 or
            // to the memories position, and after highlight the engine's current preview time is
            // kept.
            if (mEditData.getTrimBarInfo().getTrimPlayPos() != -1 && !mHighLightDone
                    && (mEditData.getCurrentMode() == 0 || mEditData.getCurrentMode() == 8)) {
                // In make-video mode 1 the total time is only known reliably at this point, so it
                // is taken from the engine duration again.
                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 1) {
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
                    && mEditData.getCurrentMode() == 5) {
                mEngine.videoForceSeek(changePositionToTime(mEditData.getSlomoSpeedBarInfo()
                        .getPlayPos()));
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
                    && mEditData.getCurrentMode() == 7) {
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
                    && mEditData.getCurrentMode() != 4
                    && mEditData.getCurrentMode() != 5
                    && mEditData.getCurrentMode() != 7) {
                if (mEditData.getCurrentMode() == 6) {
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

            if (mPreviewFragment != null) {
                mPreviewFragment.setRatioMode(mEngine.getRatioMode());
                mPreviewFragment.setVisiblity(View.VISIBLE);
            }

            if (mEditData.getCurrentMode() == 3) {
                changeSaveBtnAreaVisibility(View.GONE);
            } else if(mEditData.getCurrentMode() == 0
                    || mEditData.getCurrentMode() == 8) {
                changeSaveBtnAreaVisibility(View.VISIBLE);
            }

            // After re-initialisation the speed fragments reload from the shared edit data. The
            // save area is shown only outside multi-window mode.
            if (mSlomoPlayFragment != null && mEditData != null
                    && mEditData.getCurrentMode() == 5) {
                mSlomoPlayFragment.reLoad(mEditData);
                if (!isInMultiWindowMode()) {
                    changeSaveBtnAreaVisibility(View.VISIBLE);
                }
            }

            if (mExtendedSpeedControlFragment != null && mEditData != null
                    && mEditData.getCurrentMode() == 7) {
                mExtendedSpeedControlFragment.reLoad(mEditData);
                if (!isInMultiWindowMode()) {
                    changeSaveBtnAreaVisibility(View.VISIBLE);
                }
            }
        }

        // When playback ends, the position returns to the trim start, with an unset -1 meaning 0.
        // In make-video mode 2 the controls are reset to the start of the movie instead.
        @Override
        public void onPlayEnd() {
            int currentTime = 0;
            if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2) {
                if (isTrimMode()) {
                    currentTime = mEditData.getTrimBarInfo().getTrimStartPos();
                    if (currentTime == -1) currentTime = 0;
                    mEditData.getTrimBarInfo().setTrimPlayPos(currentTime);
                    mEngine.videoForceSeek(changePositionToTime(currentTime));
                    mCleanViewTimerHandler.removeMessages(0);

                    if (mTrimControlFragment != null){
                        mTrimControlFragment.setTrimPlayPos(currentTime);
                        mCleanViewTimerHandler.removeMessages(0);
                    }
                } else {
                    // In mode 2 the selection and the engine project go back to the first clip
                    // before the rewind.
                    if (mEditData.getCurrentMode() == 2) {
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

                if (mEditData.getCurrentMode() == 0) {
                    if (mTrimControlFragment != null) {
                        mTrimControlFragment.setTrimPlayPos(currentTime);
                    }
                    mEditData.getTrimBarInfo().setTrimPlayPos(currentTime);
                    // play pos will be changed to trimMarker's
                    mCleanViewTimerHandler.removeMessages(0);
                    mFunctionFragment.setCleanView(false);
                } else if (mSlomoPlayFragment != null
                        && mEditData.getCurrentMode() == 5) {
                    mSlomoPlayFragment.setTrimPlayPos(currentTime);
                    mEditData.getTrimBarInfo().setTrimPlayPos(currentTime);
                    mEditData.getSlomoSpeedBarInfo().setPlayPos(currentTime);
                    // play pos will be changed to trimMarker's
                    mCleanViewTimerHandler.removeMessages(0);
                    mSlomoPlayFragment.setCleanView(false);
                    mSlomoPlayFragment.notifyTimeChange(currentTime);
                } else if (mExtendedSpeedControlFragment != null
                        && mEditData.getCurrentMode() == 7) {
                    mExtendedSpeedControlFragment.setTrimPlayPos(currentTime);
                    mEditData.getTrimBarInfo().setTrimPlayPos(currentTime);
                    mEditData.getSlomoSpeedBarInfo().setPlayPos(currentTime);
                    // play pos will be changed to trimMarker's
                    mCleanViewTimerHandler.removeMessages(0);
                    mExtendedSpeedControlFragment.setCleanView(false);
                    mExtendedSpeedControlFragment.notifyTimeChange(currentTime);
                }
            }
            // Reset play button
            if (mEditData.getCurrentMode() != 4 && mPreviewOnlyFragment != null) {
                mPreviewFragment.setPlayButtonVisibility(View.VISIBLE);
            }

            // reset time
            if (mPlayControlFragment != null){
                mPlayControlFragment.notifyTimeChange(changePositionToTime(currentTime), currentTime);
            }
            if (mMemoriesPlayFragment != null){
                mMemoriesPlayFragment.notifyTimeChange(changePositionToTime(currentTime), currentTime);
                mEditData.getTrimBarInfo().setTrimPlayPos(0);
                mMemoriesPlayFragment.setCleanView(false);
            }
        }

        @Override
        public void onStateChange(int before, int state) {
            // Only states 1 and 2 update the buttons. The current engine state is read again on
            // the UI thread rather than taking the passed state.
            if (state == 1 || state == 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMemoriesPlayFragment != null && mEditData.getCurrentMode() == 6) {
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

        @Override
        public void onHighlightProgress(int percent) {
            // Highlight progress uses the same 1–100 window and the same one-step shift as
            // encoding progress.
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

        @Override
        public void onHighlightDone(boolean isError, int result) {
            VLog.i("VEMainActivityBase", "isError = " + isError + ", result = " + result
                    + ", stopReason = " + mEncodingStopReason);

            // update text of textview
            mHighLightControlFragment.setHighlightDuration(mEngine
                    .getHighlightDuration());

            if (mEncodingStopReason == 1) {
                // do nothing
                return;
            }

            // On failure the highlight flag is cleared. If the activity is finishing or destroyed,
            // it returns before touching the engine or the fragments.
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
                if (isFinishing() || isDestroyed()) {
                    VLog.d("VEMainActivityBase", "Activity is finishing");
                    return;
                }
                mEngine.clearHighlightClipData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetEngineState(null);
                    }
                });

                // The highlight control fragment is removed so the screen goes back to the state
                // of the current mode.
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

                                // On success the project is switched to the saved highlight file,
                                // and the activity result is set to RESULT_OK with the scanned
                                // URI.
                                mHighLightDone = true;
                                mEngine.videoForceSeek(0);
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

        @Override
        public void setFirstPreviewDone() {
            // This flag is set before the early return below. In mode 5 with more than one speed
            // area, the loading view is therefore left to the thumbnail-done path to hide.
            mIsFirstPreviewSetDone = true;

            if (mEditData.getCurrentMode() == 5
                    && !mEditData.getSlomoSpeedBarInfo().isOnlyOneSpeedArea()) {
                return;
            }

            // Make-video mode 1 does not wait for thumbnails. Every other mode needs
            // mIsFirstThumbnailLoaded, which is set in onFirstMainThumbnailLoadingDone and in
            // onAddContentThumbnailLoadingDone. If that flag is still false here, the
            // thumbnail-done callback later finds mIsFirstPreviewSetDone true and hides the
            // loading view itself.
            boolean isFirstThumbnailSetDone =
                    mEditData.getMakeVideoInfo().getMakeVideoMode() == 1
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

                    if (mEditData.getCurrentMode() == 4
                            && mPreviewFragment != null) {
                        if (mEngine.videoPlay()) {
                            mPreviewFragment.setPlayButtonVisibility(View.INVISIBLE);
                        }
                    }

                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 1
                            || (!mEditData.getMakeVideoInfo().getIsMakeVideoFromImage()
                            && mEditData.getClipInfo().getIsSlowMotionVideo())) {
                        // Auto-resume and the 3,000 ms auto-hide of the controls happen only once
                        // per launch, guarded by isStartOnceWhenLaunchingApp. Resume also requires
                        // the activity to be started.
                        if (mEditData.getClipInfo().getIsStartOnceWhenLaunchingApp()) {
                            // do nothing
                        } else {
                            mEditData.getClipInfo().setIsStartOnceWhenLaunchingApp(true);

                            if (mIsActivityStarted) {
                                mEngine.videoResume();
                            }

                            // clean up preview control buttons
                            mCleanViewTimerHandler.removeMessages(0);
                            mCleanViewTimerHandler.sendEmptyMessageDelayed(0,
                                    3000L);
                        }
                    }

                    // In create-movie mode the selected clip is applied again once loading is
                    // done.
                    if (mEditData != null
                            && mEditData.getMakeVideoInfo().getMakeVideoMode() == 2
                            && mEditData.getCurrentMode() == 2) {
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

        @Override
        public void onEngineMetadataThreadAborted() {
            // An abort reported by the engine is forwarded as -1, the same as an abort of the
            // local metadata thread.
            if (mMetadataRetrieverHandler != null) mMetadataRetrieverHandler.sendEmptyMessage(-1);
        }

        @Override
        public boolean isMainActivityFinishing() {
            return isFinishing();
        }

        @Override
        public void onPlayStart() {
        }

        @Override
        public boolean onTryToPlay() {
            // Playback is allowed only when audio focus is granted. Otherwise a toast is shown and
            // false is returned; during a voice or video call a call-specific message is used.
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

        @Override
        public void onSetThemeAsyncStarted() {
            VLog.d("VEMainActivityBase", "onSetThemeAsyncStarted main activity");
            // The theme dialog is shown only when it is neither added nor visible, so repeated
            // start callbacks never show it twice.
            if (mThemeLoadingProgressDialog != null
                    && !mThemeLoadingProgressDialog.isAdded()
                    && !mThemeLoadingProgressDialog.isVisible()) {
                mThemeLoadingProgressDialog.show(getSupportFragmentManager(),
                        "VEThemeLoadingProgressDialogFragment");
            }
        }

        @Override
        public void onSetExpiredTheme() {
            // An expired theme, BGM or text effect falls back to the defaults by clearing its
            // info. The matching selected flag is reset as well.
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
            if (mSoundtrackFragment != null) {
                // The volume seekbar is refreshed from the cleared BGM info.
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
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2) {
                        VLog.d("VEMainActivityBase", "mThumbnailLoadProgressDialogFragment:" +
                                mThumbnailLoadProgressDialogFragment);
                        if (mThumbnailLoadProgressDialogFragment != null) {
                            mThumbnailLoadProgressDialogFragment.setTotalCount(count);
                            mThumbnailLoadProgressDialogFragment.updateProgress(0);
                            // Loading mode 0 marks the first main load, and mode 1 marks an
                            // add-content load. The done handlers check this mode before closing
                            // the dialog.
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
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2
                            && mThumbnailLoadProgressDialogFragment != null) {
                        mThumbnailLoadProgressDialogFragment.updateProgress(progress);
                    }
                }
            });
        }

        @Override
        public void onFirstMainThumbnailLoadingDone(int total) {
            VLog.d("VEMainActivityBase", "onFirstMainThumbnailLoadingDone:" + total);
            // This is set before the UI work is posted, so setFirstPreviewDone can already see it.
            mIsFirstThumbnailLoaded = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2) {
                        int inputUriNum = mVEContent.getEditPath().size();
                        int contentClipNum = mEngine.getClipManager().getBackupClipData().size();

                        VLog.d("VEMainActivityBase", "inputUriNum:" + inputUriNum + ", contentClipNum:" + contentClipNum);

                        // Fewer loaded clips than inputs means some inputs were dropped as
                        // unsupported. The path and URI lists are rebuilt from the clips that
                        // remain. If no clip loaded at all, the lists are left as they are.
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
                        // A pending gallery-picker result is replayed once the first load is done.
                        // The flag is cleared so that the add-content done path performs the
                        // first-load UI work.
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
                            // Only a dialog still in loading mode 0 is closed, so a dialog already
                            // switched to an add-content load stays up.
                            if(mThumbnailLoadProgressDialogFragment != null
                                    && mThumbnailLoadProgressDialogFragment.getCurrentLoadingMode()
                                    == 0) {
                                // If the dialog has been up for over 500 ms it is removed now.
                                // Otherwise removal is posted on a Handler of this thread, delayed
                                // by the elapsed time.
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
                    mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                        @Override
                        public void onThumbnailLoaded(ArrayList<VEThumbnailData> results) {
                            if (mEditData.getCurrentMode() == 7) {
                                if (mExtendedSpeedControlFragment != null) {
                                    mExtendedSpeedControlFragment.setThumbnails(results, mEngine.getTrimedTime());
                                    // The trim bar is disabled for clip type 1 and for clips of
                                    // 1,000 ms or less. The same rule applies in modes 7 and 5 and
                                    // on the plain trim bar.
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
                            } else if (mEditData.getCurrentMode() == 5) {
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
                            } else if (mEditData.getCurrentMode() == 4) {
                                // don't have to do anything
                                // do not update trim fragment
                            } else {
                                if (mEditData.getCurrentMode() == 8) {
                                    // Mode 8 seeks back to 0 before the trim thumbnails are
                                    // applied.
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
                    // The loading view is hidden only once both the first preview and the first
                    // thumbnails are ready. Each of the two callbacks checks the other's flag, so
                    // whichever of them arrives second is the one that hides it.
                    if (mIsFirstPreviewSetDone && mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
                        VLog.d("VEMainActivityBase", "Circle progressbar Done!");
                        mLoadingView.setVisibility(View.GONE);

                        if (mEditData.getCurrentMode() == 4
                                && mPreviewFragment != null) {
                            if (mEngine.videoPlay()) {
                                mPreviewFragment.setPlayButtonVisibility(View.INVISIBLE);
                            }
                        }

                        if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 1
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
                                mCleanViewTimerHandler.removeMessages(0);
                                mCleanViewTimerHandler.sendEmptyMessageDelayed(0,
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
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2) {
                        VLog.d("VEMainActivityBase", "mThumbnailLoadProgressDialogFragment:" +
                                mThumbnailLoadProgressDialogFragment);
                        if (mThumbnailLoadProgressDialogFragment != null) {
                            mThumbnailLoadProgressDialogFragment.setTotalCount(count);
                            mThumbnailLoadProgressDialogFragment.updateProgress(0);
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
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2) {
                        VLog.d("VEMainActivityBase", "mThumbnailLoadProgressDialogFragment:" +
                                mThumbnailLoadProgressDialogFragment);
                        if (mThumbnailLoadProgressDialogFragment != null) {
                            mThumbnailLoadProgressDialogFragment.updateProgress(progress);
                        }
                    }
                }
            });
        }

        @Override
        public void onAddContentThumbnailLoadingDone(int total) {
            VLog.d("VEMainActivityBase", "onAddContentThumbnailLoadingDone:" + total);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2) {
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
                    // The temporary added content is merged into the main lists in MakeVideoInfo,
                    // VEContent, the engine and the grid fragment together. This keeps the same
                    // index pointing to the same clip in each of them.
                    mEditData.getMakeVideoInfo().addTempArrayListToMain(VEMainActivityBase.this);
                    mVEContent.addTempContentToMain();
                    mEngine.addTempClipToMainForCreateMovie();
                    refreshAddButtonForCreateMovie();
                    if (mCreateMovieFragment != null) {
                        mCreateMovieFragment.addTempDataToMainForAddContent();
                        mCreateMovieFragment.setClipManager(mEngine.getClipManager());
                    }

                    // Totals are recomputed after the merge, because the new clips change both the
                    // original time and the edited time.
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

                    // If the first load never completed, for example when the picker result was
                    // replayed, this path performs the first-load UI work once.
                    if (!mIsFirstThumbnailLoaded) {
                        mIsFirstThumbnailLoaded = true;
                        VLog.d("VEMainActivityBase");
                        if (mLoadingView != null
                                && mLoadingView.getVisibility() == View.VISIBLE) {
                            mLoadingView.setVisibility(View.GONE);
                        }

                        if (mEditData != null
                                && mEditData.getMakeVideoInfo().getMakeVideoMode() == 2
                                && mEditData.getCurrentMode() == 2) {
                            setMakeVideoContentChange(mEditData.getMakeVideoInfo().getSelectedIndex(), true);
                        }
                    }

                }
            });
        }

        @Override
        public void onAddContentThumbnailLoadingFail(int index) {
            VLog.d("VEMainActivityBase", "onAddContentThumbnailLoadingFail. index:" + index);
            VToast.show(VEMainActivityBase.this, R.string.vs_select_files_exclude_unsupported);
            // The failed index is removed from all four temporary lists at once, so they stay
            // aligned by index.
            mEditData.getMakeVideoInfo().removeTempContent(index);
            mVEContent.removeTempContent(index);
            mEngine.removeOneClipForCreateMove(index);
            if (mCreateMovieFragment != null) {
                mCreateMovieFragment.removeTempDataForAddContent(index);
            }
        }

        @Override
        public void onEngineAdjustStarted(boolean isAdjusting) {
            VLog.d("VEMainActivityBase", "is isAdjusting : " + isAdjusting);
            // While the engine is adjusting, the save and cancel buttons are changed. Once
            // adjusting ends, they are restored from the current style state.
            if (isAdjusting) {
                changeSaveCancelBtnVisibility(3, 0, null);
            } else {
                refreshSaveButtonByStyleView();
            }
        }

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
                if (mCenterTrimEncodingProgressFragment != null && mCenterTrimEncodingProgressFragment.isAdded()) {
                    mCenterTrimEncodingProgressFragment.dismiss();
                }
                return;
            }

            if (isError || result != 0) {
                // For an error with result 29, centerTrim is called again after 500 ms, and the
                // dialog stays open. Each further failure with 29 schedules another call.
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

                // A non-zero selected resolution is applied again using the new first-clip width,
                // height and bitrate.
                int resolutionMode = mEditData.getTrimBarInfo().getSelectedResolution();
                if (resolutionMode != 0) {
                    mEditData.getTrimBarInfo().setSelectedResolution(
                            resolutionMode, mEditData.getClipInfo().getFirstClipWidth(),
                            mEditData.getClipInfo().getFirstClipHeight(),
                            mEditData.getClipInfo().getFirstClipBitrate());
                }

                // The speed areas are rebuilt for the trimmed clip. The speed bars reset their
                // play position to 0 and hide the trim bubble.
                if (mExtendedSpeedControlFragment != null
                        && mEditData.getCurrentMode() == 7) {
                    setExtendedSpeedAreaForDelete();
                    mEditData.getExtendedSpeedBarInfo().setPlayPos(0);
                    mExtendedSpeedControlFragment.hideTrimBubble();
                } else if (mSlomoPlayFragment != null
                        && mEditData.getCurrentMode() == 5) {
                    setSlomoSpeedAreaForDelete();
                    mEditData.getSlomoSpeedBarInfo().setPlayPos(0);
                    mSlomoPlayFragment.hideTrimBubble();
                } else {
                    setSpeedAreaForDelete();
                }

                // After a center trim the clip is marked trim-edited. The trim range then covers
                // the whole new clip, and the front and rear trim values come from the engine.
                mEditData.getTrimBarInfo().setIsClipTrimEdited(true);
                mEditData.getTrimBarInfo().setTrimStartPos(0);
                mEditData.getTrimBarInfo().setTrimEndPos(mEngine.getTotalClipTime());
                mEditData.getTrimBarInfo().setTrimPlayPos(0);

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
                        && mEditData.getCurrentMode() == 7) {
                    mExtendedSpeedControlFragment.doTrimAnimation(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The speed area is applied again only after the animation ends, and
                            // the bar is cleared to the new total before its views are rebuilt.
                            mEngine.setExtendedSpeedArea(mEditData);
                            mExtendedSpeedControlFragment.setTrimBarClear(mEngine.getTotalClipTime(), true);
                            mExtendedSpeedControlFragment.setupViews(mEditData);

                            int totalTime = changePositionToTime(mEngine.getTotalClipTime());
                            mExtendedSpeedControlFragment.updateTrimEstimate(totalTime, true);

                            mExtendedSpeedControlFragment.removeAllThumbnail();
                            // If the size changed, the thumbnail bar is rebuilt from scratch.
                            // Otherwise only the trimmed thumbnails are reloaded.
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
                            // The engine is released in the background only after the animation
                            // and the reseek have finished.
                            if (!mIsActivityStarted) {
                                VLog.i("VEMainActivityBase", "onEncodingDone in background");
                                mEngine.videoStop();
                                mEngine.videoRelease();
                            }
                        }
                    }, false);
                } else if (mSlomoPlayFragment != null
                        && mEditData.getCurrentMode() == 5) {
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

                            // On the plain trim path the speed area is applied after the
                            // thumbnails are requested and before the rewind.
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

        @Override
        public void onCenterTrimEncodingProgress(int percent) {
            // This progress is passed on unshifted, unlike the encoding and highlight progress.
            if (percent <= 100) {
                mCenterTrimEncodingProgressFragment.updateProgress(percent);
            }
        }

    };
}
