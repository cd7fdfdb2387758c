/*
 * Confirmation dialog for leaving collage editing: the discard button reports onEditingCanceled to
 * the host, while the cancel button only closes the dialog, which AlertDialog does after any
 * button click.
 */
package com.lge.videostudio.collage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lge.videostudio.R;

public class VECollageEditCancelDialogFragment extends VECollageBaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.exit_message_collage)
                .setNegativeButton(R.string.cancel_for_only_exit_popup, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.discard_for_only_exit_popup, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mCallback.onEditingCanceled();
                    }
                }).create();
        return mDialog;
    }

    /**
     * Dismisses only while showing, so calling it when the dialog is absent or already closed does
     * nothing.
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
