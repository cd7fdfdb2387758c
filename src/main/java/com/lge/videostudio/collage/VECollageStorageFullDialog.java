/*
 * Builds the storage-full alert. The constructor picks and formats the message for the given case,
 * and onCreateDialog shows it with an OK button that reports the case back through the base dialog
 * callback.
 */
package com.lge.videostudio.collage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.lge.videostudio.R;

public class VECollageStorageFullDialog extends VECollageBaseDialogFragment {

    private String mMessage;
    private int mFullCase;

    /**
     * The framework recreates fragments through the no-argument constructor. These values live
     * only in fields, so a recreated dialog has a null mMessage and mFullCase 0.
     */
    public VECollageStorageFullDialog() {
    }

    /**
     * Case 2 uses a message with no sizes, case 0 formats in the internal free size, and case 1
     * formats in both the internal and external sizes. Any other value leaves mMessage null, so
     * the dialog shows only its title and button.
     */
    public VECollageStorageFullDialog(Context context, int fullCase, String sizefreeInternal,
                                      String sizefreeExternal) {
        mFullCase = fullCase;
        Resources res = context.getResources();
        switch (mFullCase) {
        case 2:
            mMessage = res.getString(R.string.vs_storage_full_all);
            break;

        case 0:
            mMessage = String.format(res.getString(R.string.vs_storage_full_internal_only),
                    sizefreeInternal);
            break;

        case 1:
            mMessage = String.format(res.getString(R.string.vs_storage_full_additional_exists),
                    sizefreeInternal, sizefreeExternal);
            break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.vs_storage_full_title).setMessage(mMessage)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the case so the receiver knows which storage condition was
                        // confirmed.
                        mCallback.onStorageFullDialogOkClicked(mFullCase);
                    }
                })
                .create();
        return mDialog;
    }

}
