/*
 * Confirmation dialog shown when the user leaves editing. The negative button and a back-key
 * cancel both report onEditingCanceled(false), which keeps the activity open. The positive button
 * first clears mIsNeedVideoResumeAfterDismiss, so the base class's dismissal callback keeps video
 * paused, then reports onEditingCanceled(true) to exit.
 */
package com.lge.videostudio.videostudiointernal.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lge.videostudio.R;

public class VEEditCancelDialogFragment extends VEBaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        mDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.exit_message)
                .setNegativeButton(R.string.cancel_for_only_exit_popup, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mCallback.onEditingCanceled(false);
                    }
                })
                .setPositiveButton(R.string.discard_for_only_exit_popup, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Must be set before the dialog dismisses, because the base class's
                        // onDismiss reads it.
                        mIsNeedVideoResumeAfterDismiss = false;
                        mCallback.onEditingCanceled(true);
                    }
                })
        .create();

        return mDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // A back-key or outside cancel is treated like the negative button: the user stays in
        // editing.
        mCallback.onEditingCanceled(false);
    }

    /**
     * Does nothing if the dialog was never built or is already hidden.
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
