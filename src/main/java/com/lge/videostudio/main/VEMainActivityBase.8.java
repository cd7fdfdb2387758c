package com.lge.videostudio.main;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import com.lge.videostudio.R;
import com.lge.videostudio.autohighlight.VEAutoHighlightUtils;
import com.lge.videostudio.engine.VEContent;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.VEEncodingProgressFragment;
import com.lge.videostudio.fragment.VEFunctionControlFragment;
import com.lge.videostudio.fragment.VEHighLightControlFragment;
import com.lge.videostudio.fragment.VEMemoriesPlayFragment;
import com.lge.videostudio.fragment.VEPreviewFragment;
import com.lge.videostudio.fragment.VESlomoPlayFragment;
import com.lge.videostudio.fragment.VETextEffectFragment;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexFont;

/**
 * Base activity that owns the engine, the edit data, the control fragments and the save and cancel
 * buttons, and swaps the control area as the edit mode changes.
 */
public class VEMainActivityBase extends FragmentActivity {

    protected VETextEffectFragment mTextEffectFragment;
    protected VEFunctionControlFragment mFunctionFragment;
    protected VEEncodingProgressFragment mEncodingProgressFragment;
    protected VEHighLightControlFragment mHighLightControlFragment;
    protected VEMemoriesPlayFragment mMemoriesPlayFragment;
    protected VEPreviewFragment mPreviewFragment;
    protected VESlomoPlayFragment mSlomoPlayFragment;

    protected VEEngine mEngine;
    protected VEEditData mEditData;
    protected Button mSaveBtn;
    protected Button mCancelBtn;
    protected String mSecondaryPath;

    protected VEEncodingServiceManager mEncodingServiceManager;
    protected int mEncodingStopReason = 0;

    protected VEContent mVEContent;
    protected VEEditData mFirstInitBackupEditData;

    protected Handler mCleanViewTimerHandler = new CleanViewTimerHandler(this);

    /**
     * Handles only modes 2, 0 and 6. Any other value only logs, and the transaction it began is
     * never committed.
     */
    protected void fragmentSwitch(int nextMode) {

        VLog.d("VEMainActivityBase", "fragmentSwitch: " + nextMode);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        switch (nextMode) {
            case 2:
                mEditData.setCurrentMode(nextMode);
                switchToCreateMovieLayout(true, getResources().getConfiguration());
                mEngine.useAllClipForMakeVideo(false);
                mEngine.setClipToProject(0);
                setMakeVideoContentChange(0, false);
                mEngine.videoPause();
                if (mPreviewFragment != null) {
                    mPreviewFragment.setLayoutWeight(getResources().getConfiguration());
                }
                mFunctionFragment = new VEFunctionControlFragment(mEditData);
                trans.replace(R.id.control_fragment_area, mFunctionFragment, "FunctionControlFragment");
                // Commits even after the state has been saved, without throwing
                // IllegalStateException. The change is lost if the activity is recreated.
                trans.commitAllowingStateLoss();
                mEngine.videoForceSeekIDR0();
                break;
            case 0:
                // The current mode must be read before setCurrentMode overwrites it, because the
                // branch taken depends on the mode being left.
                if (mEditData.getCurrentMode() == 3) {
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
                    if (mEditData.getCurrentMode() == 6) {
                        // Drops pending what-0 messages so the clean-view timer cannot fire after
                        // leaving this mode.
                        mCleanViewTimerHandler.removeMessages(0);
                        VLog.d("VEMainActivityBase", "Backup original EditDta");
                        // The snapshot is taken before the mode is set to nextMode.
                        mFirstInitBackupEditData = VEAutoHighlightUtils.copyEditData(mEditData);
                        mEditData.setCurrentMode(nextMode);
                    } else if (mEditData.getCurrentMode() == 2) {
                        switchToCreateMovieLayout(false, getResources().getConfiguration());
                        mEditData.setCurrentMode(nextMode);

                        if (mPreviewFragment != null)
                            mPreviewFragment.setLayoutWeight(getResources().getConfiguration());

                        mEngine.useAllClipForMakeVideo(true);
                    }

                    if (mPreviewFragment != null)
                        mPreviewFragment.setPlayButtonVisibility(View.VISIBLE);

                    // Keeps the trim play position in step with the forced seek to the start
                    // below.
                    mEditData.getTrimBarInfo().setTrimPlayPos(0);
                    mEngine.videoPause();
                    mEngine.videoForceSeekIDR0();
                    changeScreenStateByCurrentMode();

                    changeSaveBtnAreaVisibility(View.VISIBLE);

                    // The old backup is removed first, so the stored backup always reflects the
                    // project as it is now.
                    mEngine.removeBackupProject();
                    mEngine.setBackupProject();

                    mFunctionFragment = new VEFunctionControlFragment(mEditData);
                    trans.replace(R.id.control_fragment_area, mFunctionFragment,
                            "FunctionControlFragment");

                    trans.commitAllowingStateLoss();
                }
                break;
            case 6:
                VLog.d("VEMainActivityBase", "memories play");
                mEditData.setCurrentMode(nextMode);

                mEngine.videoPause();

                mEngine.videoForceSeekIDR0();

                changeSaveBtnAreaVisibility(View.GONE);

                mMemoriesPlayFragment = new VEMemoriesPlayFragment(mEditData, false);

                // Playback resumes before the new fragment's transaction is committed.
                mEngine.videoResume();

                setFragmentBundleInfo(mMemoriesPlayFragment, "MemoriesPlayFragment");

                trans.replace(R.id.control_fragment_area, mMemoriesPlayFragment,
                        "MemoriesPlayFragment");
                trans.commitAllowingStateLoss();
                break;
        }

    }

    protected void styleTitleSignatureUpdate(String title, String signature, boolean forceUpdate) {
        VLog.i("VEMainActivityBase", "Updated title : " + title + " Signature : " + signature + " type : "
                + mEditData.getTextEffectInfo().getTextEffectType());
        // Skips the engine update when both strings are unchanged, unless forceUpdate is set. The
        // stored title and signature must be non-null for equals to be called on them.
        if (forceUpdate || !mEditData.getStyleInfo().getTitle().equals(title) || !mEditData.getStyleInfo().getSignature().equals(signature)) {
            // Types 0 and 2 use plain overlay text and type 1 uses a text effect. For any other
            // type nothing changes, but the fragment below is still refreshed.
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

                // Stops and rewinds so the preview restarts with the new text. The trim position
                // is reset to match.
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

        if (mTextEffectFragment != null) {
            mTextEffectFragment.refreshStyleUIByStyleInfo();
        }
    }

    /**
     * Each code does one thing: 1 invisible, 5 gone, 2 visible, 4 enabled and focusable, 3
     * disabled and unfocusable, 0 and others no change. Visibility and enabled state therefore
     * need separate calls. saveText applies only to the save button, and null keeps the current
     * text.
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
                    // Sets the current value again, so the state stays as it is.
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
     * Enables save when any edit flag is set. A slow-motion clip or a video made from images
     * counts as edited. Nothing happens when mEditData is null.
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
                // Slow-motion trim mode overrides every edit flag and disables save.
                if (trimMode) {
                    VLog.d("VEMainActivityBase", "SlomFragment trim mode");
                    isEdited = false;
                }
            }
            if (mFunctionFragment != null) {
                mFunctionFragment.refreshButtonEnabled();
            }
            // Cancel is passed 0, so it is left as it is.
            if (isEdited)
                changeSaveCancelBtnVisibility(4, 0, null);
            else
                changeSaveCancelBtnVisibility(3, 0, null);
        }
    }

    /**
     * Reset buttons are dimmed and the clean-view timer stopped even when the save does not
     * proceed. A "save_path" extra overrides the content path. Nothing is encoded while already
     * saving or when there is no path.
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
        mCleanViewTimerHandler.removeMessages(0);
        String contentPathIndex = mVEContent.getContentPathIndex(0);
        String extrSavePath = getIntent().getStringExtra("save_path");
        if (extrSavePath != null) {
            contentPathIndex = extrSavePath;
        }
        if (!mEngine.isSaving() && contentPathIndex != null) {
            int totalTime = changePositionToTime(mEditData.getClipInfo().getTotalTime());
            int bitrateVal = VEUtils.getBitrateForEstimate(mEditData);
            VLog.d("VEMainActivityBase", "bitreate : " + bitrateVal + ", totalTime:" + totalTime);
            // estimated size plus a 10 MB margin
            long freeSpaceForSave = VEUtils.getEstimateSize(totalTime, bitrateVal) + 10485760L;
            // With an estimate of 52428800 bytes (50 MB), this asks for 62914560 bytes free.
            boolean freeSpaceCheckResult = VEUtils.isDefaultStorageAvailable(this, freeSpaceForSave);
            if (freeSpaceCheckResult) {
                // Clears any stop reason left from an earlier encode.
                mEncodingStopReason = 0;
                // The preview is stopped before the encoding service is bound.
                mEngine.videoStop();
                mEncodingServiceManager.setDefaultSavePath(mEditData.getMakeVideoInfo()
                        .getMakeVideoMode());
                mEncodingServiceManager.bindToService(0, getTaskId());
                // Avoids adding the same fragment instance a second time.
                if (!mEncodingProgressFragment.isAdded())
                    mEncodingProgressFragment.show(getSupportFragmentManager(),
                            "EncodingProgressFragment");
            } else {
                // secondary storage is only tried below 4 GB
                if (freeSpaceForSave < 4294967296L) {
                    // At 4 GB or more, mSecondaryPath keeps whatever value it held before.
                    mSecondaryPath = VEUtils.getPathInSecondaryStorage(this,
                            mEditData.getMakeVideoInfo().getMakeVideoMode(), contentPathIndex, freeSpaceForSave);
                }
                // The dialog is shown whether or not a secondary path was found.
                showStorageFullDialog(contentPathIndex, 0);
            }
            // The statistics intent is sent whether or not encoding started. Failures are only
            // logged, so they never affect the save.
            try {
                int fromType = 0;
                // Image-made video takes precedence over slow motion. Values are 0 for plain, 1
                // for slow motion, 2 for images in mode 2, and 3 for images in any other mode.
                if (mEditData.getMakeVideoInfo().getIsMakeVideoFromImage()) {
                    fromType = (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2) ? 2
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
}
