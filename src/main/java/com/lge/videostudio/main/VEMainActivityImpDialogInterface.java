/*
 * Handles the main activity's dialog callbacks: pausing and resuming playback around dialogs,
 * canceling encoding or editing, retrying after a storage-full prompt, starting highlight clips,
 * resetting the trim session, applying a resolution choice, and opening outside apps. The handlers
 * share the activity's fields from VEMainActivityBase, such as mEngine, mEditData and the control
 * fragments. Several handlers read the current mode to decide which fragment to touch.
 * mResumeVideo links onDialogShowing to onDialogDismissing, and mEncodingStopReason is set before
 * encoding is stopped or restarted. Most paths restore full-screen UI with
 * setSystemUiFullScreen(0) after the dialog closes.
 */
package com.lge.videostudio.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lge.videostudio.R;
import com.lge.videostudio.assetcommon.VEDeleteAssetDialogFragment;
import com.lge.videostudio.engine.VEEngineBase;
import com.lge.videostudio.engine.data.MakeVideoInfo;
import com.lge.videostudio.fragment.VEBaseDialogFragment;
import com.lge.videostudio.fragment.VEHighLightControlFragment;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.util.AppPacakgeUtil;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;
import com.lanlaza.nexeditorsdk.nexAssetStoreAppUtils;

/**
 * Serves as a layer of the main activity's class chain, receiving callbacks from
 * VEBaseDialogFragment dialogs and from the delete-asset dialog.
 */
public class VEMainActivityImpDialogInterface extends VEMainActivityBase implements
        VEBaseDialogFragment.DialogFragmentCommunicationInterface,
        VEDeleteAssetDialogFragment.OnDeleteAssetDialogListener {
    private static final String TAG = "VEMainActivityImpDialogInterface";

    @Override
    public void onDialogShowing() {
        // Pauses only when playback is actually running, and records that in mResumeVideo. If the
        // video was already paused, the flag stays false, so dismissing the dialog will not start
        // playback the user had stopped.
        if (mEngine != null) {
            if (mEngine.getState() == VEEngineBase.PLAY_STATE.PLAY) {
                mEngine.videoPause();
                mResumeVideo = true;
            }
        }
    }

    @Override
    public void onDialogDismissing(boolean isClicked) {
        VLog.i(TAG, "mResumeVideo = " + mResumeVideo + ", resume=" + isClicked);
        // Resumes only when this dialog paused the video and was closed by a click. The flag is
        // cleared so a second dismiss cannot resume again. A dismiss without a click leaves the
        // flag set, so a later clicked dismiss still resumes.
        if (mEngine != null && mResumeVideo && isClicked) {
            mEngine.videoResume();
            mResumeVideo = false;
        }
    }

    @Override
    public void onEncodingCanceled() {
        VLog.i(TAG, "cancel encoding : VEEngine.stop");
        // While trimming, the delete button is disabled once the save is abandoned.
        if (mTrimControlFragment != null && mTrimControlFragment.isTrimMode()) {
            mTrimControlFragment.setDeleteButtonEnabled(false);
        }
        // Only the speed fragment that matches the current mode is rewound to position 0. The
        // slow-motion and extended-speed blocks below follow the same steps on their own bar info.
        if (mSlomoPlayFragment != null && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
            mSlomoPlayFragment.resetStartValue(0);
            mSlomoPlayFragment.setTrimPlayPos(0);
            // With a single speed area, focus moves to the trim position. With several, focus is
            // not moved, and view mode 2 is left by simulating a tap on slomo_moment_btn.
            if (mEditData.getSlomoSpeedBarInfo().isOnlyOneSpeedArea()) {
                mSlomoPlayFragment.setFocusAfterTrim(true);
            } else {
                mSlomoPlayFragment.setFocusAfterTrim(false);
                if (mSlomoPlayFragment.getViewMode() == 2) {
                    mSlomoPlayFragment.buttonClicked(R.id.slomo_moment_btn);
                }
            }
            mSlomoPlayFragment.hideSpeedControlButton();
        }

        if (mExtendedSpeedControlFragment != null
                && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
            mExtendedSpeedControlFragment.resetStartValue(0);
            mExtendedSpeedControlFragment.setTrimPlayPos(0);
            if (mEditData.getExtendedSpeedBarInfo().isOnlyOneSpeedArea()) {
                mExtendedSpeedControlFragment.setFocusAfterTrim(true);
            } else {
                mExtendedSpeedControlFragment.setFocusAfterTrim(false);
                if (mExtendedSpeedControlFragment.getViewMode() == 2) {
                    mExtendedSpeedControlFragment.buttonClicked(R.id.slomo_moment_btn);
                }
            }
            mExtendedSpeedControlFragment.hideSpeedControlButton();
        }

        // Same button-visibility call as the trim reset uses, made before the engine is stopped.
        changeSaveCancelBtnVisibility(3, 0, null);
        // The stop reason is 1 here, while the storage-full retry sets it to 0 before encoding
        // starts again.
        mEncodingStopReason = 1;
        mEngine.stopEncoding();
        mEncodingServiceManager.unbindFromService();
        VToast.show(this, R.string.vs_canceled);
        setSystemUiFullScreen(0);

        // The event send is wrapped so that a failure only logs; the cancel steps above have
        // already run either way.
        try {
            MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Normal_Save_Cancel");
        } catch (Exception e) {
            VLog.e(TAG, "mlt log error");
        }
    }

    @Override
    public void onEditingCanceled(boolean editingCanceled) {
        // The confirm dialog is dismissed whether or not the user confirmed.
        mEditCancelDialogFragment.dismissDialog();
        setSystemUiFullScreen(0);
        if (editingCanceled) {
            try {
                MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Editing_Cancel");
            } catch (Exception e) {
                VLog.e(TAG, "mlt log error");
            }
            // While the loading view is showing, the activity is not finished here. The closing
            // text appears only when abortMetadataRetrieverThreads() returns true. With no loading
            // view, finish() runs at once.
            if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
                if (abortMetadataRetrieverThreads()) {
                    mMainLoadingTextView
                            .setText(R.string.sp_ssb_closing_NORMAL);
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onStorageFullDialogOkClicked(int encodingFullCase, int encodingMode) {
        VLog.i(TAG, "fullCase = " + encodingFullCase + " encodingMode = " + encodingMode);
        // Case 1 restarts encoding with mSecondaryPath as the save path. Any other case only
        // refreshes the buttons of whichever fragments are resumed.
        if (encodingFullCase == 1) {
            mEncodingStopReason = 0;
            mEngine.videoStop();
            mEncodingServiceManager.setSavePathWithSecondaryStorage(mSecondaryPath);
            mEncodingServiceManager.bindToService(encodingMode, getTaskId());

            // Mode 0 shows the progress dialog. Modes 3, 4 and 5 are the values makeHighlight gets
            // for the three highlight lengths. For example, mode 4 while in MODE_FUNCTION swaps in
            // a new highlight control fragment and switches to MODE_HIGHLIGHT. Modes 1 and 2 only
            // bind the service.
            if (encodingMode != 0) {
                if ((encodingMode == 3)
                        || (encodingMode == 4)
                        || (encodingMode == 5)) {
                    if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION) {
                        FragmentTransaction transaction = getSupportFragmentManager()
                                .beginTransaction();
                        mHighLightControlFragment = new VEHighLightControlFragment(
                                mSecondaryPath, encodingMode);
                        transaction.replace(R.id.control_fragment_area, mHighLightControlFragment,
                                "HighLightControlFragment");
                        // Allows committing after the activity state has been saved instead of
                        // throwing IllegalStateException; the change may then be lost on restore.
                        transaction.commitAllowingStateLoss();
                        mEditData.setCurrentMode(VEConstants.MODE_HIGHLIGHT);
                    }
                }
            } else {
                // Showing a DialogFragment that is already added would throw, so the check guards
                // repeated prompts.
                if (!(mEncodingProgressFragment.isAdded())) {
                    mEncodingProgressFragment.show(getSupportFragmentManager(),
                            "EncodingProgressFragment");
                }
            }
        } else {
            // recover button ui relate state
            if (mFunctionFragment != null && mFunctionFragment.isResumed()) {
                mFunctionFragment.refreshButtonEnabled();
            }

            if (mSlomoPlayFragment != null && mSlomoPlayFragment.isResumed()) {
                mSlomoPlayFragment.refreshButtonEnabled();
            }

            if (mExtendedSpeedControlFragment != null && mExtendedSpeedControlFragment.isResumed()) {
                mExtendedSpeedControlFragment.refreshButtonEnabled();
            }
        }
    }

    @Override
    public void onHighLightDialogButtonClicked(boolean isHighLightClip, int highlightTimeMode) {
        VLog.i(TAG, "agree = " + isHighLightClip);
        if (isHighLightClip) {
            // The dialog index maps to makeHighlight as 0→3, 1→4 and 2→5. Any other index makes
            // nothing but still restores full-screen UI.
            if (highlightTimeMode == 0) {
                makeHighlight(3);
                try {
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Highlight_15sec");
                } catch (Exception e) {
                    VLog.e(TAG, "mlt log error");
                }
            } else if (highlightTimeMode == 1) {
                makeHighlight(4);
                try {
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Highlight_30_sec");
                } catch (Exception e) {
                    VLog.e(TAG, "mlt log error");
                }
            } else if (highlightTimeMode == 2){
                makeHighlight(5);
                try {
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Highlight_60_sec");
                } catch (Exception e) {
                    VLog.e(TAG, "mlt log error");
                }
            }
        }
        setSystemUiFullScreen(0);
    }

    @Override
    public void onTrimResetButtonClicked() {
        VLog.d(TAG);

        // Ignored while the engine is null or still saving, so an in-progress save is never reset.
        if (mEngine != null && !(mEngine.isSaving())) {
            mEngine.videoPause();
            mEngine.cancelLoadThumbnail();
            if (mPreviewFragment != null) {
                mPreviewFragment.setVisiblity(View.INVISIBLE);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(mPreviewFragment);
                ft.commitAllowingStateLoss();
            }

            // Only one control fragment is removed: extended speed if that mode is active, else
            // slow motion if that mode is active, else the function fragment whenever it exists.
            if (mExtendedSpeedControlFragment != null
                    && mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(mExtendedSpeedControlFragment);
                ft.commitAllowingStateLoss();
            } else if (mSlomoPlayFragment != null
                    && mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(mSlomoPlayFragment);
                ft.commitAllowingStateLoss();
            } else if (mFunctionFragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(mFunctionFragment);
                ft.commitAllowingStateLoss();
            }
            // The engine is marked uninitialized before the delayed reset.
            mEngine.SetFinishInitializeState(false);
            // The current mode is read when the runnable runs 100 ms later, not at click time.
            // Create-movie mode resets with a null path; other modes hide the save area and reset
            // to mVEContent's reset path.
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mEditData.getCurrentMode()
                            == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                        resetEngineState(null);
                    } else {
                        changeSaveBtnAreaVisibility(View.INVISIBLE);
                        resetEngineState(mVEContent.getResetPath());
                    }
                }
            }, 100L);
            changeSaveCancelBtnVisibility(3, 0, null);
            // The secondary path and the BGM and font flags are cleared right away, ahead of the
            // delayed reset.
            mSecondaryPath = null;
            mBGMSelected = false;
            mFontSelected = false;
        }
    }

    // VEBaseDialogFragment.DialogFragmentCommunicationInterface
    @Override
    public void onResolutionSelected(int resolutionSelected) {
        // The chosen resolution is stored together with the first clip's width, height and
        // bitrate.
        mEditData.getTrimBarInfo().setSelectedResolution(resolutionSelected,
                mEditData.getClipInfo().getFirstClipWidth(),
                mEditData.getClipInfo().getFirstClipHeight(),
                mEditData.getClipInfo().getFirstClipBitrate());

        if (mTrimControlFragment != null) {
            mTrimControlFragment.setupViews(mEditData);
        }
        mFunctionFragment.setupViews(mEditData);
        // Duration is the time of the trim end minus the time of the trim start. For example,
        // positions mapping to 2000 and 12000 give an estimate input of 10000.
        int duration = changePositionToTime(mEditData.getTrimBarInfo().getTrimEndPos())
                - changePositionToTime(mEditData.getTrimBarInfo().getTrimStartPos());
        mFunctionFragment.updateTrimEstimate(duration, true);
    }

    @Override
    public void onHighlightTimeSelected(int selectedHighlightTimePosition) {
        SharedPreferences prefs = getSharedPreferences("com.lge.videostudio_preferences",
                Context.MODE_PRIVATE);

        // The flag defaults to false, so until it is set, every selection shows the note dialog
        // with the chosen position instead of making a highlight. Once set, the same 0→3, 1→4, 2→5
        // mapping as the dialog handler applies.
        if (!(prefs.getBoolean("highlight_note_popup_checked", false))) {
            if (!(mHighlightNoteDialogFragment.isAdded())) {
                mHighlightNoteDialogFragment.show(getSupportFragmentManager(),
                        "HighlightNoteDialogFragment", selectedHighlightTimePosition);
            }
        } else {
            if (selectedHighlightTimePosition == 0) {
                makeHighlight(3);
                try {
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Highlight_15sec");
                } catch (Exception e) {
                    VLog.e(TAG, "mlt log error");
                }
            } else if (selectedHighlightTimePosition == 1) {
                makeHighlight(4);
                try {
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Highlight_30_sec");
                } catch (Exception e) {
                    VLog.e(TAG, "mlt log error");
                }
            } else if (selectedHighlightTimePosition == 2){
                makeHighlight(5);
                try {
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Highlight_60_sec");
                } catch (Exception e) {
                    VLog.e(TAG, "mlt log error");
                }
            }
        }

    }

    @Override
    public void onKinemasterLaunchSelected() {
        try {
            MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Launch_KineMaster");
        } catch (Exception e) {
            VLog.e(TAG, "mlt log error");
        }
        // Nothing happens after the event when the engine is null or builds no intent. Otherwise
        // the app is started and this activity finishes, except in lock-task mode, where it stays
        // open.
        if (mEngine != null) {
            Intent kineIntent = mEngine.makeKinemasterIntent();
            if (kineIntent != null) {
                startActivity(kineIntent);

                if (VEUtils.isLockTaskMode(getApplicationContext())) {
                    VLog.d(TAG, "Pin mode don't finish app");
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onKinemasterDownloadSelected() {
        // Opens the store page through the editor SDK helper, then follows the same lock-task rule
        // before finishing.
        nexAssetStoreAppUtils.moveGooglePlayKineMaster(this);

        if (VEUtils.isLockTaskMode(getApplicationContext())) {
            VLog.d(TAG, "Pin mode don't finish app");
        } else {
            finish();
        }
    }

    @Override
    public void onFirstThumbnailLoadCancelButtonClicked() {
        finish();
    }

    @Override
    public void onAddedContentThumbnailLoadCancelButtonClicked() {
        // Temporary create-movie data is discarded from the edit data, the content, the engine and
        // the fragment, and the add button is enabled again.
        mEditData.getMakeVideoInfo().clearTempArrayListForCreateMovie();
        mVEContent.clearTempContentForCreateMovie();
        mEngine.clearTempClipForCreateMovie();
        if (mCreateMovieFragment != null) {
            mCreateMovieFragment.clearTempDataForCreateMovie();
            mCreateMovieFragment.setAddButtonEnable(true);
        }
        // If the canceled load was also the first one, that stage is marked done and the loading
        // view is hidden. In overflow make-video mode within create-movie, the current selection
        // is applied again via setMakeVideoContentChange.
        if (!mIsFirstThumbnailLoaded) {
            mIsFirstThumbnailLoaded = true;
            VLog.d(TAG);

            if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
                mLoadingView.setVisibility(View.GONE);
            }

            if (mEditData != null
                    && mEditData.getMakeVideoInfo().getMakeVideoMode()
                    == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW
                    && mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                setMakeVideoContentChange(mEditData.getMakeVideoInfo().getSelectedIndex(), true);
            }
        }
    }

    @Override
    public void onStyleTextUpdate(String type, String inputText){
        // A type of "TITLE" in any case replaces the title and keeps the signature. Any other type
        // replaces the signature and keeps the title.
        if (type.equalsIgnoreCase("TITLE")) {
            styleTitleSignatureUpdate(inputText, mEditData.getStyleInfo().getSignature(), true);
        } else {
            styleTitleSignatureUpdate(mEditData.getStyleInfo().getTitle(), inputText, true);
        }
    }

    @Override
    public void onSmartworldDownloadSelected() {
        // getLaunchIntentForPackage returns null when the package cannot be launched, and then
        // nothing is started.
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.lge.appbox.client");
        if (intent != null) {
            intent.putExtra("packagename", "com.lge.lgworld");
            startActivity(intent);
        }
    }

    @Override
    public void onSmartworldEnabledSelected() {
        Intent enableIntent = new Intent("com.lge.launcher3.intent.action.SHOW_RECENTLY_UNINSTALLED_LIST");
        // The launcher's list of uninstalled apps is the default target. A DISABLED market app
        // opens the system app-details settings for that package instead.
        if (AppPacakgeUtil.getMarketAppStatus(this) == AppPacakgeUtil.AppStatus.DISABLED) {
            enableIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.lge.lgworld"));
        }
        startActivity(enableIntent);
    }
        
    @Override
    public void onDeleteButtonClicked() {
        VLog.d(TAG, "");

        // Deletion affects only the text effect fragment, and only when it exists.
        if (mTextEffectFragment != null) {
            mTextEffectFragment.deleteTextItem();
        }
    }

}
