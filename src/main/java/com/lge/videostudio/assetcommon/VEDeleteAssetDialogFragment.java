/*
 * Confirmation dialog for deleting an asset. The caller sets the message with setTitle and shows
 * the dialog, and a Delete press is forwarded to the host activity, which must implement
 * OnDeleteAssetDialogListener. The message survives recreation through the saved instance state.
 * mIsShown keeps repeated show calls from adding the fragment twice until it is dismissed.
 */
package com.lge.videostudio.assetcommon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lge.videostudio.R;

public class VEDeleteAssetDialogFragment extends DialogFragment {

    private String mTitle;
    private OnDeleteAssetDialogListener mCallback;
    private Dialog mDialog;

    private boolean mIsShown = false;

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            // The host is cast on attach, so a host without the listener fails at once with a
            // ClassCastException that names it.
            mCallback = (OnDeleteAssetDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDeleteDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // A recreated fragment has lost the title set earlier, so the title is read back from
            // the key written in onSaveInstanceState.
            mTitle = savedInstanceState.getString("dialog_title");
        }

        mDialog = new AlertDialog.Builder(getActivity())
                .setMessage(mTitle)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.onDeleteButtonClicked();
                    }
                })
                .create();

        return mDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("dialog_title", mTitle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (mIsShown) {
            return;
        }

        mIsShown = true;

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the flag lets this same fragment be shown again after dismissal.
        mIsShown = false;
        super.onDismiss(dialog);
    }

    public interface OnDeleteAssetDialogListener {

        public void onDeleteButtonClicked();
    }
}
