/*
 * Asks the user to confirm reverting a trim and offers a do-not-show-again check box that starts
 * checked. Both buttons write the check box state to shared preferences under
 * reset_warning_popup_value before dismissing. The revert button then also calls
 * mCallback.onTrimResetButtonClicked. Cancelling the dialog, for example with Back, calls
 * onEditingCanceled(false) without saving.
 */
package com.lge.videostudio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean isRotated = false;
        if (savedInstanceState != null) {
            // onSaveInstanceState always stores true, so a fragment rebuilt from saved state
            // returns null here and creates no dialog.
            isRotated = savedInstanceState.getBoolean("config_changed");
        }
        if (isRotated) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater dialogInflater;
        View view;
        View layoutMessage;
        View layoutCheckBox;
        LinearLayout parentView;

        dialogInflater = getActivity().getLayoutInflater();

        // platform dialog layouts: container, message text box and check box
        view = dialogInflater.inflate(
                33751061, null);

        // The message and check box layouts take this container as parent for their layout
        // parameters, then are added in order, message above check box.
        parentView = (LinearLayout) view.findViewById(android.R.id.content);

        layoutMessage = dialogInflater.inflate(
                33751045, parentView, false);

        layoutCheckBox = dialogInflater.inflate(
                33751052, parentView, false);

        parentView.addView(layoutMessage);
        parentView.addView(layoutCheckBox);

        ((TextView)layoutMessage.findViewById(android.R.id.text1))
                .setText(R.string.vs_revert_message_new2);

        mCheckBox = (CheckBox) layoutCheckBox.findViewById(android.R.id.checkbox);
        mCheckBox.setChecked(true);
        mCheckBox.setText(R.string.sp_do_not_show_this_again_NORMAL);
        // The click listener does nothing; the state is read only when a button saves it.
        mCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        builder.setView(view).setNegativeButton(R.string.cancel, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveChecked("reset_warning_popup_value");
                        dismiss();
                    }
                }).setPositiveButton(R.string.vs_revert_for_button_label, 
                    new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cleared before dismiss, so the flag is already false when
                                // dismissal runs; the cancel button leaves it unchanged.
                                mIsNeedVideoResumeAfterDismiss = false;
                                saveChecked("reset_warning_popup_value");
                                dismiss();
                                // The callback runs after the preference is written and the dialog
                                // is dismissed.
                                mCallback.onTrimResetButtonClicked();
                            }
                    }).create();

        mDialog = builder.create();
        return mDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("config_changed", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or any other cancellation skips saveChecked, so the check box choice is not stored.
        mCallback.onEditingCanceled(false);
    }

    /**
     * Dismisses only a dialog that exists and is showing; otherwise it does nothing.
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Writes the box's state to the app preference file in private mode; commit writes
     * synchronously, so the value is stored before the dismiss that follows.
     */
    protected void saveChecked(String prefkey) {
        SharedPreferences pref = getActivity().getSharedPreferences(
                "com.lge.videostudio_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(prefkey, mCheckBox.isChecked());
        edit.commit();
    }
}
