/*
 * Builds a confirmation dialog that warns before a trim is reset, with a "do not show this again"
 * checkbox. Either button stores the checkbox state under "reset_warning_popup_value" in shared
 * preferences and closes the dialog. Only the positive button then tells the callback to perform
 * the reset. Canceling the dialog any other way reports a canceled edit to the callback instead.
 * onCreateDialog must run before saveChecked, because it assigns mCheckBox.
 */
package com.lge.videostudio.videostudiointernal.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.videostudio.R;

public class VETrimResetWarningDialogFragment extends VEBaseDialogFragment {
    protected static final String TAG = "VETrimResetWarningPopup";
    private CheckBox mCheckBox;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(33751061, null);
        LinearLayout content = (LinearLayout) v.findViewById(16908290);
        View message = inflater.inflate(33751045, content, false);
        View check = inflater.inflate(33751052, content, false);
        // The message is added before the checkbox, so it appears above it in the shared content
        // container.
        content.addView(message);
        content.addView(check);
        ((TextView) message.findViewById(16908308)).setText(R.string.vs_revert_message_new2);
        this.mCheckBox = (CheckBox) check.findViewById(16908289);
        // The checkbox starts checked, so pressing either button without touching it stores true.
        this.mCheckBox.setChecked(true);
        this.mCheckBox.setText(R.string.sp_do_not_show_this_again_NORMAL);
        this.mCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        builder.setView(v).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                VETrimResetWarningDialogFragment.this.saveChecked("reset_warning_popup_value");
                VETrimResetWarningDialogFragment.this.dismiss();
            }
        }).setPositiveButton(R.string.vs_revert_for_button_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                VETrimResetWarningDialogFragment.this.saveChecked("reset_warning_popup_value");
                VETrimResetWarningDialogFragment.this.dismiss();
                // The choice is saved and the dialog dismissed before the callback runs, so the
                // callback sees the committed preference.
                VETrimResetWarningDialogFragment.this.mCallback.onTrimResetButtonClicked();
            }
        }).create();
        // Kept in mDialog so dismissDialog can close it later from outside the fragment.
        this.mDialog = builder.create();
        return this.mDialog;
    }

    /**
     * Runs only for a cancel such as back or an outside tap; the button handlers call dismiss,
     * which does not lead here.
     */
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        this.mCallback.onEditingCanceled(false);
    }

    public void dismissDialog() {
        // Does nothing when no dialog has been built yet or it is already hidden.
        if (this.mDialog != null && this.mDialog.isShowing()) {
            this.mDialog.dismiss();
        }
    }

    protected void saveChecked(String strPrefTag) {
        // commit writes synchronously, so the stored value is the checkbox state at the moment of
        // the click.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.lge.videostudio_preferences", 0).edit();
        editor.putBoolean(strPrefTag, this.mCheckBox.isChecked());
        editor.commit();
    }
}
