/*
 * Shows a progress dialog for deleting assets, with a "done / total" count, a percent and a
 * progress bar. The host activity must implement DeleteAssetProgressDialogInterface; onAttach
 * enforces this, and the cancel button reports to it. Callers set the total before showing, pass
 * completed counts to updateProgress, and close the dialog with dismissDialog. The total is kept
 * across recreation through the saved state bundle. The mIsShown flag makes repeated show calls
 * add the fragment only once, until onDismiss clears it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VLog;

public class VEDeleteAssetProgressDialogFragment extends DialogFragment{

    private static final String TAG = "VEDeleteAssetProgressDialogFragment";
    /**
     * Number of items to delete. It is the progress bar maximum and the divisor for the percent,
     * and it is restored from saved state under "progress_dialog_total".
     */
    private int mTotalCount;
    private ProgressBar mProgressBar;
    private TextView mCountText;
    private TextView mPercentText;
    /**
     * Built in onCreateDialog and null before that, which is why updateProgress and dismissDialog
     * check it.
     */
    protected AlertDialog mDialog;
    private DeleteAssetProgressDialogInterface mCallback;
    /**
     * Set by show and cleared by onDismiss, so a second show before dismissal is ignored.
     */
    private boolean mIsShown = false;

    public interface DeleteAssetProgressDialogInterface {
        /**
         *  callback method for delete cancel
         */
        void onDeleteAssetCancelButtonClicked();
    }

    /**
     * setter for total count
     */
    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host that lacks the interface fail when the fragment attaches,
            // not later when cancel is clicked.
            mCallback = (DeleteAssetProgressDialogInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DeleteThemeProgressDialogInterface");
        }
    }

    /**
     * called when dialog is created
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String cancelButtonString = getActivity().getResources().getString(R.string.cancel);

        // On recreation, the saved total replaces the field, which a new fragment instance would
        // otherwise hold as 0.
        if (savedInstanceState != null) {
            mTotalCount = savedInstanceState.getInt("progress_dialog_total");
        }

        // Runs after the total is restored, because getCustomView reads mTotalCount for the
        // initial text and the progress maximum.
        View view = getCustomView();

        mDialog = new AlertDialog.Builder(getActivity()).create();
        mDialog.setView(view);

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setButton(Dialog.BUTTON_NEGATIVE, cancelButtonString,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VLog.i(TAG, "cancel button is clicked");
                        // The dialog is closed before the host is told, so the host's cancel
                        // handling runs with the dialog already gone.
                        mDialog.dismiss();

                        /**
                         *  cancel possible if callback is not null
                         */
                        if(null != mCallback) {
                            mCallback.onDeleteAssetCancelButtonClicked();
                        }
                    }
                });
        return mDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onCreateDialog reads back.
        outState.putInt("progress_dialog_total", mTotalCount);
        super.onSaveInstanceState(outState);
    }

    /**
     * create custom view for dialog
     */
    public View getCustomView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // progress dialog layout provided outside the app package
        View view = inflater.inflate(33751075, null);
        // The inflated layout must provide the message, text1, text2 and progress ids;
        // findViewById returns null for an absent id, and the setters below would then throw.
        TextView text = (TextView) view.findViewById(android.R.id.message);
        mCountText = (TextView) view.findViewById(android.R.id.text1);
        mPercentText = (TextView) view.findViewById(android.R.id.text2);
        mCountText.setVisibility(View.VISIBLE);
        mPercentText.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar) view.findViewById(android.R.id.progress);

        text.setText(R.string.ve_delete_progress_title);
        // Starting state: with a total of 8 this shows "0 / 8" and "0%".
        mCountText.setText(String.format("%1$d / %2$d", 0, mTotalCount));
        mPercentText.setText(String.format("%d%%", 0));

        // The maximum equals the item count, so setProgress can take the completed count directly.
        mProgressBar.setMax(mTotalCount);
        mProgressBar.setProgress(0);

        return view;
    }

    /**
     * update delete progress
     */
    public void updateProgress(int completedCount) {
        // Updates are dropped, not queued, before the dialog is built or while it is hidden.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                VLog.i(TAG, "currentCount = " + completedCount);
                mProgressBar.setProgress(completedCount);
                mCountText.setText(String.format("%1$d / %2$d", completedCount, mTotalCount));
                // Multiplying before dividing keeps the integer result useful: 3 of 8 gives 300 /
                // 8 = 37, truncated, where 3 / 8 * 100 would give 0.
                int percent = completedCount * 100 / mTotalCount;
                mPercentText.setText(String.format("%d%%", percent));
            }
        }
    }

    /**
     *  dismiss dialog
     */
    public void dismissDialog(){
        // Does nothing if the dialog was never created or is already hidden.
        if ( mDialog != null) {
            if ( mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (mIsShown) {
            return;
        }
        mIsShown = true;
        // The add is committed with commitAllowingStateLoss, so showing after the activity has
        // saved its state does not throw, though the add may not survive a restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the flag lets the same fragment be shown again.
        mIsShown = false;
        super.onDismiss(dialog);
    }
}
