/*
 * Routes fragment callbacks into edits of the shared mEditData model and into commands to mEngine,
 * then pushes the results back to the fragment that serves the current mode, checked as extended
 * speed control, then slow-motion play, then trim control and function fragments. Seek-bar
 * handlers take a motion code: 2 streams live seeks, previews and estimates, while 1 and 3 reseek
 * from values stored in mEditData and restore the play button. Fragment references come from
 * onFragmentAttached, so the handlers rely on it having run. Trim confirmations rebase positions
 * to zero after mEngine.videoTrim and load thumbnails asynchronously, dropping results for a clip
 * that is no longer selected.
 */
package com.lge.videostudio.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lge.videostudio.R;
import com.lge.videostudio.bgm.VEBGMData;
import com.lge.videostudio.bgm.VEBGMSelectionActivity;
import com.lge.videostudio.engine.VEEngineBase;
import com.lge.videostudio.engine.VEThumbnailData;
import com.lge.videostudio.engine.VEThumbnailsManager;
import com.lge.videostudio.engine.data.ExtendedSpeedBarInfo;
import com.lge.videostudio.engine.data.MakeVideoInfo;
import com.lge.videostudio.fragment.VEBaseFragment;
import com.lge.videostudio.fragment.VECineEffectFragment;
import com.lge.videostudio.fragment.VECreateMovieGridFragment;
import com.lge.videostudio.fragment.VEExtendedSpeedControlFragment;
import com.lge.videostudio.fragment.VEFilterFragment;
import com.lge.videostudio.fragment.VEFunctionControlFragment;
import com.lge.videostudio.fragment.VEHighLightControlFragment;
import com.lge.videostudio.fragment.VEMemoriesPlayFragment;
import com.lge.videostudio.fragment.VEPlayControlFragment;
import com.lge.videostudio.fragment.VEPreviewFragment;
import com.lge.videostudio.fragment.VEPreviewOnlyFragment;
import com.lge.videostudio.fragment.VESlomoPlayFragment;
import com.lge.videostudio.fragment.VESoundtrackFragment;
import com.lge.videostudio.fragment.VEStorageFullDialogFragment;
import com.lge.videostudio.fragment.VETextEffectFragment;
import com.lge.videostudio.fragment.VETextInputDialogFragment;
import com.lge.videostudio.fragment.VETrimControlFragment;
import com.lge.videostudio.fragment.gadget.VEExtendedSpeedSeekBar;
import com.lge.videostudio.fragment.gadget.VESlomoSeekBar;
import com.lge.videostudio.fragment.gadget.VESpeedSeekBar;
import com.lge.videostudio.fragment.gadget.VETrimSeekBar;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.makevideo.VEMakeVideoOrderActivity;
import com.lge.videostudio.makevideo.gadget.PhotoItemData;
import com.lge.videostudio.theme.VEThemeSelectionActivity;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexAssetStoreAppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Sits above the dialog-handling layer and implements
 * VEBaseFragment.FragmentCommunicationInterface, so fragments reach the engine and the edit model
 * only through these overrides. The engine, the edit model, the handler and the fragment fields
 * used throughout are inherited members shared with the other layers of the activity.
 */
public class VEMainActivityImpFrgInterface extends VEMainActivityImpDialogInterface implements
        VEBaseFragment.FragmentCommunicationInterface {

    final private static String TAG = "VEMainActivityImpFrgInterface";

    /**
     * True between a long press on a trim-bar thumb and its release, as reported to
     * onTrimSeekbarLongPressed, which is the only method here that writes it. While it is set, the
     * drag handlers keep the magnified thumbnail load running instead of cancelling it. The
     * thumbnail listeners registered on press also check it, so results that arrive after release
     * are dropped.
     */
    private boolean mIsTrimBarLongPressed = false;

    /**
     * Resets the soundtrack to none when a custom music file referenced by the project is no
     * longer on storage. The check runs only in function mode, and only for a non-empty path whose
     * BGM type is neither -2 nor -5. Those two types, an empty path and every other mode return
     * without touching the file system.
     */
    @Override
    public void onIsCustomMusicFileExists() {
        VLog.d(TAG, "onIsCustomMusicFileExists");
        if(mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION){
            if( mEditData.getBgmInfo().getBgmPath() != null
                    && !"".equalsIgnoreCase(mEditData.getBgmInfo().getBgmPath())
                    && mEditData.getBgmInfo().getBgmType() != -2
                    && mEditData.getBgmInfo().getBgmType() != -5 ) {
                File file = new File(mEditData.getBgmInfo().getBgmPath());
                if (!file.exists()) {
                    VLog.d(TAG, "Custom Music File deleted");
                    // The engine and the volume popup are updated only when the type was not
                    // already 0. The path, volume and name below are reset in either case, so a
                    // missing file never stays referenced in the BGM info.
                    if( mEditData.getBgmInfo().getBgmType() != 0){
                        mEditData.getBgmInfo().setBgmType(0);
                        if(mSoundtrackFragment!=null){
                            // Called after the type has been set to 0, so the popup is told that
                            // no BGM is active. The recorded and BGM volumes passed here are still
                            // the values held before the reset below.
                            mSoundtrackFragment.setBGMVolumePopupVisibility(mEngine.hasAllClipAudio(),(mEditData.getBgmInfo().getBgmType() != 0), mEditData.getBgmInfo().getRecordedVolume(), mEditData.getBgmInfo().getBgmVolume());
                        }
                        // Removes the soundtrack from the engine with null and -1 arguments, then
                        // projectUpdate applies the change to the project before the model fields
                        // are cleared.
                        mEngine.setBGM(null, -1, -1);
                        mEngine.projectUpdate();
                    }
                    // The volume goes back to 100 and the name to the localized no-soundtrack
                    // label.
                    mEditData.getBgmInfo().setBgmPath("");
                    mEditData.getBgmInfo().setBgmVolume(100);
                    mEditData.getBgmInfo().setBgmName(getResources().getString(R.string.vs_no_soundtrack));
                }
            }
        }
    }

    /**
     * Handles drags of the trim bar's start thumb. Motion 2 runs on each movement: it stops
     * playback, stores both positions, seeks the preview and shows a live length estimate. Motions
     * 1 and 3 commit: they reapply the stored start, seek again, request thumbnails and send the
     * final estimate. Any other motion value only clears the auto clean-view message.
     */
    @Override
    public void onTrimSeekbarStartChanged(int trimStartPos, int trimEndPos, int motion, float velocity, boolean isTouch) {
        // Removing the pending auto clean-view message keeps the controls from being hidden while
        // the user is still working the bar. Most seek-bar handlers in this class start the same
        // way.
        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);

        // Converted before the switch but only used by the motion 2 branch; the release branch
        // converts the start stored in mEditData instead of its argument.
        int trimStart = changePositionToTime(trimStartPos);

        switch (motion) {
            case 2: {
                // Playback is stopped first whenever the engine is not already in STOP, so the
                // seeks below start from a stopped engine.
                if(!VEEngineBase.PLAY_STATE.STOP.equals(mEngine.getState())){
                    mEngine.videoStop();
                }

                // Hides the trim preview bubble on whichever fragment owns the trim bar in the
                // current mode. The same three-way mode check repeats for each fragment call in
                // this branch.
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.setTrimPreviewShow(false, true);
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.setTrimPreviewShow(false, true);
                } else {
                    if (mTrimControlFragment != null) {
                        mTrimControlFragment.setTrimPreviewShow(false, true);
                    }
                    mTrimControlFragment.setTrimPreviewShow(false, true);
                }

                // During a long press the magnified thumbnail strip is being loaded, so the cancel
                // is skipped to let that load finish.
                if (!mIsTrimBarLongPressed) {
                    mEngine.cancelLoadThumbnail();
                }

                // Both positions go into mEditData on every move because the release branch reads
                // them back from there rather than from its own arguments.
                mEditData.getTrimBarInfo().setTrimStartPos(trimStartPos);
                mEditData.getTrimBarInfo().setTrimEndPos(trimEndPos);
                // The play head is parked on the start thumb so the preview frame shows the edge
                // being dragged.
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.setTrimPlayPos(trimStartPos);
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.setTrimPlayPos(trimStartPos);
                } else {
                    mTrimControlFragment.setTrimPlayPos(trimStartPos);
                }

                if ((trimEndPos - trimStartPos) > 1000) {
                    setTrimMode(true);
                }

                // Trim mode is decided by comparing the selected length with the full available
                // range: the clip's total trim range in overflow mode, otherwise the clip total
                // time. It is on only when the selection is strictly shorter, so with a total of
                // 8000 a selection of 8000 turns it off and 7999 turns it on.
                if(mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                    if((trimEndPos - trimStartPos) < mEditData.getTrimBarInfo().getTotalTrimRange()) {
                        setTrimMode(true);
                    } else {
                        setTrimMode(false);
                    }

                    // In overflow mode the create-movie grid also shows the selected length of the
                    // current clip as it changes.
                    if(mCreateMovieFragment != null) {
                        mCreateMovieFragment.updateCurrentClipTimeTextView((trimEndPos - trimStartPos));
                    }
                } else {
                    if((trimEndPos - trimStartPos) < mEditData.getClipInfo().getTotalTime()) {
                        setTrimMode(true);
                    } else {
                        setTrimMode(false);
                    }
                }

                // The delete button stays enabled only while the total minus the selected length
                // is at least 1000. With a total of 12000 and a selection from 500 to 11800 the
                // selection is 11300, the remainder is 700 and the button is disabled; a selection
                // from 2000 to 9000 leaves 5000 and enables it.
                if (mEditData.getClipInfo().getTotalTime() - (trimEndPos - trimStartPos) < 1000) {
                    if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                        mExtendedSpeedControlFragment.setDeleteButtonEnabled(false);
                    } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                        mSlomoPlayFragment.setDeleteButtonEnabled(false);
                    } else {
                        mTrimControlFragment.setDeleteButtonEnabled(false);
                    }
                } else {
                    if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                        mExtendedSpeedControlFragment.setDeleteButtonEnabled(true);
                    } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                        mSlomoPlayFragment.setDeleteButtonEnabled(true);
                    } else {
                        mTrimControlFragment.setDeleteButtonEnabled(true);
                    }
                }

                // Touch drags seek with the drag velocity. Other drags use the IDR-only seek for
                // image-made videos and for clips that are neither slow-motion nor in
                // extended-speed mode, and the velocity seek for slow-motion or extended-speed
                // clips. The same split appears in the other trim handlers.
                if (isTouch) {
                    mEngine.videoSeek(trimStart, velocity);
                } else {
                    if (mEditData.getMakeVideoInfo().getIsMakeVideoFromImage() || (!mEditData.getClipInfo().getIsSlowMotionVideo() && !mEditData.getClipInfo().getIsExtendedSpeedMode())) {
                        mEngine.videoSeekIDROnly(trimStart);
                    } else {
                        mEngine.videoSeek(trimStart, velocity);
                    }
                }

                // While dragging, the play button is hidden and the time overlay shows the start
                // thumb's time; the release branch reverses both.
                onChangePlayButtonVisibility(View.INVISIBLE);
                mPreviewFragment.setTimeInfoVisibility(View.VISIBLE);
                mPreviewFragment.setTimeInfo(trimStart, isTouch);

                // Length estimate in time, converting each end separately. In overflow mode the
                // other clips' durations are added: a total of 30000, a selected clip of 10000 and
                // a 6000 selection give 6000 + 30000 - 10000 = 26000.
                int trimedTotalLength = changePositionToTime(trimEndPos) - changePositionToTime(trimStartPos);
                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                    trimedTotalLength += mEngine.getTotalClipTime() - mEngine.getClipManager().getClipData(mEditData.getMakeVideoInfo().getSelectedIndex()).getDuration();
                }

                // The speed modes also get the start time through notifyTimeChange; the default
                // mode only updates the function fragment's estimate. The estimate flag is false
                // here while dragging and true in the release branch.
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.notifyTimeChange(trimStart);
                    mExtendedSpeedControlFragment.updateTrimEstimate(trimedTotalLength, false);
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.notifyTimeChange(trimStart);
                    mSlomoPlayFragment.updateTrimEstimate(trimedTotalLength, false);
                } else {
                    mFunctionFragment.updateTrimEstimate(trimedTotalLength, false);
                }

                break;
            }

            case 1:
            case 3: {
                // The release branch returns before touching mEditData when the fragment for the
                // current mode or the preview fragment is missing, so nothing is committed
                // halfway.
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE && mExtendedSpeedControlFragment == null) {
                    return;
                }

                if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY && mSlomoPlayFragment == null) {
                    return;
                }

                if (mPreviewFragment == null) {
                    return;
                }

                // Reapplies the start stored during the drag to the fragment for the mode and puts
                // its play head on it.
                if (mExtendedSpeedControlFragment != null && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.setTrimStartPos(mEditData.getTrimBarInfo().getTrimStartPos());
                    mExtendedSpeedControlFragment.setTrimPlayPos(mEditData.getTrimBarInfo().getTrimStartPos());
                } else if (mSlomoPlayFragment != null && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.setTrimStartPos(mEditData.getTrimBarInfo().getTrimStartPos());
                    mSlomoPlayFragment.setTrimPlayPos(mEditData.getTrimBarInfo().getTrimStartPos());
                } else if (mTrimControlFragment != null) {
                    mTrimControlFragment.setTrimStartPos(mEditData.getTrimBarInfo().getTrimStartPos());
                    mTrimControlFragment.setTrimPlayPos(mEditData.getTrimBarInfo().getTrimStartPos());
                }

                // The model's play position follows the committed start, matching the fragment.
                mEditData.getTrimBarInfo().setTrimPlayPos(mEditData.getTrimBarInfo().getTrimStartPos());

                if (mEngine != null) {
                    // Pending thumbnail work is cancelled before the final seek and the new load
                    // below. Touch releases use the forced seek; other releases keep the same
                    // clip-type split as the drag, with the forced seek in place of the velocity
                    // seek.
                    mEngine.cancelLoadThumbnail();
                    if (isTouch) {
                        mEngine.videoForceSeek(changePositionToTime(mEditData.getTrimBarInfo().getTrimStartPos()));
                    } else {
                        if (mEditData.getMakeVideoInfo().getIsMakeVideoFromImage() || (!mEditData.getClipInfo().getIsSlowMotionVideo() && !mEditData.getClipInfo().getIsExtendedSpeedMode())) {
                            mEngine.videoSeekIDROnly(changePositionToTime(mEditData.getTrimBarInfo().getTrimStartPos()));
                        } else {
                            mEngine.videoForceSeek(changePositionToTime(mEditData.getTrimBarInfo().getTrimStartPos()));
                        }
                    }

                    // Only a fragment reporting that it still needs thumbnails requests the main
                    // set. The listener reads mEngine.getTrimedTime() when the result arrives, not
                    // when it is requested, and failures are only logged.
                    if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE && mExtendedSpeedControlFragment != null) {
                        if (mExtendedSpeedControlFragment.isNeedThumbnailLoading()) {
                            mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                                @Override
                                public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                                    mExtendedSpeedControlFragment.setThumbnails(arr, mEngine.getTrimedTime());
                                }

                                @Override
                                public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                                    VLog.d(TAG, "onThumbnailLoadFailed");
                                }
                            });
                        }
                    } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY && mSlomoPlayFragment != null) {
                        if (mSlomoPlayFragment.isNeedThumbnailLoading()) {
                            mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                                @Override
                                public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                                    mSlomoPlayFragment.setThumbnails(arr, mEngine.getTrimedTime());
                                }

                                @Override
                                public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                                    VLog.d(TAG, "onThumbnailLoadFailed");
                                }
                            });
                        }
                    } else if(mTrimControlFragment != null) {
                        if (mTrimControlFragment.isNeedThumbnailLoading()) {
                            mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                                @Override
                                public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                                    mTrimControlFragment.setThumbnails(arr, mEngine.getTrimedTime());
                                }

                                @Override
                                public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                                    VLog.d(TAG, "onThumbnailLoadFailed");
                                }
                            });
                        }
                    }

                    // Starts loading thumbnails for the committed range whether or not main
                    // thumbnails were requested above.
                    mEngine.loadTrimedThumbnails(mEditData.getTrimBarInfo().getTrimStartPos(), mEditData.getTrimBarInfo().getTrimEndPos());

                    // Same length formula as the drag branch, taken from the stored positions so
                    // both branches show the same value for the same range.
                    int trimedTotalLength = changePositionToTime(mEditData.getTrimBarInfo().getTrimEndPos()) - changePositionToTime(mEditData.getTrimBarInfo().getTrimStartPos());
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                        trimedTotalLength += mEngine.getTotalClipTime() - mEngine.getClipManager().getClipData(mEditData.getMakeVideoInfo().getSelectedIndex()).getDuration();
                    }

                    // The final estimate is flagged true, the preview bubble is hidden, the bar is
                    // told the touch ended, and the pinch scroll view moves to the start position
                    // given in the arguments.
                    if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE && mExtendedSpeedControlFragment != null) {
                        mExtendedSpeedControlFragment.updateTrimEstimate(trimedTotalLength, true);
                        mExtendedSpeedControlFragment.setTrimPreviewShow(false, false);
                        mExtendedSpeedControlFragment.setTrimBarTouchUp();
                        mExtendedSpeedControlFragment.setTrimPlayPosToPinchScrollView(trimStartPos);
                    } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY && mSlomoPlayFragment != null) {
                        mSlomoPlayFragment.updateTrimEstimate(trimedTotalLength,true);
                        mSlomoPlayFragment.setTrimPreviewShow(false,false);
                        mSlomoPlayFragment.setTrimBarTouchUp();
                        mSlomoPlayFragment.setTrimPlayPosToPinchScrollView(trimStartPos);
                    } else if (mFunctionFragment != null) {
                        mFunctionFragment.updateTrimEstimate(trimedTotalLength, true);

                        if (mTrimControlFragment != null) {
                            mTrimControlFragment.setTrimPreviewShow(false, false);
                        }
                    }
                }

                // Restores what the drag branch changed: the time overlay is removed with GONE and
                // the play button is shown again.
                if (mPreviewFragment != null) {
                    mPreviewFragment.setTimeInfoVisibility(View.GONE);
                    onChangePlayButtonVisibility(View.VISIBLE);
                }

                break;
            }
        }
    }

    /**
     * Mirror of onTrimSeekbarStartChanged for the end thumb. The same stop, store, trim-mode,
     * delete-button, seek and estimate steps run, but the preview seeks to the end and the play
     * head follows it. Release likewise reapplies the stored end, seeks again, requests thumbnails
     * and sends the final estimate.
     */
    @Override
    public void onTrimSeekbarEndChanged(int trimStartPos, int trimEndPos, int motion, float velocity, boolean isTouch) {
        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);

        switch (motion) {
            case 2: {
                if(!VEEngineBase.PLAY_STATE.STOP.equals(mEngine.getState())){
                    mEngine.videoStop();
                }

                // The seek and the time overlay in this branch use the end time, converted once
                // here.
                int trimEnd = changePositionToTime(trimEndPos);

                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.setTrimPreviewShow(false, true);
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.setTrimPreviewShow(false, true);
                } else {
                    mTrimControlFragment.setTrimPreviewShow(false, true);
                }

                // As with the start thumb, a long press keeps its magnified thumbnail load alive
                // by skipping the cancel.
                if (!mIsTrimBarLongPressed) {
                    mEngine.cancelLoadThumbnail();
                }

                mEditData.getTrimBarInfo().setTrimStartPos(trimStartPos);
                mEditData.getTrimBarInfo().setTrimEndPos(trimEndPos);
                // The play head tracks the end thumb, so the preview frame shows the edge being
                // dragged.
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.setTrimPlayPos(trimEndPos);
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.setTrimPlayPos(trimEndPos);
                } else {
                    mTrimControlFragment.setTrimPlayPos(trimEndPos);
                }

                if ((trimEndPos - trimStartPos) > 1000) {
                    setTrimMode(true);
                }

                // Same trim-mode rule as the start handler: on only while the selection is
                // strictly shorter than the full range for the current make-video mode.
                if(mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                    if((trimEndPos - trimStartPos) < mEditData.getTrimBarInfo().getTotalTrimRange()) {
                        setTrimMode(true);
                    } else {
                        setTrimMode(false);
                    }

                    if(mCreateMovieFragment != null) {
                        mCreateMovieFragment.updateCurrentClipTimeTextView((trimEndPos - trimStartPos));
                    }
                }else {
                    if((trimEndPos - trimStartPos) < mEditData.getClipInfo().getTotalTime()) {
                        setTrimMode(true);

                    } else {
                        setTrimMode(false);
                    }
                }

                // Same 1000 threshold on the unselected remainder as the start handler decides
                // whether the delete button is enabled.
                if (mEditData.getClipInfo().getTotalTime() - (trimEndPos - trimStartPos) < 1000) {
                    if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                        mExtendedSpeedControlFragment.setDeleteButtonEnabled(false);
                    } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                        mSlomoPlayFragment.setDeleteButtonEnabled(false);
                    } else {
                        mTrimControlFragment.setDeleteButtonEnabled(false);
                    }
                } else {
                    if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                        mExtendedSpeedControlFragment.setDeleteButtonEnabled(true);
                    } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                        mSlomoPlayFragment.setDeleteButtonEnabled(true);
                    } else {
                        mTrimControlFragment.setDeleteButtonEnabled(true);
                    }
                }

                // Same seek choice as the start handler: velocity seek for touch, otherwise
                // IDR-only or velocity seek depending on the clip type.
                if (isTouch) {
                    mEngine.videoSeek(trimEnd, velocity);
                } else {
                    if (mEditData.getMakeVideoInfo().getIsMakeVideoFromImage() || (!mEditData.getClipInfo().getIsSlowMotionVideo() && !mEditData.getClipInfo().getIsExtendedSpeedMode())) {
                        mEngine.videoSeekIDROnly(trimEnd);
                    } else {
                        mEngine.videoSeek(trimEnd, velocity);
                    }
                }

                onChangePlayButtonVisibility(View.INVISIBLE);

                mPreviewFragment.setTimeInfoVisibility(View.VISIBLE);
                mPreviewFragment.setTimeInfo(trimEnd, isTouch);

                // Overflow mode again adds the other clips' durations to the selected length
                // before the estimate is shown.
                int trimedTotalLength = changePositionToTime(trimEndPos) - changePositionToTime(trimStartPos);
                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                    trimedTotalLength += mEngine.getTotalClipTime() - mEngine.getClipManager().getClipData(mEditData.getMakeVideoInfo().getSelectedIndex()).getDuration();
                }

                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.notifyTimeChange(trimEnd);
                    mExtendedSpeedControlFragment.updateTrimEstimate(trimedTotalLength, false);
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.notifyTimeChange(trimEnd);
                    mSlomoPlayFragment.updateTrimEstimate(trimedTotalLength, false);
                } else {
                    mFunctionFragment.updateTrimEstimate(trimedTotalLength, false);
                }

                break;
            }

            case 1:
            case 3: {
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE && mExtendedSpeedControlFragment == null) {
                    return;
                }

                if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY && mSlomoPlayFragment == null) {
                    return;
                }

                if (mPreviewFragment == null) {
                    return;
                }

                // Reapplies the stored end to the fragment and moves its play head there, keeping
                // the fragment and mEditData in step.
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.setTrimEndPos(mEditData.getTrimBarInfo().getTrimEndPos());
                    mExtendedSpeedControlFragment.setTrimPlayPos(mEditData.getTrimBarInfo().getTrimEndPos());
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.setTrimEndPos(mEditData.getTrimBarInfo().getTrimEndPos());
                    mSlomoPlayFragment.setTrimPlayPos(mEditData.getTrimBarInfo().getTrimEndPos());
                } else {
                    mTrimControlFragment.setTrimEndPos(mEditData.getTrimBarInfo().getTrimEndPos());
                    mTrimControlFragment.setTrimPlayPos(mEditData.getTrimBarInfo().getTrimEndPos());
                }

                mEditData.getTrimBarInfo().setTrimPlayPos(mEditData.getTrimBarInfo().getTrimEndPos());

                // Cancels pending thumbnails, then seeks to the committed end, choosing the forced
                // or IDR-only seek by the same clip-type rule as the drag.
                if (mEngine != null) {
                    mEngine.cancelLoadThumbnail();
                    if (isTouch) {
                        mEngine.videoForceSeek(changePositionToTime(mEditData.getTrimBarInfo().getTrimEndPos()));
                    } else {
                        if (mEditData.getMakeVideoInfo().getIsMakeVideoFromImage() || (!mEditData.getClipInfo().getIsSlowMotionVideo() && !mEditData.getClipInfo().getIsExtendedSpeedMode())) {
                            mEngine.videoSeekIDROnly(changePositionToTime(mEditData.getTrimBarInfo().getTrimEndPos()));
                        } else {
                            mEngine.videoForceSeek(changePositionToTime(mEditData.getTrimBarInfo().getTrimEndPos()));
                        }
                    }

                    // Requests the main thumbnails only for a fragment that still needs them; the
                    // trimmed range is loaded below in every case.
                    if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE ) {
                        if (mExtendedSpeedControlFragment.isNeedThumbnailLoading()) {
                            mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                                @Override
                                public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                                    mExtendedSpeedControlFragment.setThumbnails(arr, mEngine.getTrimedTime());
                                }

                                @Override
                                public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                                    VLog.d(TAG, "onThumbnailLoadFailed");
                                }
                            });
                        }
                    } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                        if (mSlomoPlayFragment.isNeedThumbnailLoading()) {
                            mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                                @Override
                                public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                                    mSlomoPlayFragment.setThumbnails(arr, mEngine.getTrimedTime());
                                }

                                @Override
                                public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                                    VLog.d(TAG, "onThumbnailLoadFailed");
                                }
                            });
                        }
                    } else {
                        if (mTrimControlFragment.isNeedThumbnailLoading()) {
                            mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                                @Override
                                public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                                    mTrimControlFragment.setThumbnails(arr, mEngine.getTrimedTime());
                                }

                                @Override
                                public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                                    VLog.d(TAG, "onThumbnailLoadFailed");
                                }
                            });
                        }
                    }

                    mEngine.loadTrimedThumbnails(mEditData.getTrimBarInfo().getTrimStartPos(), mEditData.getTrimBarInfo().getTrimEndPos());

                    // Committed length estimate from the stored positions, widened by the other
                    // clips in overflow mode.
                    int trimedTotalLength = changePositionToTime(mEditData.getTrimBarInfo().getTrimEndPos()) - changePositionToTime(mEditData.getTrimBarInfo().getTrimStartPos());
                    if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                        trimedTotalLength += mEngine.getTotalClipTime() - mEngine.getClipManager().getClipData(mEditData.getMakeVideoInfo().getSelectedIndex()).getDuration();
                    }

                    if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                        mExtendedSpeedControlFragment.updateTrimEstimate(trimedTotalLength,true);
                        mExtendedSpeedControlFragment.setTrimPreviewShow(false,false);
                        mExtendedSpeedControlFragment.setTrimBarTouchUp();
                        mExtendedSpeedControlFragment.setTrimPlayPosToPinchScrollView(trimEndPos);
                    } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                        mSlomoPlayFragment.updateTrimEstimate(trimedTotalLength, true);
                        mSlomoPlayFragment.setTrimPreviewShow(false,false);
                        mSlomoPlayFragment.setTrimBarTouchUp();
                        mSlomoPlayFragment.setTrimPlayPosToPinchScrollView(trimStartPos);
                    } else {
                        mFunctionFragment.updateTrimEstimate(trimedTotalLength, true);
                        mTrimControlFragment.setTrimPreviewShow(false,false);
                    }
                }

                // Hides the time overlay with GONE and shows the play button again, as the start
                // handler does.
                if (mPreviewFragment != null) {
                    mPreviewFragment.setTimeInfoVisibility(View.GONE);
                    onChangePlayButtonVisibility(View.VISIBLE);
                }

                break;
            }
        }
    }

    /**
     * Handles drags of the play-head thumb, which moves the preview without changing the trim
     * range. Motion 2 calls mEngine.playThumbDown and seeks on each move; motions 1 and 3 seek to
     * the stored play position and then call playThumbUp, so the down and up calls bracket the
     * drag.
     */
    @Override
    public void onTrimSeekbarPlayChanged(int trimPlayPos, int motion, float velocity, boolean isTouch) {
        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);

        switch (motion) {
            case 2: {
                int trimPlay = changePositionToTime(trimPlayPos);

                // Skipped during a long press so the magnified thumbnail strip keeps loading.
                if (!mIsTrimBarLongPressed) {
                    mEngine.cancelLoadThumbnail();
                }

                mEngine.playThumbDown();
                // Stored so the release branch, which does not use its position argument, seeks to
                // the last dragged position.
                mEditData.getTrimBarInfo().setTrimPlayPos(trimPlayPos);

                if (isTouch) {
                    mEngine.videoSeek(trimPlay, velocity);
                } else {
                    if (mEditData.getMakeVideoInfo().getIsMakeVideoFromImage() || (!mEditData.getClipInfo().getIsSlowMotionVideo() && !mEditData.getClipInfo().getIsExtendedSpeedMode())) {
                        mEngine.videoSeekIDROnly(trimPlay);
                    } else {
                        mEngine.videoSeek(trimPlay, velocity);
                    }
                }

                onChangePlayButtonVisibility(View.INVISIBLE);

                mPreviewFragment.setTimeInfoVisibility(View.VISIBLE);
                mPreviewFragment.setTimeInfo(trimPlay, isTouch);

                // Only the speed-editing modes get the position-based time notice, with the total
                // clip time and the slow-motion time conversion, and their pinch scroll view
                // follows the thumb. The default trim fragment is not notified here.
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.notifyTimeChange(trimPlayPos, mEngine.getTotalClipTime(), changePositionToTimeForSlomo(trimPlayPos));
                    mExtendedSpeedControlFragment.setTrimPlayPosToPinchScrollView(trimPlayPos);
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.notifyTimeChange(trimPlayPos, mEngine.getTotalClipTime(), changePositionToTimeForSlomo(trimPlayPos));
                    mSlomoPlayFragment.setTrimPlayPosToPinchScrollView(trimPlayPos);
                }
                break;
            }

            case 1:
            case 3: {
                // The final seek is issued before playThumbUp, choosing forced or IDR-only seek by
                // the same rules as the trim thumbs.
                if (mEngine != null) {
                    if (isTouch) {
                        mEngine.videoForceSeek(changePositionToTime(mEditData.getTrimBarInfo().getTrimPlayPos()));
                    } else {
                        if (mEditData.getMakeVideoInfo().getIsMakeVideoFromImage() || (!mEditData.getClipInfo().getIsSlowMotionVideo() && !mEditData.getClipInfo().getIsExtendedSpeedMode())) {
                            mEngine.videoSeekIDROnly(changePositionToTime(mEditData.getTrimBarInfo().getTrimPlayPos()));
                        } else {
                            mEngine.videoForceSeek(changePositionToTime(mEditData.getTrimBarInfo().getTrimPlayPos()));
                        }
                    }
                    mEngine.playThumbUp();
                }

                if (mPreviewFragment != null) {
                    mPreviewFragment.setTimeInfoVisibility(View.GONE);
                    onChangePlayButtonVisibility(View.VISIBLE);
                }

                break;
            }
        }
    }


    /**
     * Handles dragging the whole selected range along the bar, moving start and end together. It
     * does nothing while mIsTrimming is false. Motion 2 stores the range, seeks to the new start
     * and cancels thumbnails; motions 1 and 3 refresh the fragment for the mode and repeat the
     * store and seek.
     */
    @Override
    public void onTrimSeekbarRangeChanged(int trimStartPos, int trimEndPos, int motion, float velocity) {
        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);

        // onTrimButtonClicked clears mIsTrimming, after which range drags are ignored until it is
        // set true again; the clean-view message is still removed first.
        if(!mIsTrimming){
            return;
        }
        switch (motion) {
            case 2: {
                // The preview bubble is hidden before playback stops and the range moves.
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.setTrimPreviewShow(false, true);
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.setTrimPreviewShow(false, true);
                } else {
                    mTrimControlFragment.setTrimPreviewShow(false, true);
                }

                if(!VEEngineBase.PLAY_STATE.STOP.equals(mEngine.getState())){
                    mEngine.videoStop();
                }

                mEditData.getTrimBarInfo().setTrimStartPos(trimStartPos);
                mEditData.getTrimBarInfo().setTrimEndPos(trimEndPos);

                // The play head snaps to the new start of the range.
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.setTrimPlayPos(trimStartPos);
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.setTrimPlayPos(trimStartPos);
                } else {
                    mTrimControlFragment.setTrimPlayPos(trimStartPos);
                }

                // In this branch the motion is 2, so the seek to the new start is IDR-only and any
                // thumbnail load in progress is cancelled while the range keeps moving.
                if (motion == 2) {
                    mEngine.videoSeekIDROnly(changePositionToTime(trimStartPos));
                    mEngine.cancelLoadThumbnail();
                } else if (motion == 1) {
                    mEngine.videoSeekIDROnly(changePositionToTime(trimStartPos));
                    mEngine.loadTrimedThumbnails(mEditData.getTrimBarInfo().getTrimStartPos(), mEditData.getTrimBarInfo().getTrimEndPos());
                }

                // Outside overflow mode the estimate, and in the speed modes the time notice,
                // follow the moving range; in overflow mode no estimate is sent during range
                // drags.
                if( mEditData.getMakeVideoInfo().getMakeVideoMode() != MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW ) {
                    int trimedTotalLength = changePositionToTime(trimEndPos) - changePositionToTime(trimStartPos);

                    if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                        mExtendedSpeedControlFragment.notifyTimeChange(changePositionToTime(trimStartPos));
                        mExtendedSpeedControlFragment.updateTrimEstimate(trimedTotalLength, false);
                    } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                        mSlomoPlayFragment.notifyTimeChange(changePositionToTime(trimStartPos));
                        mSlomoPlayFragment.updateTrimEstimate(trimedTotalLength, false);
                    } else{
                        mFunctionFragment.updateTrimEstimate(trimedTotalLength, false);
                    }
                }

                break;
            }

            case 1:
            case 3: {
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE && mExtendedSpeedControlFragment == null) {
                    return;
                }

                if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY && mSlomoPlayFragment == null) {
                    return;
                }

                if (mPreviewFragment == null) {
                    return;
                }
                // Each mode's fragment hides the preview and puts the play head on the start. The
                // speed modes also scroll, end the touch and receive a new estimate, while the
                // default mode updates the function fragment's estimate only outside overflow
                // mode.
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE && mExtendedSpeedControlFragment != null) {
                    mExtendedSpeedControlFragment.setTrimPreviewShow(false, false);
                    mExtendedSpeedControlFragment.setTrimPlayPos(trimStartPos);
                    mExtendedSpeedControlFragment.setTrimPlayPosToPinchScrollView(trimStartPos);
                    mExtendedSpeedControlFragment.setTrimBarTouchUp();

                    int trimedTotalLength = changePositionToTime(trimEndPos) - changePositionToTime(trimStartPos);
                    mExtendedSpeedControlFragment.updateTrimEstimate(trimedTotalLength, false);
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY && mSlomoPlayFragment != null) {
                    mSlomoPlayFragment.setTrimPreviewShow(false, false);
                    mSlomoPlayFragment.setTrimPlayPos(trimStartPos);
                    mSlomoPlayFragment.setTrimPlayPosToPinchScrollView(trimStartPos);
                    mSlomoPlayFragment.setTrimBarTouchUp();

                    int trimedTotalLength = changePositionToTime(trimEndPos) - changePositionToTime(trimStartPos);
                    mSlomoPlayFragment.updateTrimEstimate(trimedTotalLength, false);
                } else if (mTrimControlFragment != null) {
                    mTrimControlFragment.setTrimPreviewShow(false, false);
                    mTrimControlFragment.setTrimPlayPos(trimStartPos);

                    if( mEditData.getMakeVideoInfo().getMakeVideoMode() != MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW ) {
                        int trimedTotalLength = changePositionToTime(trimEndPos) - changePositionToTime(trimStartPos);
                        mFunctionFragment.updateTrimEstimate(trimedTotalLength, false);
                    }
                }

                // Stops playback and stores the final range. Motion 1 seeks to the start and loads
                // thumbnails for the stored range; with motion 3 neither condition matches, so no
                // seek or load is issued.
                if (mEngine != null) {
                    if(!VEEngineBase.PLAY_STATE.STOP.equals(mEngine.getState())){
                        mEngine.videoStop();
                    }
                    mEditData.getTrimBarInfo().setTrimStartPos(trimStartPos);
                    mEditData.getTrimBarInfo().setTrimEndPos(trimEndPos);
                    if (motion == 2) {
                        mEngine.videoSeekIDROnly(changePositionToTime(trimStartPos));
                        mEngine.cancelLoadThumbnail();
                    } else if (motion == 1) {
                        mEngine.videoSeekIDROnly(changePositionToTime(trimStartPos));
                        mEngine.loadTrimedThumbnails(mEditData.getTrimBarInfo().getTrimStartPos(), mEditData.getTrimBarInfo().getTrimEndPos());
                    }
                }

                break;
            }
        }
    }

    /**
     * Reacts to a long press starting or ending on a trim-bar thumb by expanding the bar around
     * that thumb with a finer thumbnail strip, or collapsing it. On press it loads a thumbnail
     * window around the thumb, pauses playback and registers a listener for the thumb kind. On
     * release it collapses the bar without thumbnails.
     */
    @Override
    public void onTrimSeekbarLongPressed(boolean isLongPressed, final VETrimSeekBar.Thumb thumb, final int pos, boolean isScrollDown) {
        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);

        // Only a change of state is acted on; repeated calls with the same state do nothing beyond
        // clearing the clean-view message.
        if (mIsTrimBarLongPressed != isLongPressed) {
            mIsTrimBarLongPressed = isLongPressed;
            if (!isLongPressed) {
                // Both the start and end thumbnail getters are given null listeners before the
                // collapse, and setExpand receives null thumbnails and a null thumb.
                mEngine.getEndThumbnails(null);
                mEngine.getStartThumbnails(null);
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mExtendedSpeedControlFragment.setExpand(isLongPressed, pos, null, null, mEngine.getTrimedTime());
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.setExpand(isLongPressed, pos, null, null, mEngine.getTrimedTime());
                } else {
                    mTrimControlFragment.setExpand(isLongPressed, pos, null, null, mEngine.getTrimedTime());
                }
            } else {
                // The window is computed only for clips longer than 10000; shorter clips skip the
                // load and go straight to the pause and listener registration.
                int totalTime = mEditData.getClipInfo().getTotalTime();
                if (totalTime > 10000) {
                    // Places a 10000-wide window so the thumb sits at the same fraction inside it
                    // as on the whole bar. With a total of 60000 and pos 30000: start = 30000 -
                    // 30000*10000/60000 = 25000, end = 35000. The long cast avoids int overflow,
                    // since pos*10000 passes the int limit once pos exceeds 214748.
                    int start = (int) (pos - (long) pos * 10000 / totalTime);
                    int end = start + 10000;

                    // Shifts the window back inside 0 to the total if it ran past either edge,
                    // keeping its 10000 width.
                    if (start < 0) {
                        end -= start;
                        start = 0;
                    } else if (end > totalTime) {
                        start -= end - totalTime;
                        end = totalTime;
                    }

                    // Extends the window 2000 earlier, floored at 0: the example above loads 23000
                    // to 35000, and pos 1000 gives a start of 834, which becomes 0.
                    start -= 2000;
                    start = Math.max(0, start);

                    // The window goes into the strip for the pressed thumb; PLAY and both CONTROL
                    // thumbs share the play strip.
                    if (VETrimSeekBar.Thumb.START.equals(thumb)) {
                        mEngine.loadStartThumbnails(start, end);
                    } else if (VETrimSeekBar.Thumb.END.equals(thumb)) {
                        mEngine.loadEndThumbnails(start, end);
                    } else if (VETrimSeekBar.Thumb.PLAY.equals(thumb) || VETrimSeekBar.Thumb.CONTROL_START.equals(thumb) || VETrimSeekBar.Thumb.CONTROL_END.equals(thumb)) {
                        mEngine.loadPlayThumbnails(start, end);
                    }
                }

                // Playback is paused, not stopped, while the magnified view is shown.
                mEngine.videoPause();

                // Each listener checks mIsTrimBarLongPressed again because the press may end
                // before loading completes; results arriving after release are ignored. This START
                // listener hides the preview bubble before expanding the fragment for the current
                // mode.
                if (VETrimSeekBar.Thumb.START.equals(thumb)) {
                    mEngine.getStartThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                        @Override
                        public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbs) {
                            if (mIsTrimBarLongPressed) {
                                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                                    mExtendedSpeedControlFragment.setTrimPreviewShow(false, true);
                                    mExtendedSpeedControlFragment.setExpand(isLongPressed, pos, thumbs, thumb, mEngine.getTrimedTime());
                                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                                    mSlomoPlayFragment.setTrimPreviewShow(false, true);
                                    mSlomoPlayFragment.setExpand(isLongPressed, pos, thumbs, thumb, mEngine.getTrimedTime());
                                } else {
                                    mTrimControlFragment.setTrimPreviewShow(false, true);
                                    mTrimControlFragment.setExpand(isLongPressed, pos, thumbs, thumb, mEngine.getTrimedTime());
                                }
                            }
                        }

                        @Override
                        public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                            VLog.d(TAG, "onThumbnailLoadFailed");
                        }
                    });
                } else if (VETrimSeekBar.Thumb.END.equals(thumb)) {
                    // Same as the START listener, reading the end-thumb strip and hiding the
                    // preview bubble first.
                    mEngine.getEndThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                        @Override
                        public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbs) {
                            if (mIsTrimBarLongPressed) {
                                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                                    mExtendedSpeedControlFragment.setTrimPreviewShow(false, true);
                                    mExtendedSpeedControlFragment.setExpand(isLongPressed, pos, thumbs, thumb, mEngine.getTrimedTime());
                                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                                    mSlomoPlayFragment.setTrimPreviewShow(false, true);
                                    mSlomoPlayFragment.setExpand(isLongPressed, pos, thumbs, thumb, mEngine.getTrimedTime());
                                } else {
                                    mTrimControlFragment.setTrimPreviewShow(false, true);
                                    mTrimControlFragment.setExpand(isLongPressed, pos, thumbs, thumb, mEngine.getTrimedTime());
                                }
                            }
                        }

                        @Override
                        public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                            VLog.d(TAG, "onThumbnailLoadFailed");
                        }
                    });
                } else if (VETrimSeekBar.Thumb.PLAY.equals(thumb) || VETrimSeekBar.Thumb.CONTROL_END.equals(thumb) || VETrimSeekBar.Thumb.CONTROL_START.equals(thumb)) {
                    // PLAY, CONTROL_START and CONTROL_END all expand using the play strip and
                    // leave the preview bubble as it is.
                    mEngine.getPlayThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                        @Override
                        public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbs) {
                            if (mIsTrimBarLongPressed) {
                                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                                    mExtendedSpeedControlFragment.setExpand(isLongPressed, pos, thumbs, thumb, mEngine.getTrimedTime());
                                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                                    mSlomoPlayFragment.setExpand(isLongPressed, pos, thumbs, thumb, mEngine.getTrimedTime());
                                } else {
                                    mTrimControlFragment.setExpand(isLongPressed, pos, thumbs, thumb, mEngine.getTrimedTime());
                                }
                            }
                        }

                        @Override
                        public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                            VLog.d(TAG, "onThumbnailLoadFailed");
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles a tap inside the trim range: shows the preview bubble, moves the play head to the
     * tapped position and seeks there with an IDR-only seek.
     */
    @Override
    public void onTrimSeekbarRangeTouched(int pos) {
        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);

        if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
            mExtendedSpeedControlFragment.setTrimPreviewShow(true, false);
        } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
            mSlomoPlayFragment.setTrimPreviewShow(true, false);
        } else {
            mTrimControlFragment.setTrimPreviewShow(true, false);
        }

        // The fragment's time display is updated only when playback is not running. The speed
        // modes get the slow-motion conversion and a pinch scroll; the trim fragment gets the
        // two-argument notice.
        if (!VEEngineBase.PLAY_STATE.PLAY.equals(mEngine.getState())) {
            if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                mExtendedSpeedControlFragment.notifyTimeChange(pos, mEngine.getTotalClipTime(), changePositionToTimeForSlomo(pos));
                mExtendedSpeedControlFragment.setTrimPlayPosToPinchScrollView(pos);
            } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                mSlomoPlayFragment.notifyTimeChange(pos, mEngine.getTotalClipTime(), changePositionToTimeForSlomo(pos));
                mSlomoPlayFragment.setTrimPlayPosToPinchScrollView(pos);
            } else {
                mTrimControlFragment.notifyTimeChange(pos, mEngine.getTotalClipTime());
            }
        }

        // Stored and sought in every play state, including while playing.
        mEditData.getTrimBarInfo().setTrimPlayPos(pos);
        mEngine.videoSeekIDROnly(changePositionToTime(pos));
    }

    /**
     * Handles touches on the slow-motion speed bar's range. The play head is stored and the engine
     * seeks to the touched position on every motion; the motion code only decides what is shown.
     * Motion 2 shows the time with isTouch false, while 1 and 3 show the play button and hide the
     * overlay with INVISIBLE rather than GONE.
     */
    @Override
    public void onSpeedSeekbarRangeTouched(int pos, int motion) {
        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
        mSlomoPlayFragment.setTrimPreviewShow(false, false);

        // The fragment's time notice is skipped while the engine is playing.
        if (!VEEngineBase.PLAY_STATE.PLAY.equals(mEngine.getState())) {
            mSlomoPlayFragment.notifyTimeChange(pos, mEngine.getTotalClipTime(), changePositionToTimeForSlomo(pos));
        }

        mEditData.getTrimBarInfo().setTrimPlayPos(pos);
        mEngine.videoSeekIDROnly(changePositionToTime(pos));

        switch (motion) {
            case 2: {
                int trimPlay = changePositionToTime(pos);
                onChangePlayButtonVisibility(View.INVISIBLE);
                mPreviewFragment.setTimeInfoVisibility(View.VISIBLE);
                mPreviewFragment.setTimeInfo(trimPlay, false);
                break;
            }

            case 1:
            case 3: {
                onChangePlayButtonVisibility(View.VISIBLE);
                mPreviewFragment.setTimeInfoVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    /**
     * Same flow as onSpeedSeekbarRangeTouched, aimed at the extended speed control fragment
     * instead of the slow-motion one.
     */
    @Override
    public void onExtendedSpeedSeekbarRangeTouched(int pos, int motion) {
        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
        mExtendedSpeedControlFragment.setTrimPreviewShow(false, false);

        if (!VEEngineBase.PLAY_STATE.PLAY.equals(mEngine.getState())) {
            mExtendedSpeedControlFragment.notifyTimeChange(pos, mEngine.getTotalClipTime(), changePositionToTimeForSlomo(pos));
        }

        mEditData.getTrimBarInfo().setTrimPlayPos(pos);
        mEngine.videoSeekIDROnly(changePositionToTime(pos));

        switch (motion) {
            case 2: {
                int trimPlay = changePositionToTime(pos);
                onChangePlayButtonVisibility(View.INVISIBLE);
                mPreviewFragment.setTimeInfoVisibility(View.VISIBLE);
                mPreviewFragment.setTimeInfo(trimPlay, false);
                break;
            }

            case 1:
            case 3: {
                onChangePlayButtonVisibility(View.VISIBLE);
                mPreviewFragment.setTimeInfoVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    /**
     * Handles the speed-section controller. While moving (motion 2) it only updates the time
     * overlay, without seeking and without clearing the clean-view message. On release it stores
     * the controller position as the play position of the extended or slow-motion speed bar, and
     * stores nothing in other modes.
     */
    @Override
    public void onTrimControllerChanged(int motion, int pos, boolean isTouched) {
        switch (motion) {
            case 2: {
                int trimPlay = changePositionToTime(pos);
                onChangePlayButtonVisibility(View.INVISIBLE);
                mPreviewFragment.setTimeInfoVisibility(View.VISIBLE);
                mPreviewFragment.setTimeInfo(trimPlay, isTouched);
                break;
            }

            case 1:
            case 3: {
                onChangePlayButtonVisibility(View.VISIBLE);
                mPreviewFragment.setTimeInfoVisibility(View.INVISIBLE);

                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    mEditData.getExtendedSpeedBarInfo().setPlayPos(pos);
                } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mEditData.getSlomoSpeedBarInfo().setPlayPos(pos);
                }
                break;
            }
        }
    }

    /**
     * Handles the two-section speed bar used with the trim control fragment. Motion 2 moves the
     * preview to the dragged edge and stores only that edge; motion 1 stores both sections with
     * their speeds, applies them with mEngine.setSpeedArea and seeks again. The edited flag, the
     * stop and the button refresh run for every motion.
     */
    @Override
    public void onSpeedSeekbarChanged(int speed1StartPos, int speed1EndPos, int speed1, int speed2StartPos, int speed2EndPos, int speed2, VESpeedSeekBar.Thumb thumb, int motion, float velocity) {
        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
        mTrimControlFragment.setTrimPreviewShow(false, false);
        VLog.d(TAG, "onSpeedSeekbarChanged start1:" + speed1StartPos);
        VLog.d(TAG, "onSpeedSeekbarChanged end1:" + speed1EndPos);
        VLog.d(TAG, "onSpeedSeekbarChanged start2:" + speed2StartPos);
        VLog.d(TAG, "onSpeedSeekbarChanged end2:" + speed2EndPos);
        VLog.d(TAG, "onSpeedSeekbarChanged thumb:" + thumb);
        VLog.d(TAG, "onSpeedSeekbarChanged motion:" + motion);

        // The clip counts as speed-edited when at least one section has positive length and a
        // speed other than 100: a section from 2000 to 5000 at 50 counts, while one at 100 or of
        // zero length does not.
        if ( ((speed1EndPos - speed1StartPos) > 0 && speed1 != 100) || ((speed2EndPos - speed2StartPos) > 0 && speed2 != 100) ) {
            mEditData.getTrimBarInfo().setIsClipSpeedEdited(true);
        } else {
            mEditData.getTrimBarInfo().setIsClipSpeedEdited(false);
        }

        // Playback is stopped before any edge moves, for every motion value.
        if (!VEEngineBase.PLAY_STATE.STOP.equals(mEngine.getState())) {
            mEngine.videoStop();
        }
        // Each thumb moves the play head onto its edge and stores only that edge; the speeds and
        // the other edges wait for release.
        if (motion == 2) {
            if (VESpeedSeekBar.Thumb.START1.equals(thumb)) {
                mTrimControlFragment.setTrimPlayPos(speed1StartPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(speed1StartPos);
                mEditData.getSpeedBarInfo().setSpeed1StartPos(speed1StartPos);

                // Drags with an absolute velocity above 20 use the IDR-only seek; slower drags use
                // the forced seek. The same threshold appears in every speed-bar handler.
                if (Math.abs(velocity) > 20)
                    mEngine.videoSeekIDROnly(changePositionToTime(speed1StartPos));
                else
                    mEngine.videoForceSeek(changePositionToTime(speed1StartPos));

            } else if (VESpeedSeekBar.Thumb.END1.equals(thumb)) {
                mTrimControlFragment.setTrimPlayPos(speed1EndPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(speed1EndPos);
                mEditData.getSpeedBarInfo().setSpeed1EndPos(speed1EndPos);

                if (Math.abs(velocity) > 20)
                    mEngine.videoSeekIDROnly(changePositionToTime(speed1EndPos));
                else
                    mEngine.videoForceSeek(changePositionToTime(speed1EndPos));
            } else if (VESpeedSeekBar.Thumb.START2.equals(thumb)) {
                mTrimControlFragment.setTrimPlayPos(speed2StartPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(speed2StartPos);
                mEditData.getSpeedBarInfo().setSpeed2StartPos(speed2StartPos);

                if (Math.abs(velocity) > 20)
                    mEngine.videoSeekIDROnly(changePositionToTime(speed2StartPos));
                else
                    mEngine.videoForceSeek(changePositionToTime(speed2StartPos));
            } else if (VESpeedSeekBar.Thumb.END2.equals(thumb)) {
                mTrimControlFragment.setTrimPlayPos(speed2EndPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(speed2EndPos);
                mEditData.getSpeedBarInfo().setSpeed2EndPos(speed2EndPos);

                if (Math.abs(velocity) > 20)
                    mEngine.videoSeekIDROnly(changePositionToTime(speed2EndPos));
                else
                    mEngine.videoForceSeek(changePositionToTime(speed2EndPos));
            }
            // The estimate passes the clip total time through changePositionToTime and is flagged
            // false during the drag.
            int totalTimeLength = changePositionToTime(mEditData.getClipInfo().getTotalTime());
            mFunctionFragment.updateTrimEstimate(totalTimeLength, false);

        } else if (motion == 1) {
            // On release all six values are written before setSpeedArea reads mEditData, then the
            // final estimate is sent and the engine seeks to the stored play position.
            if (mEngine != null) {
                mEditData.getSpeedBarInfo().setSpeed1StartPos(speed1StartPos);
                mEditData.getSpeedBarInfo().setSpeed1EndPos(speed1EndPos);
                mEditData.getSpeedBarInfo().setSpeed1(speed1);
                mEditData.getSpeedBarInfo().setSpeed2StartPos(speed2StartPos);
                mEditData.getSpeedBarInfo().setSpeed2EndPos(speed2EndPos);
                mEditData.getSpeedBarInfo().setSpeed2(speed2);

                mEngine.setSpeedArea(mEditData);
                int totalTimeLength = changePositionToTime(mEditData.getClipInfo().getTotalTime());
                mFunctionFragment.updateTrimEstimate(totalTimeLength, true);

                int trimPlayPos = mEditData.getTrimBarInfo().getTrimPlayPos();
                mEngine.videoForceSeek(changePositionToTime(trimPlayPos));
            }

        }

        // Button enablement is refreshed for every motion, after the edited flag has been updated.
        mFunctionFragment.refreshButtonEnabled();
    }

    /**
     * Five-section version for the slow-motion fragment, following the same drag and release
     * pattern as the two-section handler. While dragging, the seek is skipped when the moved edge
     * touches a neighbouring section, when its section has zero length, or when an end edge sits
     * at the clip total time; the time notice is sent either way.
     */
    @Override
    public void onSpeedSeekbarChanged(int speed1StartPos, int speed1EndPos, int speed1, int speed2StartPos, int speed2EndPos, int speed2, int speed3StartPos, int speed3EndPos, int speed3, int speed4StartPos, int speed4EndPos, int speed4, int speed5StartPos, int speed5EndPos, int speed5, VESlomoSeekBar.Thumb thumb, int motion, float velocity) {
        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
        mSlomoPlayFragment.setTrimPreviewShow(false, false);

        // Same edited rule as the two-section handler, applied to all five sections: any section
        // of positive length whose speed is not 100 marks the clip as speed-edited.
        if (((speed1EndPos - speed1StartPos) > 0 && speed1 != 100) || ((speed2EndPos - speed2StartPos) > 0 && speed2 != 100) ||
            ((speed3EndPos - speed3StartPos) > 0 && speed3 != 100) || ((speed4EndPos - speed4StartPos) > 0 && speed4 != 100) ||
            ((speed5EndPos - speed5StartPos) > 0 && speed5 != 100)) {
            mEditData.getTrimBarInfo().setIsClipSpeedEdited(true);
        } else {
            mEditData.getTrimBarInfo().setIsClipSpeedEdited(false);
        }

        if (!VEEngineBase.PLAY_STATE.STOP.equals(mEngine.getState())) {
            mEngine.videoStop();
        }

        if (motion == 2) {
            if (VESlomoSeekBar.Thumb.START1.equals(thumb)) {
                mSlomoPlayFragment.setTrimPlayPos(speed1StartPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(speed1StartPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed1StartPos(speed1StartPos);
                // START1 has no earlier section, so only a zero-length first section suppresses
                // the seek.
                if (speed1StartPos != speed1EndPos) {
                    if (Math.abs(velocity) > 20) {
                        mEngine.videoSeekIDROnly(changePositionToTime(speed1StartPos));
                    } else {
                        mEngine.videoForceSeek(changePositionToTime(speed1StartPos));
                    }
                }

                mSlomoPlayFragment.notifyTimeChange(changePositionToTime(speed1StartPos));
            } else if (VESlomoSeekBar.Thumb.END1.equals(thumb)) {
                mSlomoPlayFragment.setTrimPlayPos(speed1EndPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(speed1EndPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed1EndPos(speed1EndPos);

                // With section one ending at 4000 and section two starting at 4000 the edges touch
                // and no seek happens; the same applies when the end equals its own start or the
                // clip total time.
                if ((speed1EndPos != speed2StartPos) && (speed1EndPos != speed1StartPos) && (speed1EndPos != mEditData.getClipInfo().getTotalTime())) {
                    if (Math.abs(velocity) > 20) {
                        mEngine.videoSeekIDROnly(changePositionToTime(speed1EndPos));
                    } else {
                        mEngine.videoForceSeek(changePositionToTime(speed1EndPos));
                    }
                }
                mSlomoPlayFragment.notifyTimeChange(changePositionToTime(speed1EndPos));
            } else if (VESlomoSeekBar.Thumb.START2.equals(thumb)) {
                mSlomoPlayFragment.setTrimPlayPos(speed2StartPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(speed2StartPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed2StartPos(speed2StartPos);
                // START2 is skipped when it meets section one's end or its own end; each later
                // start applies the same pair of checks to its neighbours.
                if ((speed2StartPos != speed1EndPos) && (speed2StartPos != speed2EndPos)) {
                    if (Math.abs(velocity) > 20) {
                        mEngine.videoSeekIDROnly(changePositionToTime(speed2StartPos));
                    } else {
                        mEngine.videoForceSeek(changePositionToTime(speed2StartPos));
                    }
                }

                mSlomoPlayFragment.notifyTimeChange(changePositionToTime(speed2StartPos));
            } else if (VESlomoSeekBar.Thumb.END2.equals(thumb)) {
                mSlomoPlayFragment.setTrimPlayPos(speed2EndPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(speed2EndPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed2EndPos(speed2EndPos);

                if ((speed2EndPos != speed3StartPos) && (speed2EndPos != speed2StartPos) && (speed2EndPos != mEditData.getClipInfo().getTotalTime())) {
                    if (Math.abs(velocity) > 20) {
                        mEngine.videoSeekIDROnly(changePositionToTime(speed2EndPos));
                    } else {
                        mEngine.videoForceSeek(changePositionToTime(speed2EndPos));
                    }
                }
                mSlomoPlayFragment.notifyTimeChange(changePositionToTime(speed2EndPos));
            } else if (VESlomoSeekBar.Thumb.START3.equals(thumb)) {
                mSlomoPlayFragment.setTrimPlayPos(speed3StartPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(speed3StartPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed3StartPos(speed3StartPos);

                if ((speed2EndPos != speed3StartPos) && (speed3StartPos != speed3EndPos)) {
                    if (Math.abs(velocity) > 20) {
                        mEngine.videoSeekIDROnly(changePositionToTime(speed3StartPos));
                    } else {
                        mEngine.videoForceSeek(changePositionToTime(speed3StartPos));
                    }
                }
                mSlomoPlayFragment.notifyTimeChange(changePositionToTime(speed3StartPos));
            } else if (VESlomoSeekBar.Thumb.END3.equals(thumb)) {
                mSlomoPlayFragment.setTrimPlayPos(speed3EndPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(speed3EndPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed3EndPos(speed3EndPos);

                if ((speed3EndPos != speed4StartPos) && (speed3StartPos != speed3EndPos) && (speed3EndPos != mEditData.getClipInfo().getTotalTime())) {
                    if (Math.abs(velocity) > 20) {
                        mEngine.videoSeekIDROnly(changePositionToTime(speed3EndPos));
                    } else {
                        mEngine.videoForceSeek(changePositionToTime(speed3EndPos));
                    }
                }
                mSlomoPlayFragment.notifyTimeChange(changePositionToTime(speed3EndPos));
            } else if (VESlomoSeekBar.Thumb.START4.equals(thumb)) {
                mSlomoPlayFragment.setTrimPlayPos(speed4StartPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(speed4StartPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed4StartPos(speed4StartPos);
                if ((speed3EndPos != speed4StartPos) && (speed4StartPos != speed4EndPos)) {
                    if (Math.abs(velocity) > 20) {
                        mEngine.videoSeekIDROnly(changePositionToTime(speed4StartPos));
                    } else {
                        mEngine.videoForceSeek(changePositionToTime(speed4StartPos));
                    }
                }

                mSlomoPlayFragment.notifyTimeChange(changePositionToTime(speed4StartPos));
            } else if (VESlomoSeekBar.Thumb.END4.equals(thumb)) {
                mSlomoPlayFragment.setTrimPlayPos(speed4EndPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(speed4EndPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed4EndPos(speed4EndPos);

                if ((speed4EndPos != speed5StartPos) && (speed4EndPos != speed4StartPos) && (speed4EndPos != mEditData.getClipInfo().getTotalTime())) {
                    if (Math.abs(velocity) > 20) {
                        mEngine.videoSeekIDROnly(changePositionToTime(speed4EndPos));
                    } else {
                        mEngine.videoForceSeek(changePositionToTime(speed4EndPos));
                    }
                }

                mSlomoPlayFragment.notifyTimeChange(changePositionToTime(speed4EndPos));
            } else if (VESlomoSeekBar.Thumb.START5.equals(thumb)) {
                mSlomoPlayFragment.setTrimPlayPos(speed5StartPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(speed5StartPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed5StartPos(speed5StartPos);

                // START5 is compared with the end of section four and with its own end.
                if ((speed4EndPos != speed5StartPos) && (speed5EndPos != speed5StartPos)) {
                    if (Math.abs(velocity) > 20) {
                        mEngine.videoSeekIDROnly(changePositionToTime(speed5StartPos));
                    } else {
                        mEngine.videoForceSeek(changePositionToTime(speed5StartPos));
                    }
                }

                mSlomoPlayFragment.notifyTimeChange(changePositionToTime(speed5StartPos));
            } else if (VESlomoSeekBar.Thumb.END5.equals(thumb)) {
                mSlomoPlayFragment.setTrimPlayPos(speed5EndPos);
                mEditData.getTrimBarInfo().setTrimPlayPos(speed5EndPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed5EndPos(speed5EndPos);

                // END5 has no following section, so only a zero-length section or an end at the
                // clip total time skips the seek.
                if ((speed5EndPos != speed5StartPos) && (speed5EndPos != mEditData.getClipInfo().getTotalTime())) {
                    if (Math.abs(velocity) > 20) {
                        mEngine.videoSeekIDROnly(changePositionToTime(speed5EndPos));
                    } else {
                        mEngine.videoForceSeek(changePositionToTime(speed5EndPos));
                    }
                }

                mSlomoPlayFragment.notifyTimeChange(changePositionToTime(speed5EndPos));
            }

            // The drag estimate uses the converted clip total time, flagged false until release.
            int totalTimeLength = changePositionToTime(mEditData.getClipInfo().getTotalTime());
            mSlomoPlayFragment.updateTrimEstimate(totalTimeLength, false);
        } else if (motion == 1) {
            // On release all fifteen values are stored before mEngine.setSlomoSpeedArea reads
            // them, then the final estimate is sent and the engine seeks to the stored play
            // position.
            if (mEngine != null) {
                mEditData.getSlomoSpeedBarInfo().setSpeed1StartPos(speed1StartPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed1EndPos(speed1EndPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed1(speed1);
                mEditData.getSlomoSpeedBarInfo().setSpeed2StartPos(speed2StartPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed2EndPos(speed2EndPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed2(speed2);
                mEditData.getSlomoSpeedBarInfo().setSpeed3StartPos(speed3StartPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed3EndPos(speed3EndPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed3(speed3);
                mEditData.getSlomoSpeedBarInfo().setSpeed4StartPos(speed4StartPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed4EndPos(speed4EndPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed4(speed4);
                mEditData.getSlomoSpeedBarInfo().setSpeed5StartPos(speed5StartPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed5EndPos(speed5EndPos);
                mEditData.getSlomoSpeedBarInfo().setSpeed5(speed5);

                mEngine.setSlomoSpeedArea(mEditData);
                int totalTimeLength = changePositionToTime(mEditData.getClipInfo().getTotalTime());
                mSlomoPlayFragment.updateTrimEstimate(totalTimeLength, true);

                int trimPlayPos = mEditData.getTrimBarInfo().getTrimPlayPos();
                mEngine.videoForceSeek(changePositionToTime(trimPlayPos));
            }
        }

        mSlomoPlayFragment.refreshButtonEnabled();
    }

    /**
     * Variant for the extended speed bar, whose sections arrive as a SpeedInfo array of any
     * length; arrayIndex names the section whose START or END thumb moved. Dragging stores that
     * one edge into mEditData's list at the same index and seeks unless the edge touches a
     * neighbour or its section is empty; release copies every section and applies them with
     * setExtendedSpeedArea.
     */
    @Override
    public void onSpeedSeekbarChanged(ExtendedSpeedBarInfo.SpeedInfo[] speedArray, int arrayIndex, VEExtendedSpeedSeekBar.Thumb thumb, int motion, float velocity) {

        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
        mExtendedSpeedControlFragment.setTrimPreviewShow(false, false);
        // The edited flag is reset and then set if any section has a speed other than 100; unlike
        // the fixed-section handlers, section length is not considered, and an empty array leaves
        // it false.
        mEditData.getTrimBarInfo().setIsClipSpeedEdited(false);

        if(speedArray.length > 0) {
            for(int i=0; i<speedArray.length; i++) {
                if(speedArray[i].speed != 100) {
                    mEditData.getTrimBarInfo().setIsClipSpeedEdited(true);
                    break;
                }
            }
        }

        if (!VEEngineBase.PLAY_STATE.STOP.equals(mEngine.getState())) {
            mEngine.videoStop();
        }

        if (motion == 2) {
            if (VEExtendedSpeedSeekBar.Thumb.START.equals(thumb)) {
                mExtendedSpeedControlFragment.setTrimPlayPos(speedArray[arrayIndex].start);
                mEditData.getTrimBarInfo().setTrimPlayPos(speedArray[arrayIndex].start);
                // Only the dragged edge is written into the model during the drag; the list entry
                // at arrayIndex must already exist.
                mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(arrayIndex).start = speedArray[arrayIndex].start;

                // The first section has no earlier neighbour, so only a zero-length section
                // suppresses the seek; later sections also skip it when they touch the previous
                // section's end.
                if(arrayIndex == 0){
                    if(speedArray[arrayIndex].start != speedArray[arrayIndex].end){
                        if(Math.abs(velocity) > 20){
                            mEngine.videoSeekIDROnly(changePositionToTime(speedArray[arrayIndex].start));
                        }else{
                            mEngine.videoForceSeek(changePositionToTime(speedArray[arrayIndex].start));
                        }
                    }
                }else{
                    if((speedArray[arrayIndex-1].end != speedArray[arrayIndex].start) &&
                            (speedArray[arrayIndex].start != speedArray[arrayIndex].end)){
                        if (Math.abs(velocity) > 20) {
                            mEngine.videoSeekIDROnly(changePositionToTime(speedArray[arrayIndex].start));
                        }else{
                            mEngine.videoForceSeek(changePositionToTime(speedArray[arrayIndex].start));
                        }
                    }
                }

                mExtendedSpeedControlFragment.notifyTimeChange(changePositionToTime(speedArray[arrayIndex].start));
            } else if (VEExtendedSpeedSeekBar.Thumb.END.equals(thumb)) {
                mExtendedSpeedControlFragment.setTrimPlayPos(speedArray[arrayIndex].end);
                mEditData.getTrimBarInfo().setTrimPlayPos(speedArray[arrayIndex].end);
                mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(arrayIndex).end = speedArray[arrayIndex].end;

                // Sections before the last compare against the next section's start; the last one
                // has no successor and checks only its own length and the clip total time.
                if(arrayIndex < speedArray.length-1){
                    if((speedArray[arrayIndex+1].start != speedArray[arrayIndex].end) &&
                            (speedArray[arrayIndex].start != speedArray[arrayIndex].end)  &&
                            (speedArray[arrayIndex].end != mEditData.getClipInfo().getTotalTime())){
                        if (Math.abs(velocity) > 20) {
                            mEngine.videoSeekIDROnly(changePositionToTime(speedArray[arrayIndex].end));
                        }else{
                            mEngine.videoForceSeek(changePositionToTime(speedArray[arrayIndex].end));
                        }
                    }
                }else{
                    if((speedArray[arrayIndex].start != speedArray[arrayIndex].end)  &&
                            (speedArray[arrayIndex].end != mEditData.getClipInfo().getTotalTime())){
                        if (Math.abs(velocity) > 20) {
                            mEngine.videoSeekIDROnly(changePositionToTime(speedArray[arrayIndex].end));
                        }else{
                            mEngine.videoForceSeek(changePositionToTime(speedArray[arrayIndex].end));
                        }
                    }
                }

                mExtendedSpeedControlFragment.notifyTimeChange(changePositionToTime(speedArray[arrayIndex].end));
            }

            // The drag estimate is the converted clip total time, flagged false until release.
            int totalTimeLength = changePositionToTime(mEditData.getClipInfo().getTotalTime());
            mExtendedSpeedControlFragment.updateTrimEstimate(totalTimeLength, false);

        } else if (motion == 1) {
            if (mEngine != null) {

                // Copies start, end and speed index by index, so mEditData's list must hold at
                // least as many entries as speedArray or get(i) throws IndexOutOfBoundsException;
                // extra list entries are left unchanged.
                for(int i=0; i < speedArray.length; i++) {
                    mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start = speedArray[i].start;
                    mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end = speedArray[i].end;
                    mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed = speedArray[i].speed;
                }

                mEngine.setExtendedSpeedArea(mEditData);
                int totalTimeLength = changePositionToTime(mEditData.getClipInfo().getTotalTime());
                mExtendedSpeedControlFragment.updateTrimEstimate(totalTimeLength, true);

                int trimPlayPos = mEditData.getTrimBarInfo().getTrimPlayPos();
                mEngine.videoForceSeek(changePositionToTime(trimPlayPos));
            }
        }

        mExtendedSpeedControlFragment.refreshButtonEnabled();
    }

    /**
     * Pauses playback when the speed area is touched. Each reference is null-checked, so a call
     * before the engine or fragments exist does nothing.
     */
    @Override
    public void onSpeedAreaTouched() {
        if(mCleanViewTimerHandler!=null) {
            mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
        }

        if(mTrimControlFragment!=null) {
            mTrimControlFragment.setTrimPreviewShow(false, false);
        }
        if(mEngine!=null) {
            mEngine.videoPause();
        }

    }

    /**
     * Handles a tap on the preview. The checks are independent ifs, so several can run for one
     * tap: the function fragment's clean view toggles when it is visible outside create-movie
     * mode, the two speed modes hide their speed buttons and toggle, memories mode toggles, and
     * preview-only mode pauses a running playback and records a pause event.
     */
    @Override
    public void onPreviewAreaClicked(){
        VLog.d(TAG,"mEngine.getState() :" + mEngine.getState());

        if( (mFunctionFragment != null) && mFunctionFragment.isVisible() && (mEditData.getCurrentMode()!=VEConstants.MODE_FUNCTION_CREATEMOVIE)) {
            mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
            mFunctionFragment.toggleCleanView();
        }

        if(mExtendedSpeedControlFragment != null && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE){
            mExtendedSpeedControlFragment.hideSpeedControlButton();
            mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
            mExtendedSpeedControlFragment.toggleCleanView();
        }

        if(mSlomoPlayFragment != null && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY){
            mSlomoPlayFragment.hideSpeedControlButton();
            mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
            mSlomoPlayFragment.toggleCleanView();
        }

        if(mEditData.getCurrentMode() == VEConstants.MODE_MEMORIES_PLAY) {
           if(mMemoriesPlayFragment!=null) {
               mMemoriesPlayFragment.toggleCleanView();
           }
        }

        if(mEditData.getCurrentMode()==VEConstants.MODE_PREVIEW_ONLY){
            if(VEEngineBase.PLAY_STATE.PLAY.equals((mEngine.getState()))) {
                mEngine.videoPause();

                // Tracking failures are logged and swallowed so the pause itself is unaffected;
                // every MltUtil call in this class is wrapped the same way.
                try{
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Pause_By_User");
                }catch (Exception e){
                    VLog.e(TAG,"mlt log error");
                }

            }
        }
    }

    /**
     * Opens theme selection with the current edit data, clip manager and paths packed as extras,
     * stopping and releasing the engine before the launch. The result returns under
     * REQUEST_ID_THEME_SELECTION.
     */
    @Override
    public void onStyleIconClicked(int styleNo) {
        Intent intent = new Intent(this,VEThemeSelectionActivity.class);
        intent.putExtra("EditData", mEditData);
        intent.putExtra("clipManager", mEngine.getClipManager());
        intent.putExtra("EditPath", mVEContent.getEditPath());
        intent.putExtra("content_path", mVEContent.getContentPath());
        if(mEngine != null){
            mEngine.videoStop();
            mEngine.videoRelease();
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity in the task
        // instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, VEConstants.REQUEST_ID_THEME_SELECTION);
    }

    @Override
    public void onFragmentSwitch(int fragmentId) {
        fragmentSwitch(fragmentId);
    }

    /**
     * Offers highlight lengths based on the clip's original total time: above 61000 three choices,
     * above 31000 two, above 16000 one, otherwise none and nothing happens. For 45000 the 15 and
     * 30 second choices are offered through the time dialog. The method runs only when the time
     * dialog exists and is not already added.
     */
    @Override
    public void onHighLightClicked() {
        VLog.i(TAG);
        if (mHighlightTimeDialogFragment != null && !mHighlightTimeDialogFragment.isAdded()) {
            String[] highlightTimes = null;

            if(mEditData != null && mEditData.getClipInfo() != null) {
                int time = mEditData.getClipInfo().getOriginalTotalTime();

                if(time > 61000){
                    highlightTimes = new String[3];
                    highlightTimes[0] = getString(R.string.highlight_15_sec);
                    highlightTimes[1] = getString(R.string.highlight_30_sec);
                    highlightTimes[2] = getString(R.string.highlight_60_sec);
                }else if (time > 31000){
                    highlightTimes = new String[2];
                    highlightTimes[0] = getString(R.string.highlight_15_sec);
                    highlightTimes[1] = getString(R.string.highlight_30_sec);
                }else if (time > 16000){
                    highlightTimes = new String[1];
                    highlightTimes[0] = getString(R.string.highlight_15_sec);
                }

                if (highlightTimes != null){
                    // With a single choice there is nothing to pick: the note dialog appears until
                    // its preference has been checked, after which the 15-second highlight is made
                    // directly and a tracking event is sent.
                    if(highlightTimes.length == 1) {
                        SharedPreferences pref = getSharedPreferences("com.lge.videostudio_preferences", MODE_PRIVATE);
                        boolean isPopupShown = pref.getBoolean("highlight_note_popup_checked", false);

                        if(!isPopupShown) {
                            if(!mHighlightNoteDialogFragment.isAdded()) {
                                mHighlightNoteDialogFragment.show(getSupportFragmentManager(),
                                        "HighlightNoteDialogFragment", 0);
                            }
                        }else {
                            makeHighlight(3);
                            try{
                                MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Highlight_15sec");
                            }catch (Exception e){
                                VLog.e(TAG,"mlt log error");
                            }
                        }
                    }else if (highlightTimes.length > 1) {
                        // Two or three choices are handed to the time dialog, which is then shown.
                        mHighlightTimeDialogFragment.setTime(highlightTimes);
                        mHighlightTimeDialogFragment.show(getSupportFragmentManager(), "HighlightTimeDialogFragment");
                    }
                }
            }
        }
    }

    @Override
    public void onHighLightCanceled() {
        highLightCanceled();
    }

    /**
     * Opens soundtrack selection with a VEBGMData built from the current BGM info and the project
     * total time, after pausing and stopping playback. The result returns under
     * REQUEST_ID_BGMSELCTION.
     */
    @Override
    public void onBGMIconClicked() {
        mEngine.videoPause();
        mEngine.videoStop();
        Intent intent = new Intent(this, VEBGMSelectionActivity.class);
        VEBGMData ve = new VEBGMData(mEditData.getBgmInfo());
        intent.putExtra("project_time" , mEngine.getTotalTime());
        intent.putExtra("bgm_original_data", ve);
        intent.putExtra("content_path", mVEContent.getContentPath());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, VEConstants.REQUEST_ID_BGMSELCTION);
    }

    @Override
    public void onCancelClicked(int mode) {
        cancelClicked(mode);
    }

    @Override
    public void onStyleTitleSignatureUpdate(String title, String signature) {
        styleTitleSignatureUpdate(title, signature, false);
    }

    /**
     * Commits the trim selection for the default and slow-motion modes. After mEngine.videoTrim
     * the stored trim positions are rebased so the kept part runs from 0, the front and rear trim
     * amounts come from the engine, and for a single-clip project the two speed sections are
     * shifted by the same offset. Thumbnails then load asynchronously with one retry and a
     * fallback to the main set, while the preview goes to 0 at once.
     */
    @Override
    public void onTrimOKClicked() {

        mEngine.videoStop();
        mEditData.getTrimBarInfo().setIsClipTrimEdited(true);

        if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
            mExtendedSpeedControlFragment.setTrimPreviewShow(false, false);
        } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
            mSlomoPlayFragment.setTrimPreviewShow(false, false);
        } else {
            mTrimControlFragment.setTrimPreviewShow(false, false);
        }

        // Read before the engine trims, because mEditData is rewritten below with the rebased
        // values.
        int trimStart = mEditData.getTrimBarInfo().getTrimStartPos();
        int trimEnd = mEditData.getTrimBarInfo().getTrimEndPos();

        int firstSpeedStart = mEditData.getSpeedBarInfo().getSpeed1StartPos();
        int firstSpeedEnd = mEditData.getSpeedBarInfo().getSpeed1EndPos();
        int secondSpeedStart = mEditData.getSpeedBarInfo().getSpeed2StartPos();
        int secondSpeedEnd = mEditData.getSpeedBarInfo().getSpeed2EndPos();

        VLog.d(TAG, "trimStart:" + trimStart);
        VLog.d(TAG, "trimEnd:" + trimEnd);
        VLog.d(TAG, "firstSpeedStart:" + firstSpeedStart);
        VLog.d(TAG, "firstSpeedEnd:" + firstSpeedEnd);
        VLog.d(TAG, "secondSpeedStart:" + secondSpeedStart);
        VLog.d(TAG, "secondSpeedEnd:" + secondSpeedEnd);

        // The owning fragment drops its thumbnails and clears its trim bar to the new length; a
        // kept length of 1000 or less also disables the bar.
        if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
            mSlomoPlayFragment.removeAllThumbnail();
            mSlomoPlayFragment.setTrimBarClear((trimEnd - trimStart), false);
            if ((trimEnd - trimStart) <= 1000) {
                mSlomoPlayFragment.setTrimBarEnabled(false);
            }
        } else {
            mTrimControlFragment.removeAllThumbnail();
            mTrimControlFragment.setTrimBarClear((trimEnd - trimStart));
            if ((trimEnd - trimStart) <= 1000) {
                mTrimControlFragment.setTrimBarEnabled(false);
            }
        }

        // Trim mode is left before the engine trims using the positions still held in mEditData.
        setTrimMode(false);
        mEngine.videoTrim(mEditData);
        // New coordinates: with a selection from 2000 to 10000 the trim runs from 0 to 8000, the
        // play head sits at 0, and the total trim range becomes 8000.
        mEditData.getTrimBarInfo().setTrimStartPos(0);
        mEditData.getTrimBarInfo().setTrimEndPos(trimEnd - trimStart);
        mEditData.getTrimBarInfo().setTrimPlayPos(0);
        int[] trimedTime = mEngine.getTrimedTime();
        mEditData.getTrimBarInfo().setFrontTrim(trimedTime[0]);
        mEditData.getTrimBarInfo().setRearTrim(trimedTime[1]);
        mEditData.getTrimBarInfo().setTotalTrimRange((trimEnd - trimStart));

        // In overflow mode the clip total comes from the clip manager and the speed sections are
        // left alone; otherwise the clip total becomes the kept length.
        if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
            int totalTime = mEngine.getClipManager().getTotalClipTime();
            mEditData.getClipInfo().setTotalTime(totalTime);
        } else {
            // Speed sections are rebased only when the project holds one clip. The values come
            // from the two-section speed bar info in both modes.
            if (mEngine.getTotalClipCount() == 1) {
                int[] speeds = {firstSpeedStart, firstSpeedEnd, secondSpeedStart, secondSpeedEnd};

                VLog.d(TAG, "trimStart:" + trimStart);
                VLog.d(TAG, "trimEnd:" + trimEnd);

                for (int i = 0; i < speeds.length; i++) {
                    // -1 marks an unset speed position
                    if (speeds[i] == -1) {
                        // An unset edge of section one becomes 0 and of section two becomes
                        // trimEnd before shifting. Each value is then shifted by trimStart and
                        // clamped to 0 through the length: with trim 2000 to 10000, a section from
                        // 3000 to 5000 becomes 1000 to 3000, and an unset section two becomes 8000
                        // to 8000.
                        if (i < 2) {
                            speeds[i] = 0;
                        } else {
                            speeds[i] = trimEnd;
                        }
                    }
                    speeds[i] -= trimStart;
                    speeds[i] = Math.max(0, speeds[i]);
                    speeds[i] = Math.min(speeds[i], (trimEnd - trimStart));
                }

                mEditData.getSpeedBarInfo().setSpeed1StartPos(speeds[0]);
                mEditData.getSpeedBarInfo().setSpeed1EndPos(speeds[1]);
                mEditData.getSpeedBarInfo().setSpeed2StartPos(speeds[2]);
                mEditData.getSpeedBarInfo().setSpeed2EndPos(speeds[3]);

                // The owning fragment rebuilds its speed bar from the rebased data before the
                // engine receives the same sections.
                if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    mSlomoPlayFragment.setupSpeedSeekBar(mEditData);
                } else {
                    mTrimControlFragment.setupSpeedSeekBar(mEditData);
                }

                mEngine.setSpeedArea(mEditData);
            }

            // The kept length becomes the clip total, and the converted length is sent as a final
            // estimate to the slow-motion or function fragment.
            mEditData.getClipInfo().setTotalTime((trimEnd - trimStart));
            int totalTimeLength = changePositionToTime((trimEnd - trimStart));

            if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                mSlomoPlayFragment.updateTrimEstimate(totalTimeLength, true);
            } else {
                mFunctionFragment.updateTrimEstimate(totalTimeLength, true);
            }
        }

        if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
            mSlomoPlayFragment.refreshButtonEnabled();
        } else {
            mFunctionFragment.refreshButtonEnabled();
        }

        // The selected clip index is captured now so that, for image-made videos, a result for a
        // clip the user has since switched away from is dropped; other videos apply results
        // regardless.
        final int selectedClipPos = mEditData.getMakeVideoInfo().getSelectedIndex();
        mEngine.getTrimedThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {


            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                int currentClipPos = mEditData.getMakeVideoInfo().getSelectedIndex();
                boolean isMakeVideo = mEditData.getMakeVideoInfo().getIsMakeVideoFromImage();

                VLog.d(TAG, "selectedClipPos:" + selectedClipPos + ",currentClipPos:" + currentClipPos);

                if (!isMakeVideo || selectedClipPos == currentClipPos) {
                    if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                        mSlomoPlayFragment.setThumbnails(arr, mEngine.getTrimedTime());
                    } else {
                        mTrimControlFragment.setThumbnails(arr, mEngine.getTrimedTime());
                    }
                }
            }

            // On failure the load is retried once with the start moved 2000 earlier, and if that
            // also fails the main thumbnails are used; only this first failure is filtered by clip
            // selection.
            @Override
            public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                int currentClipPos = mEditData.getMakeVideoInfo().getSelectedIndex();
                boolean isMakeVideo = mEditData.getMakeVideoInfo().getIsMakeVideoFromImage();

                VLog.d(TAG, "selectedClipPos:" + selectedClipPos + ",currentClipPos:" + currentClipPos);

                if (!isMakeVideo || selectedClipPos == currentClipPos) {
                    VLog.d(TAG, "onThumbnailLoadFailed");
                    VLog.d(TAG, "onThumbnailLoadFailed. retry");

                    mEngine.cancelLoadThumbnail();
                    mEngine.loadTrimedThumbnails(mEditData.getTrimBarInfo().getTrimStartPos() - 2000,
                            mEditData.getTrimBarInfo().getTrimEndPos());
                    mEngine.getTrimedThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                        @Override
                        public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                            VLog.d(TAG, "retry success");

                            if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                                mSlomoPlayFragment.setThumbnails(arr, mEngine.getTrimedTime());
                            } else{
                                mTrimControlFragment.setThumbnails(arr, mEngine.getTrimedTime());
                            }

                            // In trim-only mode a successful retry also sends the preview back to
                            // 0.
                            if(mEditData.getCurrentMode()==VEConstants.MODE_TRIM_ONLY){
                                mEngine.videoForceSeek(0);
                            }
                        }

                        @Override
                        public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                            VLog.d(TAG, "retry failed. just use main thumbnail");

                            mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                                @Override
                                public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                                    if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                                        mSlomoPlayFragment.setThumbnails(arr, mEngine.getTrimedTime());
                                    } else {
                                        mTrimControlFragment.setThumbnails(arr, mEngine.getTrimedTime());
                                    }
                                }

                                @Override
                                public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                                    VLog.d(TAG, "onThumbnailLoadFailed");
                                }
                            });
                        }
                    });
                }
            }
        });

        // Runs right after the request is issued, before any thumbnail callback arrives.
        mEngine.videoForceSeek(0);
    }

    /**
     * Commits the trim in extended speed mode. It follows onTrimOKClicked, but rebases the
     * variable-length SpeedInfo list instead of fixed sections, hides the trim bubble, resets the
     * extended bar's play position to 0 and always reports to the extended fragment.
     */
    @Override
    public void onExtendedSpeedTrimOKClicked() {
        VLog.d(TAG, "onExtendedSpeedTrimOKClicked");

        mEngine.videoStop();
        mEditData.getTrimBarInfo().setIsClipTrimEdited(true);
        mExtendedSpeedControlFragment.setTrimPreviewShow(false, false);
        mExtendedSpeedControlFragment.hideTrimBubble();

        int trimStart = mEditData.getTrimBarInfo().getTrimStartPos();
        int trimEnd = mEditData.getTrimBarInfo().getTrimEndPos();

        int trimTotalLength = trimEnd - trimStart;
        mExtendedSpeedControlFragment.removeAllThumbnail();
        mExtendedSpeedControlFragment.setTrimBarClear(trimTotalLength, false);
        if ((trimTotalLength) <= 1000) {
            mExtendedSpeedControlFragment.setTrimBarEnabled(false);
        }

        setTrimMode(false);
        mEngine.videoTrim(mEditData);

        mEditData.getTrimBarInfo().setTrimStartPos(0);
        mEditData.getTrimBarInfo().setTrimEndPos(trimTotalLength);
        mEditData.getTrimBarInfo().setTrimPlayPos(0);
        mEditData.getExtendedSpeedBarInfo().setPlayPos(0);

        int[] trimedTime = mEngine.getTrimedTime();
        mEditData.getTrimBarInfo().setFrontTrim(trimedTime[0]);
        mEditData.getTrimBarInfo().setRearTrim(trimedTime[1]);
        mEditData.getTrimBarInfo().setTotalTrimRange((trimEnd - trimStart));

        mExtendedSpeedControlFragment.notifyTimeChange(0);

        // For a single-clip project every section is shifted by trimStart and clamped to -1
        // through the length; sections lying wholly before the trim or wholly at the new end are
        // removed. With trim 4000 to 12000, 1000 to 3000 becomes -1 to -1 and is removed, 3000 to
        // 6000 becomes -1 to 2000 and stays, and 13000 to 15000 becomes 8000 to 8000 and is
        // removed.
        if (mEngine.getTotalClipCount() == 1) {
            VLog.d(TAG, "trimStart:" + trimStart);
            VLog.d(TAG, "trimEnd:" + trimEnd);

            for(int i=0; i<mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size(); i++){
                mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start -= trimStart;
                mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start = Math.max(-1, mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start);
                mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start = Math.min(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start, trimTotalLength);

                mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end -= trimStart;
                mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end = Math.max(-1, mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end);
                mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end = Math.min(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end, trimTotalLength);

                if( (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start == -1 && mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end == -1) ||
                        (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start == trimTotalLength && mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end == trimTotalLength)) {
                    // The index steps back after a removal so the entry that slid into this slot
                    // is examined too.
                    mEditData.getExtendedSpeedBarInfo().getSpeedInfo().remove(i);
                    i--;
                }
            }

            // The fragment's speed bar, the engine's speed areas and the speed controller are
            // rebuilt from the rebased list, and focus after trim is turned off.
            mEditData.getClipInfo().setTotalTime(trimTotalLength);
            mExtendedSpeedControlFragment.setupSpeedSeekBar(mEditData);
            mEngine.setExtendedSpeedArea(mEditData);
            mExtendedSpeedControlFragment.setupSlomoContoller(mEditData);
            mExtendedSpeedControlFragment.setFocusAfterTrim(false);
        }

        // The final estimate uses the kept length regardless of clip count.
        int totalTimeLength = changePositionToTime(trimTotalLength);
        mExtendedSpeedControlFragment.updateTrimEstimate(totalTimeLength, true);

        mExtendedSpeedControlFragment.refreshButtonEnabled();

        // Same thumbnail flow as onTrimOKClicked, filtered by the captured clip index and retried
        // once before falling back to the main thumbnails, all applied to the extended fragment.
        final int selectedClipPos = mEditData.getMakeVideoInfo().getSelectedIndex();
        mEngine.getTrimedThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                int currentClipPos = mEditData.getMakeVideoInfo().getSelectedIndex();
                boolean isMakeVideo = mEditData.getMakeVideoInfo().getIsMakeVideoFromImage();

                VLog.d(TAG, "selectedClipPos:" + selectedClipPos + ",currentClipPos:" + currentClipPos);

                if (!isMakeVideo || selectedClipPos == currentClipPos) {
                    mExtendedSpeedControlFragment.setThumbnails(arr, mEngine.getTrimedTime());
                }
            }

            @Override
            public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                int currentClipPos = mEditData.getMakeVideoInfo().getSelectedIndex();
                boolean isMakeVideo = mEditData.getMakeVideoInfo().getIsMakeVideoFromImage();

                VLog.d(TAG, "selectedClipPos:" + selectedClipPos + ",currentClipPos:" + currentClipPos);

                if (!isMakeVideo || selectedClipPos == currentClipPos) {
                    VLog.d(TAG, "onThumbnailLoadFailed");
                    VLog.d(TAG, "onThumbnailLoadFailed. retry");

                    mEngine.cancelLoadThumbnail();
                    mEngine.loadTrimedThumbnails(mEditData.getTrimBarInfo().getTrimStartPos() - 2000,
                            mEditData.getTrimBarInfo().getTrimEndPos());
                    mEngine.getTrimedThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                        @Override
                        public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                            VLog.d(TAG, "retry success");

                            mExtendedSpeedControlFragment.setThumbnails(arr, mEngine.getTrimedTime());
                        }

                        @Override
                        public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                            VLog.d(TAG, "retry failed. just use main thumbnail");

                            mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                                @Override
                                public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                                    mExtendedSpeedControlFragment.setThumbnails(arr, mEngine.getTrimedTime());
                                }

                                @Override
                                public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                                    VLog.d(TAG, "onThumbnailLoadFailed");
                                }
                            });
                        }
                    });
                }
            }
        });

        mEngine.videoForceSeek(0);
    }

    /**
     * Commits the trim in slow-motion mode for the five-section speed bar. Sections are shifted by
     * trimStart and clamped to -1 through the length, sections that end up empty are marked -1,
     * and the rest are compacted toward section one with their speeds moved alongside, before the
     * fragment, engine and controller are rebuilt.
     */
    @Override
    public void onSlomoTrimOKClicked() {

        mEngine.videoStop();
        mEditData.getTrimBarInfo().setIsClipTrimEdited(true);
        mSlomoPlayFragment.setTrimPreviewShow(false, false);
        mSlomoPlayFragment.hideTrimBubble();

        int trimStart = mEditData.getTrimBarInfo().getTrimStartPos();
        int trimEnd = mEditData.getTrimBarInfo().getTrimEndPos();
        int trimTotalLength = trimEnd - trimStart;

        // All five sections and speeds are captured before videoTrim; the compaction below works
        // on these locals and writes mEditData only at the end.
        int firstSpeedStart = mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos();
        int firstSpeedEnd = mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos();
        int firstSpeed = mEditData.getSlomoSpeedBarInfo().getSpeed1();

        int secondSpeedStart = mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos();
        int secondSpeedEnd = mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos();
        int secondSpeed = mEditData.getSlomoSpeedBarInfo().getSpeed2();

        int thirdSpeedStart = mEditData.getSlomoSpeedBarInfo().getSpeed3StartPos();
        int thirdSpeedEnd = mEditData.getSlomoSpeedBarInfo().getSpeed3EndPos();
        int thirdSpeed = mEditData.getSlomoSpeedBarInfo().getSpeed3();

        int fourthSpeedStart = mEditData.getSlomoSpeedBarInfo().getSpeed4StartPos();
        int fourthSpeedEnd = mEditData.getSlomoSpeedBarInfo().getSpeed4EndPos();
        int fourthSpeed = mEditData.getSlomoSpeedBarInfo().getSpeed4();

        int fifthSpeedStart = mEditData.getSlomoSpeedBarInfo().getSpeed5StartPos();
        int fifthSpeedEnd = mEditData.getSlomoSpeedBarInfo().getSpeed5EndPos();
        int fifthSpeed = mEditData.getSlomoSpeedBarInfo().getSpeed5();

        mSlomoPlayFragment.removeAllThumbnail();
        mSlomoPlayFragment.setTrimBarClear(trimTotalLength, false);
        if ((trimTotalLength) <= 1000) {
            mSlomoPlayFragment.setTrimBarEnabled(false);
        }

        setTrimMode(false);
        mEngine.videoTrim(mEditData);

        mEditData.getTrimBarInfo().setTrimStartPos(0);
        mEditData.getTrimBarInfo().setTrimEndPos(trimTotalLength);
        mEditData.getTrimBarInfo().setTrimPlayPos(0);
        mEditData.getSlomoSpeedBarInfo().setPlayPos(0);

        int[] trimedTime = mEngine.getTrimedTime();
        mEditData.getTrimBarInfo().setFrontTrim(trimedTime[0]);
        mEditData.getTrimBarInfo().setRearTrim(trimedTime[1]);
        mEditData.getTrimBarInfo().setTotalTrimRange((trimEnd - trimStart));

        mSlomoPlayFragment.notifyTimeChange(0);

        if (mEngine.getTotalClipCount() == 1) {
            int[] speeds = {firstSpeedStart, firstSpeedEnd, secondSpeedStart, secondSpeedEnd, thirdSpeedStart, thirdSpeedEnd, fourthSpeedStart, fourthSpeedEnd, fifthSpeedStart, fifthSpeedEnd};

            VLog.d(TAG, "trimStart:" + trimStart);
            VLog.d(TAG, "trimEnd:" + trimEnd);

            // Each edge is shifted and clamped to -1 through the length. A pair clamped to -1 and
            // -1 lies wholly before the trim, and a pair where both edges equal the length lies
            // wholly after it; the odd-index check resets that second kind to -1 and -1 as well.
            for (int i = 0; i < speeds.length; i++) {
                speeds[i] -= trimStart;
                speeds[i] = Math.max(-1, speeds[i]);
                speeds[i] = Math.min(speeds[i], trimTotalLength);

                if(i%2 == 1) {
                    if((speeds[i] == trimTotalLength) && (speeds[i-1] == trimTotalLength)) {
                        speeds[i] = -1;
                        speeds[i-1] = -1;
                    }
                }
            }

            // move the remaining sections forward over the emptied ones
            for(int i=0; i<speeds.length; i+=2) {
                // For each empty slot the following section is pulled in, then, if still empty,
                // the sections two, three and four places further on, each move carrying its speed
                // and leaving -1 behind. With sections one and two emptied and section three at
                // 1000 to 3000 with speed 25, slot one first receives empty section two, then
                // section three, ending as 1000 to 3000 at speed 25.
                if(i<8 && speeds[i] == -1 && speeds[i+1] == -1) {
                    speeds[i]=speeds[i+2];
                    speeds[i+1]=speeds[i+3];
                    speeds[i+2]=-1;
                    speeds[i+3]=-1;

                    switch(i) {
                        case 0:
                            firstSpeed = secondSpeed;
                            secondSpeed = -1;
                            break;
                        case  2:
                            secondSpeed = thirdSpeed;
                            thirdSpeed = -1;
                            break;
                        case 4:
                            thirdSpeed = fourthSpeed;
                            fourthSpeed = -1;
                            break;
                        case 6:
                            fourthSpeed = fifthSpeed;
                            fifthSpeed = -1;
                            break;
                    }
                }

                if(i<6 && speeds[i] == -1 && speeds[i+1] == -1) {
                    speeds[i]=speeds[i+4];
                    speeds[i+1]=speeds[i+5];
                    speeds[i+4]=-1;
                    speeds[i+5]=-1;

                    switch(i) {
                        case 0:
                            firstSpeed = thirdSpeed;
                            thirdSpeed = -1;
                            break;
                        case  2:
                            secondSpeed = fourthSpeed;
                            fourthSpeed = -1;
                            break;
                        case 4:
                            thirdSpeed = fifthSpeed;
                            fifthSpeed = -1;
                            break;
                    }
                }

                if(i<4 && speeds[i] == -1 && speeds[i+1] == -1) {
                    speeds[i]=speeds[i+6];
                    speeds[i+1]=speeds[i+7];
                    speeds[i+6]=-1;
                    speeds[i+7]=-1;

                    switch(i) {
                        case 0:
                            firstSpeed = fourthSpeed;
                            fourthSpeed = -1;
                            break;
                        case  2:
                            secondSpeed = fifthSpeed;
                            fifthSpeed = -1;
                            break;
                    }
                }

                if(i<2 && speeds[i] == -1 && speeds[i+1] == -1) {
                    speeds[i]=speeds[i+8];
                    speeds[i+1]=speeds[i+9];
                    speeds[i+8]=-1;
                    speeds[i+9]=-1;

                    firstSpeed = fifthSpeed;
                    fifthSpeed = -1;
                }
            }

            // A surviving first section that began before the trim still has start -1 and is moved
            // to 0.
            if(speeds[1]!=-1) {
                speeds[0] = Math.max(speeds[0], 0);
            }

            // Any section with a start but no end is extended to the new length.
            for(int i=0; i<speeds.length; i+=2) {
                if(speeds[i]!=-1 && speeds[i+1]==-1) {
                    speeds[i+1] = trimTotalLength;
                }
            }

            mEditData.getSlomoSpeedBarInfo().setSpeed1StartPos(speeds[0]);
            mEditData.getSlomoSpeedBarInfo().setSpeed1EndPos(speeds[1]);
            mEditData.getSlomoSpeedBarInfo().setSpeed1(firstSpeed);
            mEditData.getSlomoSpeedBarInfo().setSpeed2StartPos(speeds[2]);
            mEditData.getSlomoSpeedBarInfo().setSpeed2EndPos(speeds[3]);
            mEditData.getSlomoSpeedBarInfo().setSpeed2(secondSpeed);
            mEditData.getSlomoSpeedBarInfo().setSpeed3StartPos(speeds[4]);
            mEditData.getSlomoSpeedBarInfo().setSpeed3EndPos(speeds[5]);
            mEditData.getSlomoSpeedBarInfo().setSpeed3(thirdSpeed);
            mEditData.getSlomoSpeedBarInfo().setSpeed4StartPos(speeds[6]);
            mEditData.getSlomoSpeedBarInfo().setSpeed4EndPos(speeds[7]);
            mEditData.getSlomoSpeedBarInfo().setSpeed4(fourthSpeed);
            mEditData.getSlomoSpeedBarInfo().setSpeed5StartPos(speeds[8]);
            mEditData.getSlomoSpeedBarInfo().setSpeed5EndPos(speeds[9]);
            mEditData.getSlomoSpeedBarInfo().setSpeed5(fifthSpeed);
            mEditData.getClipInfo().setTotalTime(trimTotalLength);

            mSlomoPlayFragment.setupSpeedSeekBar(mEditData);
            mEngine.setSlomoSpeedArea(mEditData);
            mSlomoPlayFragment.setupSlomoContoller(mEditData);
            // Focus after trim is requested only when section one exists and section two is empty.
            mSlomoPlayFragment.setFocusAfterTrim((mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos()>=0) && (mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos()==-1) && (mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos()==-1));
        }

        int totalTimeLength = changePositionToTime(trimTotalLength);
        mSlomoPlayFragment.updateTrimEstimate(totalTimeLength, true);

        mSlomoPlayFragment.refreshButtonEnabled();

        // Same thumbnail flow as the other trim commits, filtered by the captured clip index,
        // retried once and falling back to the main thumbnails for the slow-motion fragment.
        final int selectedClipPos = mEditData.getMakeVideoInfo().getSelectedIndex();
        mEngine.getTrimedThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                int currentClipPos = mEditData.getMakeVideoInfo().getSelectedIndex();
                boolean isMakeVideo = mEditData.getMakeVideoInfo().getIsMakeVideoFromImage();

                VLog.d(TAG, "selectedClipPos:" + selectedClipPos + ",currentClipPos:" + currentClipPos);

                if (!isMakeVideo || selectedClipPos == currentClipPos) {
                    mSlomoPlayFragment.setThumbnails(arr, mEngine.getTrimedTime());
                }
            }

            @Override
            public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                int currentClipPos = mEditData.getMakeVideoInfo().getSelectedIndex();
                boolean isMakeVideo = mEditData.getMakeVideoInfo().getIsMakeVideoFromImage();

                VLog.d(TAG, "selectedClipPos:" + selectedClipPos + ",currentClipPos:" + currentClipPos);

                if (!isMakeVideo || selectedClipPos == currentClipPos) {
                    VLog.d(TAG, "onThumbnailLoadFailed");
                    VLog.d(TAG, "onThumbnailLoadFailed. retry");

                    mEngine.cancelLoadThumbnail();
                    mEngine.loadTrimedThumbnails(mEditData.getTrimBarInfo().getTrimStartPos() - 2000,
                            mEditData.getTrimBarInfo().getTrimEndPos());
                    mEngine.getTrimedThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                        @Override
                        public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                            VLog.d(TAG, "retry success");

                            mSlomoPlayFragment.setThumbnails(arr, mEngine.getTrimedTime());
                        }

                        @Override
                        public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                            VLog.d(TAG, "retry failed. just use main thumbnail");

                            mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                                @Override
                                public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
                                    mSlomoPlayFragment.setThumbnails(arr, mEngine.getTrimedTime());
                                }

                                @Override
                                public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
                                    VLog.d(TAG, "onThumbnailLoadFailed");
                                }
                            });
                        }
                    });
                }
            }
        });

        mEngine.videoForceSeek(0);
    }

    @Override
    public void onTrimThumbnailBarReadyToDraw() {
        trimThumbnailBarReadyToDraw();
    }

    /**
     * Toggles playback from the preview's play button. It plays only when the engine is paused or
     * stopped and the button shows play, pauses only when the engine runs and the button does not,
     * and ignores the two mismatched combinations. In overflow create-movie mode clicks are
     * ignored while the trim animation runs or the engine is seeking.
     */
    @Override
    public void onPlayPauseButtonClicked() {
        if(mEditData!=null && mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW && mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE
                && mTrimControlFragment != null) {
            if (mTrimControlFragment.isAnimationShowing()) {
                VLog.d(TAG, "Animation working ignore play, pause");
                return;
            }
            if(mEngine!=null){
                if(mEngine.isSeeking()){
                    VLog.d(TAG, "Seek is working, ignore play or pause");
                    return;
                }
            }
        }

        mCleanViewTimerHandler.removeMessages(MSG_FOR_AUTO_CLEAN_VIEW);
        boolean bIsPaused = false;
        boolean isClickedPlayButton = true;

        // Both PAUSE and STOP count as paused; without a preview fragment the button is treated as
        // showing play.
        if (VEEngineBase.PLAY_STATE.PAUSE.equals(mEngine.getState()) || VEEngineBase.PLAY_STATE.STOP.equals(mEngine.getState())) {
            bIsPaused = true;
        }

        if (mPreviewFragment != null) {
            isClickedPlayButton = mPreviewFragment.getPlayButtonStatePlay();
        }

        VLog.d(TAG, "isPaused : " + bIsPaused +", isClickedPlayButton:" + isClickedPlayButton );

        if (bIsPaused && isClickedPlayButton) {
            if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                if (mExtendedSpeedControlFragment != null) {
                    // When the play head has reached or passed the trim end, playback restarts
                    // from the trim start: the playing state is flagged for the seek, the engine
                    // jumps to the start and the fragment's play head follows. Otherwise playback
                    // resumes, and the speed control button is hidden only if the resume succeeds.
                    if (mEditData.getTrimBarInfo().getTrimPlayPos() >= mEditData.getTrimBarInfo().getTrimEndPos()) {
                        mEngine.setPlayingStateWhenSeek(true);
                        mEngine.videoForceSeek(changePositionToTime(mEditData.getTrimBarInfo().getTrimStartPos()));
                        mExtendedSpeedControlFragment.setTrimPlayPos(mEditData.getTrimBarInfo().getTrimStartPos());
                    } else {
                        if(mEngine.videoResume()){
                            mExtendedSpeedControlFragment.hideSpeedControlButton();
                        }
                    }

                    // The preview bubble follows whether the trim bubble is currently shown.
                    if (mExtendedSpeedControlFragment.getIsTrimBubbleShow()) {
                        mExtendedSpeedControlFragment.setTrimPreviewShow(true, false);
                    } else {
                        mExtendedSpeedControlFragment.setTrimPreviewShow(false, false);
                    }

                    try{
                        MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Play_By_User");
                    }catch (Exception e){
                        VLog.e(TAG,"mlt log error");
                    }
                } else {
                    // Without the mode's fragment, playback resumes with no trim-end check and no
                    // tracking event.
                    mEngine.videoResume();
                }
            } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                if (mSlomoPlayFragment != null) {
                    if (mEditData.getTrimBarInfo().getTrimPlayPos() >= mEditData.getTrimBarInfo().getTrimEndPos()) {
                        mEngine.setPlayingStateWhenSeek(true);
                        mEngine.videoForceSeek(changePositionToTime(mEditData.getTrimBarInfo().getTrimStartPos()));
                        mSlomoPlayFragment.setTrimPlayPos(mEditData.getTrimBarInfo().getTrimStartPos());
                    } else {
                        // Slow-motion playback resumes only after the fragment's thumbnails finish
                        // loading; before that the click leaves playback paused.
                        if (mSlomoPlayFragment.getIsThumbnailLoadingDone()) {
                            if (mEngine.videoResume()) {
                                mSlomoPlayFragment.hideSpeedControlButton();
                            }
                        }
                    }

                    if (mSlomoPlayFragment.getIsTrimBubbleShow()) {
                        mSlomoPlayFragment.setTrimPreviewShow(true, false);
                    } else {
                        mSlomoPlayFragment.setTrimPreviewShow(false, false);
                    }

                    try{
                        MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Play_By_User");
                    }catch (Exception e){
                        VLog.e(TAG,"mlt log error");
                    }
                } else {
                    mEngine.videoResume();
                }
            } else {
                // In the remaining modes the trim control fragment shows the preview bubble on
                // restart or on a successful resume, and its focus is reset to 0 afterwards.
                if (mTrimControlFragment != null) {
                    if (mEditData.getTrimBarInfo().getTrimPlayPos() >= mEditData.getTrimBarInfo().getTrimEndPos()) {
                        mEngine.setPlayingStateWhenSeek(true);
                        mEngine.videoForceSeek(changePositionToTime(mEditData.getTrimBarInfo().getTrimStartPos()));
                        mTrimControlFragment.setTrimPlayPos(mEditData.getTrimBarInfo().getTrimStartPos());
                        mTrimControlFragment.setTrimPreviewShow(true,false);
                    } else {
                        if(mEngine.videoResume()){
                            mTrimControlFragment.setTrimPreviewShow(true,false);
                            mTrimControlFragment.hideSpeedControlButton();
                        }
                    }

                    mTrimControlFragment.setFocus(0);

                    try{
                        MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Play_By_User");
                    }catch (Exception e){
                        VLog.e(TAG,"mlt log error");
                    }
                } else {
                    mEngine.videoResume();
                }
            }
        } else if (!bIsPaused && !isClickedPlayButton) {
            mEngine.videoPause();
            try{
                MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Pause_By_User");
            }catch (Exception e){
                VLog.e(TAG,"mlt log error");
            }
        }
    }

    /**
     * Starts the center trim after a storage check. The estimated output covers the clip total
     * minus the selection at the first clip's bitrate, and work proceeds only when free megabytes
     * exceed that estimate plus 100; otherwise a storage-full dialog titled with the internal
     * storage label is shown.
     */
    @Override
    public void onTrimCenterButtonClicked() {

        mEngine.videoStop();

        int projectTimeMs = mEditData.getClipInfo().getTotalTime();
        int trimStartPos = mEditData.getTrimBarInfo().getTrimStartPos();
        int trimEndPos = mEditData.getTrimBarInfo().getTrimEndPos();
        int bitrate = mEditData.getClipInfo().getFirstClipBitrate();

        // With a total of 60000 and a selection from 20000 to 40000, the estimate is taken for
        // 40000.
        int estimateBytes = VEUtils.getEstimateSizeMByte(projectTimeMs-(trimEndPos-trimStartPos), bitrate);

        // Free space on the storage holding the app's files directory, in bytes, converted to
        // whole megabytes: 524288000 bytes gives 500.
        long leftBytes = VEUtils.getFreeSizeInStorage(this, getFilesDir().getAbsolutePath());
        int freeMB = (int) (leftBytes / 1024 / 1024);

        VLog.d(TAG, "estMB:" + estimateBytes + ",free:" + freeMB);

        if (freeMB > (estimateBytes + 100)) {
            // The stop reason is reset before the engine is asked to start.
            mEncodingStopReason = 0;
            // The progress dialog opens only when centerTrim returns true and the dialog is not
            // already visible; otherwise the trim bubble of the extended fragment, or failing that
            // the slow-motion one, is hidden.
            if (mEngine.centerTrim(mEditData) && !mCenterTrimEncodingProgressFragment.isVisible()) {
                mCenterTrimEncodingProgressFragment.show(getSupportFragmentManager(), "EncodingProgressFragment");
            } else {
                if(mExtendedSpeedControlFragment!=null){
                    mExtendedSpeedControlFragment.hideTrimBubble();
                }else if(mSlomoPlayFragment!=null){
                    mSlomoPlayFragment.hideTrimBubble();
                }
            }
        } else {
            String title = getResources().getString(R.string.vs_storage_internal);

            VEStorageFullDialogFragment storageFullDialog = new VEStorageFullDialogFragment(this, 0, title, null, 0);
            storageFullDialog.show(getSupportFragmentManager(), "StorageFullDialogFragment");
        }
    }

    /**
     * Stores each attaching fragment in the field for its type, which is where every handler above
     * gets its references; a fragment of any other type is ignored. The preview fragment is given
     * the engine's view right away when the engine already exists.
     */
    @Override
    public void onFragmentAttached(VEBaseFragment fragment) {
        if (fragment instanceof VEPreviewFragment) {
            VLog.d(TAG, "VEPreviewFragment attached");
            mPreviewFragment = (VEPreviewFragment) fragment;
            if (mEngine != null) {
                VLog.d(TAG, "setPreview onFragmentAttached");
                mPreviewFragment.setPreview(mEngine.getEngineView());
            }
        } else if (fragment instanceof VEFunctionControlFragment) {
            VLog.d(TAG, "VEFunctionControlFragment attached");
            mFunctionFragment = (VEFunctionControlFragment) fragment;
        } else if (fragment instanceof VETrimControlFragment) {
            VLog.d(TAG, "VETrimControlFragment attached");
            mTrimControlFragment = (VETrimControlFragment) fragment;
        } else if (fragment instanceof VEPreviewOnlyFragment) {
            VLog.d(TAG, "VEPreviewOnlyFragment attached");
            mPreviewOnlyFragment = (VEPreviewOnlyFragment) fragment;
        } else if (fragment instanceof VEHighLightControlFragment) {
            VLog.d(TAG, "VEHighLightControlFragment attached");
            mHighLightControlFragment = (VEHighLightControlFragment) fragment;
        } else if (fragment instanceof VECreateMovieGridFragment) {
            VLog.d(TAG, "VECreateMovideFramgnet attached");
            mCreateMovieFragment = (VECreateMovieGridFragment) fragment;
        } else if (fragment instanceof VECineEffectFragment) {
            VLog.d(TAG, "VECineEffectFragment attached");
            mCineEffectFragment = (VECineEffectFragment) fragment;
        } else if (fragment instanceof VESlomoPlayFragment) {
            VLog.d(TAG, "VESlomoPlayFragment attached");
            mSlomoPlayFragment = (VESlomoPlayFragment) fragment;
        } else if (fragment instanceof VEExtendedSpeedControlFragment) {
            VLog.d(TAG, "VEExtendedSpeedControlFragment attached");
            mExtendedSpeedControlFragment = (VEExtendedSpeedControlFragment) fragment;
        } else if (fragment instanceof VEMemoriesPlayFragment) {
            VLog.d(TAG, "VEMemoriesPlayFragment attached");
            mMemoriesPlayFragment = (VEMemoriesPlayFragment) fragment;
        } else if (fragment instanceof VESoundtrackFragment) {
            VLog.d(TAG, "VESoundtrackFragment attached");
            mSoundtrackFragment = (VESoundtrackFragment) fragment;
        } else if (fragment instanceof VETextEffectFragment) {
            VLog.d(TAG, "VETextEffectFragment attached");
            mTextEffectFragment = (VETextEffectFragment) fragment;
        } else if (fragment instanceof VEPlayControlFragment) {
            VLog.d(TAG, "VEPlayControlFragment attached");
            mPlayControlFragment = (VEPlayControlFragment) fragment;
        } else if (fragment instanceof VEFilterFragment) {
            VLog.d(TAG, "VEFilterFragment attached");
            mFilterFragment = (VEFilterFragment) fragment;
        }
    }

    /**
     * Clearing mIsTrimming makes onTrimSeekbarRangeChanged return immediately until it is set true
     * again.
     */
    @Override
    public void onTrimButtonClicked() {
        mIsTrimming = false;
    }

    /**
     * Shows the volume popup, telling it whether every clip has audio and whether a BGM type other
     * than 0 is set, along with the current recorded and BGM volumes.
     */
    @Override
    public void onSoundtrackButtonClicked() {
        mSoundtrackFragment.setBGMVolumePopupVisibility(mEngine.hasAllClipAudio(),(mEditData.getBgmInfo().getBgmType() != 0), mEditData.getBgmInfo().getRecordedVolume(), mEditData.getBgmInfo().getBgmVolume());
    }

    /**
     * Applies volume changes live while the popup is adjusted, without storing them in mEditData;
     * onBGMVolumeApply is what stores them.
     */
    @Override
    public void onBGMVolumeChanged(int recordVolume, int bgmVolume) {
        VLog.d(TAG, "[recordedVolume]: " + recordVolume + "[bgmVolume]: " + bgmVolume );
        if (mEngine != null) {
            mEngine.setBGMVolumeWhilePlay(recordVolume, bgmVolume);
        }
    }

    /**
     * Stores the chosen volumes, pauses a running playback, applies the volumes to the engine and
     * restarts the preview from 0 with a project update; the chosen values are then sent as
     * tracking events.
     */
    @Override
    public void onBGMVolumeApply(int recordVolume, int bgmVolume) {
        VLog.d(TAG, "[recordedVolume]: " + recordVolume + "[bgmVolume]: " + bgmVolume );

        mEditData.getBgmInfo().setRecordedVolume(recordVolume);
        mEditData.getBgmInfo().setBgmVolume(bgmVolume);

        if (mEngine != null) {
            if (VEEngineBase.PLAY_STATE.PLAY.equals(mEngine.getState())) {
                mEngine.videoPause();

                try{
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Pause_By_User");
                }catch (Exception e){
                    VLog.e(TAG,"mlt log error");
                }
            }
            mEngine.setBGMVolume(recordVolume, bgmVolume);
            mEngine.setPreviewTime(0);
            mEditData.getTrimBarInfo().setTrimPlayPos(0);
            mEngine.videoForceSeek(0);
            mEngine.projectUpdate();
        }

        try{
            MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Volume_BGM", bgmVolume);
            MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Volume_Video", recordVolume);
        }catch (Exception e){
            VLog.e(TAG,"mlt log error");
        }
    }

    /**
     * Only forwards to the superclass, which receives the results of the activities started in
     * this class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens a text input dialog for the title, seeded with the current title, the main typeface,
     * the downloaded-text-effect flag for type 1 and the maximum overlay width. The standard X
     * comes from the text effect fragment when it is attached, and playback is paused while the
     * dialog shows.
     */
    @Override
    public void onTitleButtonClicked() {
        VETextInputDialogFragment tf = new VETextInputDialogFragment("TITLE");

        tf.setInitText(mEditData.getStyleInfo().getTitle());
        tf.setTypeface(getMainTypeface());
        tf.setIsDownloadTE(mEditData.getTextEffectInfo().getTextEffectType() == 1);
        tf.setOverlayWidth(mEditData.getTextEffectInfo().getMaxTextEffectLength());

        if(mTextEffectFragment != null) {
            tf.setStandardX(mTextEffectFragment.getStandardXByCurrentRatio());
        }

        mEngine.videoPause();
        tf.setHintText(getResources().getString(R.string.vs_title));
        tf.show(getSupportFragmentManager(), "", false);
    }

    /**
     * Same dialog for the signature, with the current signature as initial text and the author
     * hint.
     */
    @Override
    public void onSignatureButtonClicked() {
        VETextInputDialogFragment tf = new VETextInputDialogFragment("SIGNATURE");

        tf.setInitText(mEditData.getStyleInfo().getSignature());
        tf.setTypeface(getMainTypeface());
        tf.setIsDownloadTE(mEditData.getTextEffectInfo().getTextEffectType() == 1);
        tf.setOverlayWidth(mEditData.getTextEffectInfo().getMaxTextEffectLength());

        if(mTextEffectFragment != null) {
            tf.setStandardX(mTextEffectFragment.getStandardXByCurrentRatio());
        }

        mEngine.videoPause();
        tf.setHintText(getResources().getString(R.string.vs_author));
        tf.show(getSupportFragmentManager(), "", false);
    }

    /**
     * When nexAssetStoreAppUtils.isInstalledKineMaster reports the app as installed, it launches
     * through onKinemasterLaunchSelected, first showing a note dialog if the clip was edited and
     * the note preference is not yet checked. Otherwise a download dialog opens whose message
     * depends on whether the clip was edited.
     */
    @Override
    public void onKinemasterClicked() {

        boolean isKinemasterInstalled = nexAssetStoreAppUtils.isInstalledKineMaster(this);
        VLog.d(TAG, "isKinemasterInstalled:" + isKinemasterInstalled);

        if (isKinemasterInstalled) {

            if(mEditData!=null && mEditData.getTrimBarInfo().getIsClipEdited()) {
                SharedPreferences pref = getSharedPreferences("com.lge.videostudio_preferences", MODE_PRIVATE);
                boolean isPopupChecked = pref.getBoolean("kinemaster_note_popup_checked", false);

                if(!isPopupChecked) {
                    if(mKinemasterLaunchDialogFragment != null) {
                        if (!mKinemasterLaunchDialogFragment.isAdded()) {
                            mKinemasterLaunchDialogFragment.show(getSupportFragmentManager(),
                                    "KinemasterOpenDialogFragment");
                        }
                    }
                } else {
                    onKinemasterLaunchSelected();
                }
            } else{
                onKinemasterLaunchSelected();
            }

        } else {
            String message;
            if(mEditData != null && mEditData.getTrimBarInfo().getIsClipEdited()) {
                message = String.format(getString(
                        R.string.vs_first_download_message_with_change),
                        getString(R.string.kinemaster));
            } else{
                message = String.format(getString(
                        R.string.vs_first_download_message),
                        getString(R.string.kinemaster));
            }
            mKinemasterDownloadDialogFragment.show(getSupportFragmentManager(), "KinemasterDonwloadDialogFragment", message);
        }
    }

    /**
     * True only for text effect type 1.
     */
    @Override
    public boolean onIsDownloadTextEffect() {
        boolean isDownloadTE;
        if(mEditData.getTextEffectInfo().getTextEffectType() == 1) {
            isDownloadTE = true;
        } else{
            isDownloadTE = false;
        }

        return isDownloadTE;
    }

    /**
     * Returns -1 when no engine exists, otherwise the engine's ratio mode.
     */
    @Override
    public int getCurrentRatioMode() {
        if(mEngine == null){
            VLog.i(TAG, "Engine null state");
            return -1;
        }
        return mEngine.getRatioMode();
    }

    @Override
    public int getOverlayWidth() {
        return mEditData.getTextEffectInfo().getMaxTextEffectLength();
    }

    /**
     * Opens the photo ordering screen with the current make-video mode and the checked content
     * URIs; slide-show mode also forwards the album path from the intent that started this
     * activity.
     */
    @Override
    public void onMakeVideoPhotoButtonClicked() {
        final int makeVideoMode = mEditData.getMakeVideoInfo().getMakeVideoMode();
        Intent intent = new Intent(this, VEMakeVideoOrderActivity.class);
        intent.putExtra("com.lge.videostudio.intent.extra.make_video_mode", makeVideoMode);
        intent.putExtra("com.lge.videostudio.intent.extra.photo_uri_arraylist.checked", mEditData.getMakeVideoInfo().getContentsArrayList());
        if (makeVideoMode == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW) {
            intent.putExtra("lge-target-album-path", getIntent().getStringExtra("lge-target-album-path"));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivityForResult(intent, VEConstants.REQUEST_ID_MAKE_VIDEO_ORDER);
    }

    /**
     * Requires the preview fragment to be attached, since it is called directly from the seek
     * handlers.
     */
    @Override
    public void onChangePlayButtonVisibility(int visibility) {
        mPreviewFragment.setPlayButtonVisibility(visibility);
    }

    @Override
    public void onChangePlayButtonPosition() {
        mPreviewFragment.setPlayButtonPosition();
    }

    @Override
    public void onChangeSaveCancelBtnVisibility(int saveVisibility,int cancelVisibility, String footString) {
        changeSaveCancelBtnVisibility(saveVisibility,cancelVisibility,footString);
    }

    @Override
    public void onChangeSaveBtnAreaVisibility(int visibility) {
        changeSaveBtnAreaVisibility(visibility);
    }

    @Override
    public void onRefershSaveButtonByStyleView() {
        refreshSaveButtonByStyleView();
    }

    /**
     * Returns a preview height in pixels for ratio 1 only: the screen height minus the bottom
     * button bar in multi-window mode, otherwise half the screen, so a 2000-pixel screen gives
     * 1000. Ratio 0 and any other value return -1.
     */
    @Override
    public int getCreateMoviePreview(int ratio) {

        int previewHeight = -1;

        switch (ratio) {

            case 0:
                break;

            case 1:
                if(isInMultiWindowMode()) {
                    previewHeight = VEUtils.getScreenHeight(this) - getResources().getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
                } else {
                    previewHeight = VEUtils.getScreenHeight(this) / 2;
                }
                break;
        }

        return previewHeight;
    }

    /**
     * Returns -1 when there is no edit data.
     */
    @Override
    public int getCurrentMode() {
        if(mEditData != null){
            return mEditData.getCurrentMode();
        }
        return -1;
    }

    /**
     * Switches the create-movie preview to another clip. It runs only when the trim fragment and
     * the progress dialog exist and the dialog is not shown, returns while the trim bar animates,
     * and does nothing when the tapped clip is already selected.
     */
    @Override
    public void onMakeVideoContentClicked(int pos) {
        if(mTrimControlFragment!=null && mThumbnailLoadProgressDialogFragment!=null && !mThumbnailLoadProgressDialogFragment.isShown()){

            boolean isAnimating = mTrimControlFragment.isTrimAnimating();
            VLog.d(TAG, "isAnimating:" + isAnimating);

            if(isAnimating){
                VLog.d(TAG, "Now animating. just return");
                return;
            }

            int selectedClipPos = mEditData.getMakeVideoInfo().getSelectedIndex();

            if (selectedClipPos != pos) {

                mEngine.videoPause();
                // The grid's time label is updated with the stored trim range before the selection
                // changes, and only while the old index is still a valid clip index.
                if(mCreateMovieFragment != null
                        && selectedClipPos < mEngine.getClipManager().getClipCount()) {
                    mCreateMovieFragment.updateCurrentClipTimeTextView(mEditData.getTrimBarInfo().getTotalTrimRange());
                }

                if(mTrimControlFragment!=null) {
                    mTrimControlFragment.setTrimPreviewShow(false, false);
                    setMakeVideoContentChange(pos, false);
                }

                // The engine switches to the tapped clip and the preview starts from 0.
                mEngine.setClipToProject(pos);
                mEngine.videoForceSeek(0);
            }
        }
    }

    /**
     * Removes a clip from the create-movie project, keeping the content list, the URI list in
     * mEditData and the engine's clips in step, then selects the clip index the engine returns and
     * restarts the preview from 0.
     */
    @Override
    public void onMakeVideoContentRemoved(int pos) {

        VLog.d(TAG, "pos:" + pos);
        mEngine.videoPause();

        mVEContent.removeContent(pos);
        ArrayList<Uri> tempArr = mEditData.getMakeVideoInfo().getContentsArrayList();

        // The URI list is changed only when pos is a valid index into it.
        if (tempArr != null && tempArr.size() > pos) {
            VLog.d(TAG, "tempArr.size():" + tempArr.size());
            tempArr.remove(pos);
            mEditData.getMakeVideoInfo().setContentsArrayList(tempArr);
        }

        // mEngine.removeClip returns the clip index to select afterwards.
        int currentClipPos = mEngine.removeClip(pos);
        refreshAddButtonForCreateMovie();

        // Only removal of the first clip triggers a ratio check; on a mismatch the preview is
        // hidden and switched to the engine's ratio.
        if(pos==0 && mPreviewFragment!=null) {
            int previewRatio = mPreviewFragment.getRatioMode();
            int currentRatio = mEngine.getRatioMode();
            VLog.d(TAG, "previewRatioMode:" + previewRatio + ", currentRatio:" + currentRatio);
            if(previewRatio != currentRatio) {
                mPreviewFragment.setVisiblity(View.INVISIBLE);
                mPreviewFragment.setRatioMode(currentRatio);
            }
        }

        // Original and current totals are refreshed from the engine and shown in the function
        // fragment, which also moves the selection to the returned clip.
        mEditData.getClipInfo().setOriginalTotalTime(mEngine.getTotalClipOriginalTime());
        mEditData.getClipInfo().setTotalTime(mEngine.getTotalClipTime());

        if(mFunctionFragment!=null){
            mFunctionFragment.updateTotalEstimate(mEditData.getClipInfo().getOriginalTotalTime(),true);
            mFunctionFragment.updateTrimEstimate(mEditData.getClipInfo().getTotalTime(),true);
            setMakeVideoContentChange(currentClipPos, false);
        }

        if(mTrimControlFragment!=null) {
            mTrimControlFragment.setTrimPreviewShow(false, false);
        }

        mEngine.setClipToProject(currentClipPos);
        mEngine.videoForceSeek(0);

        //Tracking
        try{
            MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Remove_Content");
        }catch (Exception e){
            VLog.e(TAG,"mlt log error");
        }
    }

    /**
     * Pauses only if the engine is playing when a content drag begins.
     */
    @Override
    public void onMakeVideoContentPositionStart() {
        if (mEngine.getState() == VEEngineBase.PLAY_STATE.PLAY) {
            mEngine.videoPause();
        }

    }

    /**
     * Moves a clip to a new slot. Nothing happens when the positions are equal or the content move
     * fails, and the URI list is reordered only when both indexes fit it. Moving [A, B, C, D] from
     * 0 to 2 gives [B, C, A, D], since the removal shifts later items left before the insert.
     */
    @Override
    public void onMakeVideoContentPositionChanged(int currentPos, int destinationPos) {

        VLog.d(TAG, "from:" + currentPos + ", to:" + destinationPos);

        // if moved
        if (currentPos != destinationPos) {

            mEngine.videoPause();
            boolean moveContentResult = mVEContent.moveContentPosition(currentPos, destinationPos);

            if (moveContentResult) {
                ArrayList<Uri> tempArr = mEditData.getMakeVideoInfo().getContentsArrayList();

                if (tempArr.size() > currentPos && tempArr.size() > destinationPos) {
                    Uri indexUri = tempArr.remove(currentPos);
                    tempArr.add(destinationPos, indexUri);
                    mEditData.getMakeVideoInfo().setContentsArrayList(tempArr);
                    mEngine.moveClipPosition(currentPos, destinationPos);

                    // A move involving slot 0 changes the first clip, so the preview ratio is
                    // checked as on removal.
                    if(currentPos == 0 || destinationPos == 0) {
                        if(mPreviewFragment!=null) {
                            int previewRatio = mPreviewFragment.getRatioMode();
                            int currentRatio = mEngine.getRatioMode();
                            VLog.d(TAG, "previewRatioMode:" + previewRatio + ", currentRatio:" + currentRatio);
                            if (previewRatio != currentRatio) {
                                mPreviewFragment.setVisiblity(View.INVISIBLE);
                                mPreviewFragment.setRatioMode(currentRatio);
                            }
                        }
                    }

                    // The moved clip becomes the selected one, the grid label is refreshed while
                    // the destination is a valid clip index, and the preview restarts from 0 on
                    // that clip.
                    if(mTrimControlFragment!=null) {
                        mTrimControlFragment.setTrimPreviewShow(false, false);
                        setMakeVideoContentChange(destinationPos, false);
                    }

                    if(mCreateMovieFragment != null
                            && destinationPos < mEngine.getClipManager().getClipCount()) {
                        mCreateMovieFragment.updateCurrentClipTimeTextView(mEditData.getTrimBarInfo().getTotalTrimRange());
                    }

                    mEngine.setClipToProject(destinationPos);
                    mEngine.videoForceSeek(0);

                } else {
                    VLog.e(TAG, "tempArr.size():" + tempArr.size());
                }

            } else {
                VLog.e(TAG, "moveContentPosition result false");
            }

        }

    }

    /**
     * Accepts photos picked in the gallery. When the create-movie fragment's add button is
     * disabled, as onCreateMovieAddButtonClicked leaves it, the file paths and URIs are kept in
     * parallel temporary lists in pick order and temporary clips are created; otherwise all
     * temporary create-movie data is cleared.
     */
    @Override
    public void onMakeVideoContentAdded(ArrayList<PhotoItemData> arr) {
        if(mCreateMovieFragment != null && !mCreateMovieFragment.getAddButtonEnable()) {
            ArrayList<String> photoArrList = new ArrayList<>();
            ArrayList<Uri> uriArrList = new ArrayList<>();

            for(PhotoItemData arrayList: arr) {
                photoArrList.add(arrayList.getFilePath());
                uriArrList.add(arrayList.getPhotoUri());
            }

            mEditData.getMakeVideoInfo().setTempContentsArrayListForCreateMovie(uriArrList);
            mVEContent.setTempContentForCreateMovie(photoArrList);
            mEngine.createTempClipForCreateMovie(photoArrList);
        } else {
            mEditData.getMakeVideoInfo().clearTempArrayListForCreateMovie();
            mVEContent.clearTempContentForCreateMovie();
            mEngine.clearTempClipForCreateMovie();

            if(mCreateMovieFragment != null) {
                mCreateMovieFragment.clearTempDataForCreateMovie();
            }
        }
    }

    /**
     * Shows or hides the save bar when the clean view toggles. In function, slow-motion, extended
     * speed and trim-only modes it animates: hiding slides the bar down by its own height over 60
     * ms and sets GONE when the animation ends, and showing makes it visible and slides it up over
     * 75 ms after a 200 ms delay. Other modes switch at once; nothing happens without mButtonSet.
     */
    @Override
    public void onSaveBarToggle(boolean bIsClean) {
        VLog.d(TAG, "isClean : " + bIsClean);

        if (mButtonSet != null) {
            if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION ||
                    mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY ||
                    mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE ||
                    mEditData.getCurrentMode() == VEConstants.MODE_TRIM_ONLY) {

                if (bIsClean) {
                    Animation pushDownAni = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
                    pushDownAni.setDuration(60);
                    pushDownAni.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            changeSaveBtnAreaVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // A bar that is already GONE is not animated, so it stays as it is.
                    if(mButtonSet.getVisibility() != View.GONE){
                        mButtonSet.startAnimation(pushDownAni);
                    }
                } else {
                    Animation pushUpAni = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                    pushUpAni.setDuration(75);
                    pushUpAni.setStartOffset(200);

                    // The bar is made visible before the slide-up starts, so it animates from
                    // below into place.
                    changeSaveBtnAreaVisibility(View.VISIBLE);

                    mButtonSet.startAnimation(pushUpAni);
                }
            } else {
                if (bIsClean) {
                    changeSaveBtnAreaVisibility(View.GONE);
                } else {
                    changeSaveBtnAreaVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Seeks by time for a fragment with an IDR-only seek. In the two speed modes the time is
     * converted back to a bar position and stored as both the speed bar's and the trim bar's play
     * position.
     */
    @Override
    public void onVideoSeek(int time) {
        if(mEngine != null) {
            mEngine.videoSeekIDROnly(time);
            if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                mEditData.getExtendedSpeedBarInfo().setPlayPos(changeTimeToPositionForExtendedSpeedPlay(time));
                mEditData.getTrimBarInfo().setTrimPlayPos(changeTimeToPositionForExtendedSpeedPlay(time));
            } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                mEditData.getSlomoSpeedBarInfo().setPlayPos(changeTimeToPositionForSlomo(time));
                mEditData.getTrimBarInfo().setTrimPlayPos(changeTimeToPositionForSlomo(time));
            }
        }
    }

    /**
     * Exposes the activity's position-to-time conversion to fragments.
     */
    @Override
    public int onChangePositionToTime(int pos) {
        return changePositionToTime(pos);
    }

    /**
     * Pauses only when an engine exists and is playing.
     */
    @Override
    public void onVideoPause() {
        VLog.d(TAG);
        if(mEngine != null && VEEngineBase.PLAY_STATE.PLAY.equals(mEngine.getState())) {
            mEngine.videoPause();
        }
    }

    /**
     * Resumes whenever an engine exists, without checking its current state.
     */
    @Override
    public void onVideoResume() {
        VLog.d(TAG);
        if(mEngine != null) {
            mEngine.videoResume();
        }
    }

    /**
     * Sends the live vignette value during a touch; onVignetteChangedDone passes the final one.
     */
    @Override
    public void onVignetteChanged(int touch) {
        if(mEngine != null) {
            mEngine.setVignetteOverlay(touch);
        }
    }

    @Override
    public void onVignetteChangedDone(int touch) {
        if(mEngine != null) {
            mEngine.setVignetteEngineDone(touch);
        }
    }

    /**
     * Applies the cine effect at path, passing whether the clip is a cine video, rebuilds the
     * project and seeks to the engine's current preview time so the position is kept rather than
     * reset.
     */
    @Override
    public void onCineEffectChanged(String path) {
        if (mEngine != null && mEditData!=null) {
            mEngine.setCineEffect(path, mEditData.getClipInfo().getIsCineVideo());
            mEngine.projectUpdate();
            mEngine.videoForceSeek(mEngine.getPreviewTime());
        }
    }

    @Override
    public void onCineEffectStrengthChangedDone(int touch) {
        if(mEngine != null) {
            mEngine.setCineEffectStrengthDone(touch);
        }
    }

    /**
     * Returns null when no engine exists.
     */
    @Override
    public VEEngineBase.PLAY_STATE getEngineState() {
        if(mEngine != null) {
            return mEngine.getState();
        }
        return null;
    }

    @Override
    public void onCineEffectResumed(boolean isVisible) {
        if(mPreviewFragment != null) {
            mPreviewFragment.setPlayButtonPositionOnCine(isVisible);
        }
    }

    /**
     * Same flow as onCineEffectChanged for a filter: apply, update the project, then seek to the
     * current preview time.
     */
    @Override
    public void onFilterChanged(String path) {
        if (mEngine != null && mEditData!=null) {
            mEngine.setFilter(path);
            mEngine.projectUpdate();
            mEngine.videoForceSeek(mEngine.getPreviewTime());
        }
    }

    @Override
    public void onTextEffectResumed(boolean isVisible) {
        if(mPreviewFragment != null && mPreviewFragment.isAdded()) {
            mPreviewFragment.setPlayButtonPositionOnTextEffect(isVisible);
        }
    }

    @Override
    public void onslomoResumed(boolean isVisible) {
        if(mPreviewFragment != null && mPreviewFragment.isAdded()) {
            mPreviewFragment.setPlayButtonslomoPosition(isVisible);
        }
    }

    /**
     * Disables the add button and opens the gallery picker for multiple local images, allowing at
     * most the maximum photo count minus the clips already present. The result returns under
     * REQUEST_ADD_IMAGE_PICK_FROM_GALLERY.
     */
    @Override
    public void onCreateMovieAddButtonClicked() {
        if(mEngine != null && mEngine.getClipManager() != null) {

            if(mCreateMovieFragment != null){
                mCreateMovieFragment.setAddButtonEnable(false);
            }

            int currentItemsNum = mEngine.getClipManager().getClipCount();

            VLog.d(TAG, "currentItemsNum:" + currentItemsNum);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.putExtra("lge-get-multiple", (VEConstants.MakeVideoValue.MAKE_VIDEO_MAX_PHOTO_NUM - currentItemsNum));
            intent.putExtra("highlight_add", true);
            intent.putExtra("not_allow_attach_collage", true);
            // The picker component is named explicitly, so the request goes to that gallery
            // activity only.
            intent.setComponent(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Gallery"));

            startActivityForResult(intent, VEConstants.REQUEST_ADD_IMAGE_PICK_FROM_GALLERY);
        }
    }

    @Override
    public void onCineEffectStrengthChanged(int touch) {
        if(mEngine != null) {
            mEngine.setCineEffectOverlay(touch);
        }
    }

    /**
     * Reports the first clip's video codec, or null without an engine.
     */
    @Override
    public String getClipVideoCodec() {
        if(mEngine != null) {
            return mEngine.getClipManager().getClipData(0).getClipVideoCodec();
        }else{
            VLog.i(TAG,"Engine null");
        }

        return null;
    }

    @Override
    public void onSetSavebarHeight(int height) {
        changeSaveBarHeight(height);
    }

    /**
     * Forwards the slow-motion thumbnail request to the engine, logging when no engine exists.
     */
    @Override
    public void loadSlomoThumbnail(VEThumbnailsManager.onThumbnailLoadListener listener, int start, int end) {
        if(mEngine != null) {
            mEngine.loadSlomoThumbnails(listener, start, end);
        }else{
            VLog.e(TAG, "Engine null");
        }
    }

    @Override
    public void onSlomoThumbnailLoadingDone() {
        slomoThumbnailLoadingDone();
    }

    /**
     * Without an engine the speed data is reported as changed.
     */
    @Override
    public boolean isSlomoSpeedDataChanged() {
        if(mEngine != null) {
            return mEngine.isSlomoDataChanged();
        }else{
            VLog.e(TAG, "Engine null");
        }
        return true;
    }

    /**
     * Only the fixed slow-motion music path compared here, matched case-insensitively, counts as
     * unchanged; any other path, or missing edit data, reports true.
     */
    @Override
    public boolean isBGMChanged() {
        if (mEditData != null && "slomo_music/My Life.mp3".equalsIgnoreCase(mEditData.getBgmInfo().getBgmPath())) {
            return false;
        }
        return true;
    }

    /**
     * Returns null when no encoding service manager exists.
     */
    @Override
    public String getSavePath() {
        if(mEncodingServiceManager != null) {
            return mEncodingServiceManager.getSavePath();
        }
        return null;
    }

    /**
     * Returns the path of the content at index 0.
     */
    @Override
    public String getContentPath() {
        return mVEContent.getContentPathIndex(0);
    }

    /**
     * Falls back to Typeface.DEFAULT when no engine exists.
     */
    @Override
    public Typeface getMainTypeface() {
        if(mEngine != null) {
            return mEngine.getTypeface();
        }else{
            VLog.e(TAG, "engine null");
        }
        
        return Typeface.DEFAULT;
    }

    /**
     * Reports false when no engine exists, otherwise whether the engine is saving.
     */
    @Override
    public boolean isEncoding() {
        if(mEngine != null) {
            return mEngine.isSaving();
        }else{
            VLog.e(TAG, "engine null");
        }

        return false;
    }

    /**
     * Both volume getters fall back to 100 when there is no edit data.
     */
    @Override
    public int getRecordedVolume() {

        if(mEditData != null) {
            return mEditData.getBgmInfo().getRecordedVolume();
        }

        return 100;
    }

    @Override
    public int getBGMVolume() {

        if(mEditData != null) {
            return mEditData.getBgmInfo().getBgmVolume();
        }

        return 100;
    }

    /**
     * Only records in mBGMSelected that a BGM was chosen.
     */
    @Override
    public void onBGMChanged() {
        VLog.d(TAG);
        mBGMSelected = true;
    }

    /**
     * Forwards the thumb press to the engine; onSeekbarThumbUp sends the matching release.
     */
    @Override
    public void onSeekbarThumbDown() {
        if(mEngine != null) {
            VLog.d(TAG);
            mEngine.playThumbDown();
        }
    }

    @Override
    public void onSeekbarThumbUp() {
        if(mEngine != null) {
            VLog.d(TAG);
            mEngine.playThumbUp();
        }
    }

    /**
     * Resets the preview to 0, marks a font as selected, rebuilds the engine typeface from the
     * text effect's type, name and paired font id, then re-renders the title and signature with
     * the update flag true.
     */
    @Override
    public void onTextEffectChanged() {
        mEngine.videoForceSeek(0);
        mEngine.setPreviewTime(0);
        mEditData.getTrimBarInfo().setTrimPlayPos(0);
        mFontSelected = true;

        if(mEngine != null) {
            mEngine.setTypeface(VEUtils.getTypefaceByTextEffect(getApplicationContext(),
                                                                mEditData.getTextEffectInfo().getTextEffectType(),
                                                                mEditData.getTextEffectInfo().getTextEffectName(),
                                                                mEditData.getTextEffectInfo().getPairFontID()));
        }

        styleTitleSignatureUpdate(mEditData.getStyleInfo().getTitle(), mEditData.getStyleInfo().getSignature(), true);
    }

    /**
     * Returns 0 when the function fragment is not attached.
     */
    @Override
    public float getBottomHeight() {
        if(mFunctionFragment != null) {
            return mFunctionFragment.getBottomHeight();
        }
        return 0f;
    }

    @Override
    public void onTrimControllerAreaTouched(int pos) {


    }
}
