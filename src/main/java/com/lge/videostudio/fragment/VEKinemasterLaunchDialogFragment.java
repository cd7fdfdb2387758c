/*
 * Shows a notice with a "do not show again" checkbox before opening another app, built from
 * inflated layouts rather than a plain message. Either button saves the checkbox state to the
 * app's private preferences under one key. Only the open button clears the resume flag and calls
 * the shared callback. The checkbox is set checked on every creation, so its state is not carried
 * across recreation.
 */
package com.lge.videostudio.fragment;

import android.app.Activity;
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

public class VEKinemasterLaunchDialogFragment extends VEBaseDialogFragment {
    private CheckBox mCheckBox;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Layouts for the dialog frame, the text item and the checkbox item
        View andAppDialogParent = inflater.inflate(33751061, null);

        // The text and checkbox views are inflated against the content container only for layout
        // parameters and are attached by hand, text first, which fixes their order on screen.
        LinearLayout contentParent = (LinearLayout) andAppDialogParent.findViewById(android.R.id.content);
        View textView = inflater.inflate(33751045, contentParent, false);
        View checkBoxView = inflater.inflate(33751052, contentParent,
                false);

        contentParent.addView(textView);
        contentParent.addView(checkBoxView);
        TextView text = (TextView) textView.findViewById(android.R.id.text1);
        text.setText(R.string.vs_kinemaster_open_noti);

        mCheckBox = (CheckBox) checkBoxView.findViewById(android.R.id.checkbox);
        mCheckBox.setText(R.string.sp_do_not_show_this_again_NORMAL);
        // Checked by default on each creation, so saving without touching the box stores true.
        mCheckBox.setChecked(true);
        builder.setView(andAppDialogParent);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                // The checkbox view keeps its state after dismissal, so the preference write that
                // follows still reads the user's choice.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                saveChecked("kinemaster_note_popup_checked");
            }
        });

        builder.setPositiveButton(R.string.vs_open, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                mIsNeedVideoResumeAfterDismiss = false;
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // The preference is written before the callback, so the choice is stored before
                // the launch is requested.
                saveChecked("kinemaster_note_popup_checked");
                mCallback.onKinemasterLaunchSelected();
            }
        });

        mDialog = builder.create();

        return mDialog;
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Writes synchronously with commit to the named preference file; getActivity must be non-null,
     * so this only works while the fragment is attached.
     */
    private void saveChecked(String key) {
        SharedPreferences sPref = getActivity().getSharedPreferences("com.lge.videostudio_preferences",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();

        editor.putBoolean(key, mCheckBox.isChecked());
        editor.commit();
    }
}
