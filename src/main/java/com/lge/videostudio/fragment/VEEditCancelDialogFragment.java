/*
 * Exit-confirmation dialog for editing. The negative button reports onEditingCanceled(false); the
 * positive button clears the resume flag and reports onEditingCanceled(true), and a back-key
 * cancel reports false like the negative button. A recreated instance builds no dialog, because
 * saved state always carries the config_changed flag.
 */
package com.lge.videostudio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lge.videostudio.R;

public class VEEditCancelDialogFragment extends VEBaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(savedInstanceState!=null) { // not recreated after a configuration change
            // onSaveInstanceState always writes true here, so any recreated instance returns null,
            // and the base onActivityCreated then turns off showsDialog.
            if (savedInstanceState.getBoolean("config_changed")) {
                return null;
            }
        }

        mDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.exit_message)
                .setNegativeButton(R.string.cancel_for_only_exit_popup, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mCallback.onEditingCanceled(false);
                    }
                })
                .setPositiveButton(R.string.discard_for_only_exit_popup, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cleared before the callback so the onDismiss that follows reports that
                        // video should not resume.
                        mIsNeedVideoResumeAfterDismiss = false;
                        mCallback.onEditingCanceled(true);
                    }
                }).create();

        return mDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("config_changed", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back key or an outside touch counts as keeping the encoded file, the same as the
        // negative button.
        mCallback.onEditingCanceled(false);
    }


    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
