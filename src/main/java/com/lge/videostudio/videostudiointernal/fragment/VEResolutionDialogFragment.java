/*
 * Builds a single-choice dialog of output resolutions taken from the edit data's request info. It
 * preselects the entry matching the currently selected resolution, reports the tapped position
 * through mCallback and then dismisses. setEditData supplies the data on first show; after
 * recreation, onCreateDialog reads the edit data and chosen index back from the bundle written by
 * onSaveInstanceState. mCallback and mDialog are inherited from the base fragment.
 */
package com.lge.videostudio.videostudiointernal.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lge.videostudio.R;
import com.lge.videostudio.videostudiointernal.VInternalLog;
import com.lge.videostudio.videostudiointernal.engine.data.VEEditData;

public class VEResolutionDialogFragment extends VEBaseDialogFragment {
    private static final String TAG = "VEResolutionDialogFragment";

    private VEEditData mEditData;

    String[] mResolutionArray;
    String mSelectedResolution;

    /**
     * -1 means nothing is selected yet. It is also the default when reading the bundle, so a
     * restored index takes precedence over matching by name.
     */
    int mSelectedIndex = -1;

    public void setEditData(VEEditData editData) {
        VInternalLog.d(TAG);
        mEditData = editData;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mEditData = savedInstanceState.getParcelable("editData");
            mSelectedIndex = savedInstanceState.getInt("resolution_selected_index", -1);
        }

        if (mEditData != null) {
            mSelectedResolution = mEditData.getRequestInfo().getOutputSelectedResolution();
            String[] resolutionArray = mEditData.getRequestInfo().getOutputResolution();
            VInternalLog.d(TAG, "mSelectedResolution:" + mSelectedResolution + ", resolution size:"
                    + (resolutionArray != null ? resolutionArray.length : 0));
            if (resolutionArray != null && resolutionArray.length > 0 && mSelectedResolution != null) {
                mResolutionArray = new String[resolutionArray.length];

                for (int i = 0; i < resolutionArray.length; i++) {
                    // Only a still-unset index is matched, so a restored index is kept. For
                    // example, selected "VGA" with the list {qcif, qvga, vga} gives index 2 by
                    // case-insensitive match.
                    if (mSelectedIndex == -1) {
                        if (mSelectedResolution.equalsIgnoreCase(resolutionArray[i])) {
                            mSelectedIndex = i;
                        }
                    }
                    // Labels are stored at the same positions as resolutionArray, so the index
                    // passed to the callback is a position in the request info's output resolution
                    // list.
                    if ("qcif".equalsIgnoreCase(resolutionArray[i])) {
                        mResolutionArray[i] = getString(R.string.resolution_qcif);
                    } else if ("qvga".equalsIgnoreCase(resolutionArray[i])) {
                        mResolutionArray[i] = getString(R.string.resolution_qvga);
                    } else if ("vga".equalsIgnoreCase(resolutionArray[i])) {
                        mResolutionArray[i] = getString(R.string.resolution_vga);
                    }
                }
                VInternalLog.d(TAG, "selected index:" + mSelectedIndex);
            }

            // When no index was found or restored, no builder is made and the method returns
            // whatever mDialog already holds.
            if (mSelectedIndex != -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.resolution)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        })
                        .setSingleChoiceItems(mResolutionArray, mSelectedIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VInternalLog.d(TAG, "selected index:" + which);
                                mSelectedIndex = which;
                                // The index is recorded before the callback, so a later save of
                                // state keeps the user's choice.
                                mCallback.onResolutionSelected(mSelectedIndex);
                                dismiss();
                            }
                        });
                mDialog = builder.create();
            }
        } else {
            VInternalLog.e(TAG, "mEditData is null");
        }

        return mDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the edit data lets onCreateDialog rebuild the list after recreation without
        // setEditData being called again.
        outState.putParcelable("editData", mEditData);
        outState.putInt("resolution_selected_index", mSelectedIndex);

        super.onSaveInstanceState(outState);
    }

}
