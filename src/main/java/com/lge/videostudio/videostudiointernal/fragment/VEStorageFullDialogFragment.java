/*
 * Shows a storage-full alert whose message the constructor picks by case number. Case 0 formats
 * the internal remaining size, case 1 formats both the internal and additional sizes, and case 2
 * uses fixed text. Pressing OK passes the case and encoding mode to mCallback. The message, case
 * and mode go into the bundle, so the no-argument constructor path used on recreation gets them
 * back in onCreateDialog. Cancelling restores the full-screen window unless the activity is in
 * multi-window mode.
 */
package com.lge.videostudio.videostudiointernal.fragment;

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
     * -1 is the default both here and when read back from the bundle.
     */
    private int mEncodingMode = -1;

    private static final String KEY_MESSAGE = "storage_full_message";
    private static final String KEY_FULL_CASE = "storage_full_case";
    private static final String KEY_ENCODING_MODE = "storage_full_encoding_mode";

    /**
     * Fragment recreation goes through this constructor, leaving the fields unset until
     * onCreateDialog reads the saved bundle.
     */
    public VEStorageFullDialogFragment() {

    }

    public VEStorageFullDialogFragment(Context context, int fullCase, String internalRemainingSize, String additionalRemainingSize, int encodingMode) {
        mFullCase = fullCase;
        Resources resource = context.getResources();
        switch (mFullCase) {
            case 0:
                mMessage = String.format(resource.getString(R.string.vs_storage_full_internal_only), internalRemainingSize);
                break;
            case 1:
                mMessage = String.format(resource.getString(R.string.vs_storage_full_additional_exists), internalRemainingSize, additionalRemainingSize);
                break;
            case 2:
                mMessage = resource.getString(R.string.vs_storage_full_all);
                break;
            // Any other case leaves mMessage null.
            default:
                break;
        }
        mEncodingMode = encodingMode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mMessage = savedInstanceState.getString(KEY_MESSAGE);
            mFullCase = savedInstanceState.getInt(KEY_FULL_CASE);
            mEncodingMode = savedInstanceState.getInt(KEY_ENCODING_MODE, -1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.vs_storage_full_title)
                .setMessage(mMessage)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No dismiss call is needed because an AlertDialog button click closes the
                        // dialog itself.
                        mCallback.onStorageFullDialogOkClicked(mFullCase, mEncodingMode);
                    }
                });

        mDialog = builder.create();

        return mDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_MESSAGE, mMessage);
        outState.putInt(KEY_FULL_CASE, mFullCase);
        outState.putInt(KEY_ENCODING_MODE, mEncodingMode);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // getActivity can be null once the fragment is detached, so the window is touched only
        // while the fragment is still attached.
        if(getActivity() != null) {
            if (!getActivity().isInMultiWindowMode()) {
                VEUtils.setWindowFullScreen(true, getActivity().getWindow().getDecorView(), getActivity().getWindow());
            }
        }
        super.onCancel(dialog);
    }
}
