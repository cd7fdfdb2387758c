/*
 * A dialog that tells the user storage is full. The constructor picks the message by case:
 * internal storage only, an additional storage present, or all storage full. Pressing OK passes
 * the case and the encoding mode to the host callback. Cancelling restores full-screen unless the
 * activity is in multi-window mode.
 */
package com.lge.videostudio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VEUtils;

public class VEStorageFullDialogFragment extends VEBaseDialogFragment {

    private String mMessage;
    private int mFullCase;
    /**
     * The sentinel -1 marks "not set"; onCreateDialog refuses to build a dialog while it is
     * negative.
     */
    private int mEncodingMode = -1;

    /**
     * A fragment built this way has no message and an encoding mode of -1, so onCreateDialog
     * returns null.
     */
    public VEStorageFullDialogFragment() {
        // Empty constructor is required.
    }

    public VEStorageFullDialogFragment(Context context, int fullCase,
            String firstStorage, String secondStorage, int encodingMode) {
        mFullCase = fullCase;
        Resources res =  context.getResources();
        // Case 0 formats one storage name and case 1 formats two. Any value other than 0, 1 or 2
        // leaves the message null, so no dialog is built.
        switch (mFullCase) {
        case 0:
            mMessage = String.format(
                    res.getString(R.string.vs_storage_full_internal_only),
                    firstStorage);
            break;
        case 1:
            mMessage = String.format(
                res.getString(R.string.vs_storage_full_additional_exists),
                firstStorage, secondStorage);
            break;
        case 2:
            mMessage = res.getString(R.string.vs_storage_full_all);
            break;
        }
        mEncodingMode = encodingMode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mMessage == null || mEncodingMode < 0) {
            return null;
        }

        mDialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.vs_storage_full_title)
            .setMessage(mMessage)
            .setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCallback.onStorageFullDialogOkClicked(mFullCase, mEncodingMode);
                        }
            })
            .create();
        return mDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // getActivity() is null once the fragment is detached, so full-screen is restored only
        // while an activity is attached and not split.
        if (getActivity() != null && !getActivity().isInMultiWindowMode()) {
            VEUtils.setWindowFullScreen(true, getActivity().getWindow().
                    getDecorView(), getActivity().getWindow());
        }
        super.onCancel(dialog);
    }
}
