/*
 * Shows a one-button notice about theme speed with a do-not-show-again checkbox, and stores the
 * checkbox state in shared preferences when OK is pressed. The dialog body is assembled from three
 * inflated layouts: a container, with a title view and a checkbox view added to it. The checkbox
 * starts checked, or as saved across recreation through onSaveInstanceState. show and onDismiss
 * share mIsShown, so a second show call before dismissal adds nothing.
 */
package com.lge.videostudio.theme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.videostudio.R;

/**
 * Popup Dialog class for disabling variable theme speed
 */
public class VEThemeSpeedNoteDialogFragment extends DialogFragment {

    private CheckBox mCheckBox;
    private Dialog mDialog;
    private boolean mIsShown = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean checked = savedInstanceState != null ? savedInstanceState.getBoolean("checkbox_checked") : true;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // dialog content, title and checkbox layouts outside the app's resources
        View content = inflater.inflate(33751061, null);
        LinearLayout contentContainer = (LinearLayout) content.findViewById(android.R.id.content);

        View title = inflater.inflate(33751045, contentContainer, false);
        View checkBox = inflater.inflate(33751052, contentContainer, false);

        contentContainer.addView(title);
        contentContainer.addView(checkBox);

        TextView textView = (TextView) title.findViewById(android.R.id.text1);
        textView.setText(R.string.theme_speed_notification);

        mCheckBox = (CheckBox) checkBox.findViewById(android.R.id.checkbox);
        mCheckBox.setText(R.string.sp_do_not_show_this_again_NORMAL);
        mCheckBox.setChecked(checked);

        builder.setView(content);

        builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the OK button saves; closing the dialog any other way leaves the stored
                // preference unchanged.
                saveChecked(mCheckBox.isChecked());
                if(mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });

        mDialog = builder.create();

        return mDialog;
    }

    private void saveChecked(boolean checked) {
        // Mode 0 is MODE_PRIVATE; commit writes to storage before returning rather than in the
        // background.
        SharedPreferences setting = getActivity().getSharedPreferences("com.lge.videostudio_preferences", 0);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean("theme_speed_note_popup_checked", checked);
        editor.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mCheckBox is null before onCreateDialog has run, so nothing is saved in that case.
        if(mCheckBox != null)
            outState.putBoolean("checkbox_checked", mCheckBox.isChecked());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if(mIsShown) {
            return;
        }
        mIsShown = true;

        // Adds the fragment directly and commits allowing state loss, so a call made after the
        // activity has saved its state still proceeds instead of throwing.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the guard so the dialog can be shown again after it closes.
        mIsShown = false;
        super.onDismiss(dialog);
    }
}
