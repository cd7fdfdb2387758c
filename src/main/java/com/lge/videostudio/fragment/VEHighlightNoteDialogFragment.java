/*
 * Shows a one-time confirmation dialog before a highlight is created, with a "do not show again"
 * checkbox that starts checked. show() stores the selected time index and adds the fragment with a
 * commit that allows state loss. Both buttons save the checkbox state under
 * "highlight_note_popup_checked" and report the user's choice and the index to the callback, and
 * cancelling reports false. After recreation, onCreateDialog returns null because
 * onSaveInstanceState sets the config_changed flag.
 */
package com.lge.videostudio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.videostudio.R;

public class VEHighlightNoteDialogFragment extends VEBaseDialogFragment {
    private CheckBox mCheckBox;

    private int mTimeSelectedIndex;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag is only set in onSaveInstanceState, so a recreated instance builds no dialog.
        boolean config_changed = false;
        if (savedInstanceState != null) {
            config_changed = savedInstanceState.getBoolean("config_changed");
        }
        if (config_changed) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // platform dialog layouts
        View view = inflater.inflate(33751061, null);

        // The icon-title and checkbox views are added to the platform content area in that order.
        LinearLayout content_area = (LinearLayout) view.findViewById(android.R.id.content);
        View icontitle = inflater.inflate(33751045, content_area, false);
        View checkbox = inflater.inflate(33751052, content_area, false);

        content_area.addView(icontitle);
        content_area.addView(checkbox);

        TextView title = (TextView) icontitle.findViewById(android.R.id.text1);
        title.setText(R.string.highlight_create);

        mCheckBox = (CheckBox) checkbox.findViewById(android.R.id.checkbox);
        mCheckBox.setText(R.string.sp_do_not_show_this_again_NORMAL);
        // Starts checked, so pressing either button without touching the box saves true.
        mCheckBox.setChecked(true);

        builder.setView(view);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                saveChecked("highlight_note_popup_checked");
                mCallback.onHighLightDialogButtonClicked(false, mTimeSelectedIndex);
            }
        });

        builder.setPositiveButton(R.string.vs_create, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The inherited flag is cleared only on create, not on cancel.
                mIsNeedVideoResumeAfterDismiss = false;
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                saveChecked("highlight_note_popup_checked");
                mCallback.onHighLightDialogButtonClicked(true, mTimeSelectedIndex);
            }
        });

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
        mCallback.onHighLightDialogButtonClicked(false, mTimeSelectedIndex);
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Stores the checkbox state in the app's preferences file; commit writes it synchronously.
     */
    private void saveChecked(String prop) {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.lge.videostudio_preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prop, mCheckBox.isChecked());
        // Commit the edits!
        editor.commit();
    }

    public void show(FragmentManager fragmentManager, String tag, int index) {
        // A second call on the same instance is ignored, so the dialog is not added twice.
        if (mIsShown) {
            return;
        }
        mIsShown = true;

        mTimeSelectedIndex = index;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        // Allowing state loss lets the dialog be added even after the host has saved its state.
        transaction.commitAllowingStateLoss();
    }
}
