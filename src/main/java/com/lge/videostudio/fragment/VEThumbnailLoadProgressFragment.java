/*
 * Shows a progress dialog for thumbnail loading with a count, a percentage, a progress bar and a
 * Cancel button. The loading mode selects both the message text and which mCallback method the
 * Cancel button calls. The total count may be set before or after the view exists and is kept
 * across recreation through the saved-state bundle. updateProgress then refreshes the bar and both
 * texts while the dialog is showing.
 */
package com.lge.videostudio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VLog;

public class VEThumbnailLoadProgressFragment extends VEBaseDialogFragment {

	private static final String TAG = "VEThumbnailLoadProgressFragment";
	/**
	 * Mode values: 0 for the first load, 1 for adding content; any value other than 0 behaves like
	 * 1.
	 */
	public static final int THUMBNAIL_LOADING_MODE_FIRST_THUMBNAIL = 0;
	public static final int THUMBNAIL_LOADING_MODE_ADD_CONTENT_THUMBNAIL = 1;

	private TextView mCountText;
	private TextView mPercentText;
	private ProgressBar mProgressBar;
    TextView mMessageTextView;

    private int mCurrentLoadingMode = THUMBNAIL_LOADING_MODE_FIRST_THUMBNAIL;
    private int mTotalCount;

	/**
	 * Only stores the mode; call updateProgressText to refresh a dialog that is already showing.
	 */
	public void setCurrentLoadingMode(int mode) {
		VLog.d(TAG, "setCurrentLoadingMode:" + mode);
		mCurrentLoadingMode = mode;
	}

    public int getCurrentLoadingMode() {
        return mCurrentLoadingMode;
    }

	public void setTotalCount(int totalCount) {
		VLog.d(TAG, "setTotalCount:" + totalCount);
		mTotalCount = totalCount;
		// Before getCustomView runs the bar does not exist yet, and getCustomView then applies
		// mTotalCount itself.
		if (mProgressBar != null) {
			mProgressBar.setMax(totalCount);
		}
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Resources res = getActivity().getResources();
		String negativeButtonText = res.getString(R.string.cancel);

		// Restores the total stored in onSaveInstanceState, so a recreated dialog shows the same
		// denominator.
		if (savedInstanceState != null) {
			mTotalCount = savedInstanceState
					.getInt("progress_dialog_total");
		}

		// Back presses cannot close the dialog; only the Cancel button ends it.
		setCancelable(false);

		View view = getCustomView();

		mDialog = new AlertDialog.Builder(getActivity()).create();

		mDialog.setView(view);

		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						VLog.i(TAG, "cancel button is clicked");
						// Dismisses first, then reports; with no callback the dialog just closes.
						mDialog.dismiss();
						if (mCallback != null) {
							if (mCurrentLoadingMode == THUMBNAIL_LOADING_MODE_FIRST_THUMBNAIL) {
								mCallback.onFirstThumbnailLoadCancelButtonClicked();
							} else {
								mCallback.onAddedContentThumbnailLoadCancelButtonClicked();
							}
						}
					}
				});

		return mDialog;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("progress_dialog_total", mTotalCount);

		super.onSaveInstanceState(savedInstanceState);

	}

	public View getCustomView() {
		// platform progress dialog layout
		View view = getActivity().getLayoutInflater().inflate(
				33751075, null);
        mMessageTextView = (TextView) view.findViewById(android.R.id.message);

		mCountText = (TextView) view.findViewById(android.R.id.text1);
		mPercentText = (TextView) view.findViewById(android.R.id.text2);
		mCountText.setVisibility(View.VISIBLE);
		mPercentText.setVisibility(View.VISIBLE);

		mProgressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        if (mCurrentLoadingMode == THUMBNAIL_LOADING_MODE_FIRST_THUMBNAIL) {
            mMessageTextView.setText(R.string.vs_loading);
        } else {
            mMessageTextView.setText(R.string.vs_adding);
        }
		// Starts at zero, for example "0 / 12" and "0%".
		mCountText.setText(String.format("%1$d / %2$d", 0, mTotalCount));
		mPercentText.setText(String.format("%d%%", 0));

		mProgressBar.setMax(mTotalCount);
		mProgressBar.setProgress(0);

		return view;
	}

	public void updateProgress(int currentCount) {
		// Updates that arrive before the dialog shows, or after it is dismissed, are dropped
		// rather than stored.
		if(mDialog == null || !mDialog.isShowing()) {
			return;
		}

		VLog.i(TAG, "currentCount = " + currentCount);
		mProgressBar.setProgress(currentCount);
		mCountText.setText(String.format("%1$d / %2$d", currentCount,
				mTotalCount));
		// Multiplying before dividing keeps integer precision: 3 of 8 gives 300 / 8 = 37, shown as
		// "37%" beside "3 / 8".
		int percent = 100 * currentCount / mTotalCount;

		mPercentText.setText(String.format("%d%%", percent));
	}

    public void updateProgressText() {
        if(mMessageTextView != null) {
            if (mCurrentLoadingMode == THUMBNAIL_LOADING_MODE_FIRST_THUMBNAIL) {
                mMessageTextView.setText(R.string.vs_loading);
            } else {
                mMessageTextView.setText(R.string.vs_adding);
            }
        }
    }

}
