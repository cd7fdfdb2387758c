/*
 * Asks the user to confirm a download, showing a message passed to show, and tells the shared
 * callback when the positive button is tapped. show adds the fragment by transaction at most once
 * per instance, guarded by mIsShown. The message survives recreation through the saved state.
 */
package com.lge.videostudio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lge.videostudio.R;

public class VEKinemasterDownloadDialogFragment extends VEBaseDialogFragment {
    private String mTitle;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The restored message overrides the one that show set.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("kinemaster_download_message");
        }
        mDialog = new AlertDialog.Builder(getActivity())
        .setMessage(mTitle)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                mIsNeedVideoResumeAfterDismiss = false;
                mCallback.onKinemasterDownloadSelected();
            }
        })
        .create();

        return mDialog;
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The title argument becomes the fragment tag and msg becomes the dialog text.
     * commitAllowingStateLoss lets the add go through even after the host has saved its state.
     */
    public void show(FragmentManager fragmentManager, final String title, final String msg) {

        if (!mIsShown) {
            mIsShown = true;
            mTitle = msg;

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.add(this, title);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the message, which is null if show was never called.
        outState.putString("kinemaster_download_message", mTitle);
        super.onSaveInstanceState(outState);
    }

}
