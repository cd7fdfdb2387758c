/*
 * Modal encoding progress dialog with a message, a percent label and a bar that runs from 0 to
 * 100. onCreateDialog builds the view through getCustomView, blocks dismissal by outside touch and
 * wires a Cancel button. Both that button and the back key report onEncodingCanceled to the
 * activity. The activity feeds each new percentage to updateProgress, which refreshes the display
 * at most once per 100 ms while the dialog is showing.
 */
package com.lge.videostudio.videostudiointernal.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.videostudiointernal.VInternalLog;

public class VEEncodingProgressFragment extends VEBaseDialogFragment {

    public static final String TAG = "EncodingProgressDialogFragment";
    private TextView mPercentText;
    private ProgressBar mProgressBar;
    /**
     * Message text. It is null after the no-argument constructor, and then the saving string is
     * shown.
     */
    private String mTitle;

    /**
     * Time of the last display refresh, used to throttle updateProgress; starting at 0 lets the
     * first update through.
     */
    private long mPastTimeMillis = 0;

    public VEEncodingProgressFragment() {
    }

    public VEEncodingProgressFragment(String title) {
        super();
        mTitle = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String cancelStr;

        cancelStr = getActivity().getResources().getString(R.string.cancel);

        //Use the Builder class for convenient dialog construction
        View customView = getCustomView();
        mDialog = new AlertDialog.Builder(getActivity()).create();
        mDialog.setView(customView);
        // Only outside touches are blocked; the back key still cancels, and onCancel handles that.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VInternalLog.i(TAG, "cancel button is clicked");
                mCallback.onEncodingCanceled();
                // Dismissing the dialog also reaches the base class's onDismiss, which reports to
                // the activity.
                mDialog.dismiss();
            }
        });

        return mDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        VInternalLog.i(TAG, "Dialog canceled : Back key");
        mCallback.onEncodingCanceled();
        super.onCancel(dialog);
    }

    public View getCustomView() {
        // Progress layout from the platform resource package
        View custom = getActivity().getLayoutInflater().inflate(33751075, null);
        TextView mTextView = (TextView) custom.findViewById(android.R.id.message);

        // The percent label lives in text2 and is made visible explicitly.
        mPercentText = (TextView) custom.findViewById(android.R.id.text2);
        mPercentText.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar) custom.findViewById(android.R.id.progress);

        if (mTitle != null) {
            mTextView.setText(mTitle);
        } else {
            mTextView.setText(R.string.vs_saving);
        }

        // The bar starts at 0% with a maximum of 100, so updateProgress can pass percentages
        // straight through.
        mPercentText.setText(String.format("%d%%", 0));
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        return custom;
    }

    public void updateProgress(int percent) {
        if (mDialog != null && mDialog.isShowing()) {
            // Drops updates that come within 100 ms of the last refresh. For example, after a
            // refresh, calls 50 and 120 ms later display only the 120 ms value.
            if (mPastTimeMillis + 100 < System.currentTimeMillis()) {
                VInternalLog.i(TAG, "percent = " + percent);
                mPastTimeMillis = System.currentTimeMillis();
                mProgressBar.setProgress(percent);
                mPercentText.setText(String.format("%d%%", percent));
            }
        }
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
