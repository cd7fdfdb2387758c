/*
 * Shows a list dialog of highlight time choices and reports the chosen row to the shared callback.
 * The choices arrive through setTime before the dialog is built. They are written to the saved
 * state as a string list, so a recreated fragment can rebuild the same list in onCreateDialog.
 */
package com.lge.videostudio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class VEHighlightTimeDialogFragment extends VEBaseDialogFragment {
    private final static String TAG = "VEHighlightTimeDialogFragment";
    String[] mTimeArray;

    public void setTime(String[] time) {
        mTimeArray = time;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the saved list replaces whatever setTime gave, while an empty or absent
        // saved list leaves mTimeArray untouched.
        if (savedInstanceState != null) {
            ArrayList<String> timeArray = savedInstanceState.getStringArrayList("highlight_time_array");
            if (timeArray != null && timeArray.size() > 0) {
                mTimeArray = new String[timeArray.size()];
                for (int i = 0; i < timeArray.size(); i++) {
                    mTimeArray[i] = timeArray.get(i);

                }
            }
        }
        // With no choices no dialog is built here, so mDialog is returned as the base class holds
        // it.
        if (mTimeArray != null && mTimeArray.length > 0) {
            mDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.highlight_auto_edit)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            dismiss();
                        }
                    })
                    .setItems(mTimeArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VLog.d(TAG, "selected index:" + which);
                            // The flag is cleared only on a selection, and cancel leaves it as it
                            // was; which is the zero-based row, so tapping the third time gives 2.
                            mIsNeedVideoResumeAfterDismiss = false;
                            mCallback.onHighlightTimeSelected(which);
                            dismiss();
                        }
                    }).create();
        }
        return mDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An empty list is still stored when there are no times, and the restore path ignores it
        // because of its size check.
        ArrayList<String> timeArray = new ArrayList<String>();
        if (mTimeArray != null && mTimeArray.length > 0) {
            for (String time : mTimeArray) {
                timeArray.add(time);
            }
        }
        outState.putStringArrayList("highlight_time_array", timeArray);
        super.onSaveInstanceState(outState);
    }
}
