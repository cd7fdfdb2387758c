/*
 * Shows progress while a collage is being made. The isEncodingVideo argument chooses between a
 * percent progress bar with a cancel button and a plain processing message without one. Canceling
 * by button or back key calls the host's onEncodingCanceled, and the host pushes progress through
 * updateProgress.
 */
package com.lge.videostudio.collage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VLog;

public class VECollageEncodingProgressDialogFragment extends VECollageBaseDialogFragment {
    public static final String TAG = VECollageEncodingProgressDialogFragment.class.getSimpleName();
    private ProgressBar mProgressBar;
    private TextView mPercentText;
    private long mPastTimeMillis = 0;
    private boolean mIsEncodingVideo = false;

    public static final String KEY_FOR_IS_ENCODING_VIDEO = "isEncodingVideo";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String mCancelString = getActivity().getResources().getString(R.string.cancel);
        // Read before getCustomView, which picks its layout from this flag; the creator must have
        // set arguments, since getArguments() is used directly.
        mIsEncodingVideo = getArguments().getBoolean(KEY_FOR_IS_ENCODING_VIDEO, false);
        VLog.d(TAG, "mIsEncodingVideo:" + mIsEncodingVideo);
        View customView = getCustomView();
        mDialog = new AlertDialog.Builder(getActivity()).create();
        mDialog.setView(customView);
        // Touches outside do not cancel, so the back key (onCancel) and the cancel button are the
        // user's ways to stop encoding.
        mDialog.setCanceledOnTouchOutside(false);

        if (mIsEncodingVideo) {
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mCancelString,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VLog.i(TAG, "cancel button is clicked");
                            mCallback.onEncodingCanceled();
                            mDialog.dismiss();
                        }
                    });
        }
        return mDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        VLog.i(TAG, "Dialog canceled : Back key");
        mCallback.onEncodingCanceled();
        super.onCancel(dialog);
    }

    public View getCustomView() {
        View customView;

        // The video layout fills the message, percent text and a 0 to 100 bar starting at 0; the
        // other layout shows only the message and hides text1.
        if (mIsEncodingVideo) {
            customView = getActivity().getLayoutInflater().inflate(R.layout.progress_dialog_with_text_before_v50, null);
            TextView tv = (TextView) customView.findViewById(android.R.id.message);
            mPercentText = (TextView) customView.findViewById(android.R.id.text2);
            mPercentText.setVisibility(View.VISIBLE);
            mProgressBar = (ProgressBar) customView.findViewById(android.R.id.progress);

            tv.setText(R.string.vs_making_collage);
            mPercentText.setText(String.format("%d%%", 0));
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
        } else {
            customView = getActivity().getLayoutInflater().inflate(R.layout.processing_dialog, null);
            TextView tv = (TextView) customView.findViewById(android.R.id.message);
            tv.setText(R.string.vs_making_collage);
            customView.findViewById(android.R.id.text1).setVisibility(View.GONE);
        }

        return customView;
    }

    public void updateProgress(int percent) {
        // Throttled to one update per 100 ms: after an update at t=1000 ms, calls up to t=1100 are
        // dropped and the next one after that is applied. Dropped percents are not replayed, so a
        // last value arriving too soon is not shown.
        if (mIsEncodingVideo
                && mDialog != null
                && mDialog.isShowing()
                && mPastTimeMillis + 100 < System.currentTimeMillis()) {
            VLog.i(TAG, "percent = " + percent);
            mPastTimeMillis = System.currentTimeMillis();
            mProgressBar.setProgress(percent);
            mPercentText.setText(String.format("%d%%", percent));
        }
    }

    public void dismissDialog(){
        if(mDialog!=null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
