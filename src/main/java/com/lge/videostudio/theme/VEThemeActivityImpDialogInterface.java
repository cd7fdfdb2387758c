/*
 * Activity layer that answers the dialog fragments' callbacks for theme selection, acting on the
 * engine and encoding state it inherits from VEThemeSelectionActivity. Most callbacks are empty.
 * The active ones pause playback when a dialog appears and stop encoding when the user cancels a
 * save. They also finish the activity when editing is cancelled with back, and restart encoding to
 * secondary storage from the storage-full dialog.
 */
package com.lge.videostudio.theme;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEEngineBase;
import com.lge.videostudio.fragment.VEBaseDialogFragment;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;

public class VEThemeActivityImpDialogInterface extends VEThemeSelectionActivity implements VEBaseDialogFragment.DialogFragmentCommunicationInterface {

    private static final String TAG = VEThemeActivityImpDialogInterface.class.getSimpleName();

    @Override
    public void onHighlightTimeSelected(int highlightTime) {

    }

    @Override
    public void onResolutionSelected(int resolution) {

    }

    @Override
    public void onTrimResetButtonClicked() {

    }

    @Override
    public void onDialogDismissing(boolean positive) {

    }

    /**
     * Pauses only when the engine reports PLAY, so a dialog opened over a playing preview stops
     * it; other engine states are left alone.
     */
    @Override
    public void onDialogShowing() {
        if (mEngine != null && mEngine.getState() == VEEngineBase.PLAY_STATE.PLAY) {
            mEngine.videoPause();
        }
    }

    @Override
    public void onSmartworldEnabledSelected() {

    }

    @Override
    public void onSmartworldDownloadSelected() {

    }

    @Override
    public void onFirstThumbnailLoadCancelButtonClicked() {

    }

    @Override
    public void onAddedContentThumbnailLoadCancelButtonClicked() {

    }

    @Override
    public void onHighLightDialogButtonClicked(boolean state, int buttonID) {

    }


    @Override
    public void onEncodingCanceled() {
        VLog.i(TAG, "cancel encoding : VEEngine.stop");

        // stop reason: canceled
        mEncodingStopReason = 1;
        // Encoding is stopped before the service connection is unbound, then the user is told and
        // the cancel event is sent; a failure to send is only logged and does not undo the cancel.
        mEngine.stopEncoding();
        mEncodingServiceManager.unbindFromService();
        VToast.show(this, R.string.vs_canceled);

        try {
            MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Normal_Save_Cancel");
        } catch (Exception e) {
            VLog.e(TAG, "mlt log error");
        }
    }

    @Override
    public void onEditingCanceled(boolean back) {
        if (back) {
            try {
                MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Editing_Cancel");
            } catch (Exception e) {
                VLog.e(TAG, "mlt log error");
            }
            finish();
        }
    }

    @Override
    public void onKinemasterDownloadSelected() {}

    @Override
    public void onKinemasterLaunchSelected() {}

    @Override
    public void onStyleTextUpdate(String time, String date) {}

    @Override
    public void onStorageFullDialogOkClicked(int dialog, int resolution) {
        VLog.i(TAG, "fullCase = " + dialog + " encodingMode = " + resolution);
        // Only dialog value 1 acts. It resets the stop reason, stops playback, points the save
        // path at mSecondaryPath, and binds the encoding service with the given resolution and
        // this task's id.
        if(dialog == 1){
            mEncodingStopReason = 0;
            mEngine.videoStop();
            mEncodingServiceManager.setSavePathWithSecondaryStorage(mSecondaryPath);
            mEncodingServiceManager.bindToService(resolution, getTaskId());

            // The progress fragment is shown only for resolution 0, and only if it is not already
            // added, so it is never added twice.
            if(resolution == 0){
                if (!mEncodingProgressFragment.isAdded()) {
                    mEncodingProgressFragment.show(getSupportFragmentManager(), "ThemeEncodingProgressFragment");
                }
            }
        }
    }
}
