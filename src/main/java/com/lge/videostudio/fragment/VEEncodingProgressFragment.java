/*
 * Modal progress dialog shown while encoding, with a percent label and a bar running from 0 to
 * 100. The title comes from the constructor or falls back to a default string. The cancel button
 * and the back key both report onEncodingCanceled to the host. updateProgress changes the display
 * at most once per 100 ms, and only while the dialog is showing. As with the edit-cancel dialog,
 * an instance recreated from saved state builds no dialog.
 */
package com.lge.videostudio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VLog;

public class VEEncodingProgressFragment extends VEBaseDialogFragment {

    private ProgressBar mProgressBar;
    private TextView mPercentText;
    private String mTitle;
    /**
     * Time of the last applied update; starting at 0 makes the first update pass the throttle.
     */
    private long mPastTimeMillis = 0;
    public static final String TAG = "EncodingProgressDialogFragment";

    /**
     * The title is held only in this field and is not saved, so an instance built with the no-arg
     * constructor shows the default text.
     */
    public VEEncodingProgressFragment(String title) {
        mTitle = title;
    }

    public VEEncodingProgressFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(savedInstanceState!=null) {
            if (savedInstanceState.getBoolean("config_changed")) { // not recreated after a configuration change
                return null;
            }
        }
        String cancelLabel = getActivity().getResources().getString(R.string.cancel);
        View dialogView = getCustomView();

        mDialog = new AlertDialog.Builder(getActivity()).create();
        mDialog.setView(dialogView);
        // Outside touches do not dismiss the dialog, but the back key still cancels it and reaches
        // onCancel.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        VLog.i(TAG, "cancel button is clicked");
                        mCallback.onEncodingCanceled();
                        // Dismissal comes after the host is told, and it triggers the base
                        // onDismiss callback.
                        mDialog.dismiss();
                    }
                });
        return mDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("config_changed", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        VLog.i(TAG, "Dialog canceled : Back key");
        mCallback.onEncodingCanceled();
        // The host is notified before the framework handles the cancel.
        super.onCancel(dialog);
    }

    public View getCustomView() {
        // progress dialog layout from the platform resources
        View view = getActivity().getLayoutInflater().inflate(33751075, null);
        // Relies on the inflated layout containing the message, text2 and progress ids; a missing
        // id leaves that view null.
        TextView title = (TextView) view.findViewById(android.R.id.message);
        mPercentText = (TextView) view.findViewById(android.R.id.text2);
        mPercentText.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar) view.findViewById(android.R.id.progress);

        if (mTitle != null) {
            title.setText(mTitle);
        } else {
            title.setText(R.string.vs_saving);
        }

        // Display starts at "0%" with the bar empty.
        mPercentText.setText(String.format("%d%%", 0));
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        return view;
    }

    public void updateProgress(int percent) {
        // Updates are dropped until the dialog is showing.
        if (mDialog != null && mDialog.isShowing()) {

            // Example: if the last update was applied at t=1000, a call at t=1050 is dropped and
            // one at t=1101 is applied; dropped percents are not queued for later.
            if ((mPastTimeMillis + 100) < System.currentTimeMillis()) {
                VLog.i(TAG, "percent = " + percent);
                mPastTimeMillis = System.currentTimeMillis();
                mProgressBar.setProgress(percent);
                mPercentText.setText(String.format("%d%%", percent));
            }
        }

    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
