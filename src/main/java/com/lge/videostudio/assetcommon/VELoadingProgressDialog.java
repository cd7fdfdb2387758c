/*
 * Shows a loading dialog whose message starts as the loading string and can be changed with
 * setMessage. Neither the back key nor an outside touch closes it, so it closes only when code
 * dismisses it. show and showWithCancel add the fragment only once, until onDismiss clears
 * mIsShown. A host activity that does not implement ThemeLoadingProgressDialogInterface is
 * accepted and only logged at attach time.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VLog;

/**
 *  DialogFragment shown while loading
 */
public class VELoadingProgressDialog extends DialogFragment {

    /**
     * Passed to setCancelable, so the dialog cannot be cancelled.
     */
    private static final boolean LOADING_CANCEL_FUNCTION_SUPPORTED = false;
    private static final String TAG = "VELoadingProgressDialog";

    private AlertDialog mDialog;
    private TextView mMessageTextView;

    private ThemeLoadingProgressDialogInterface mCallback;
    private boolean mIsShown = false;
    /**
     * show sets this false and showWithCancel sets it true.
     */
    private boolean mIsUseCancelButton = false;

    public interface ThemeLoadingProgressDialogInterface {
        /**
         *  callback method for loading cancel
         */
        void onThemeLoadingCancelButtonClicked();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Unlike the delete dialog, a failed cast is only logged, and mCallback stays null.
        try {
            mCallback = (ThemeLoadingProgressDialogInterface) activity;
        } catch (ClassCastException e) {
            VLog.d(TAG, "Activity is not implement ThemeLoadingProgressDialogInterface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getCustomView();

        mDialog = new AlertDialog.Builder(getActivity()).create();
        mDialog.setView(view);

        mDialog.setCancelable(LOADING_CANCEL_FUNCTION_SUPPORTED);

        mDialog.setCanceledOnTouchOutside(false);

        /**
         *  set back key listener - ignore back key
         */
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the event, so every back-key event, both down and up, is
                // swallowed; other keys return false and get normal handling.
                return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
            }
        });

        return mDialog;
    }

    public View getCustomView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // loading dialog layout provided outside the app package
        View view = inflater.inflate(33751062, null);
        // Kept in a field so setMessage can change the text after the dialog is built.
        mMessageTextView = (TextView) view.findViewById(android.R.id.message);
        mMessageTextView.setText(R.string.vs_loading);

        /**
         *  text1 is to be seen only in progress dialog
         */
        TextView countText = (TextView) view.findViewById(android.R.id.text1);
        // text1 is hidden when the layout has it; the null check lets the layout leave it out.
        if (null != countText) {
            countText.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (mIsShown) {
            return;
        }
        mIsShown = true;
        // Each entry point records whether a cancel button was asked for, then adds the fragment
        // the same way.
        mIsUseCancelButton = false;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void showWithCancel(FragmentManager manager, String tag) {
        if (mIsShown) {
            return;
        }
        mIsShown = true;
        mIsUseCancelButton = true;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mIsShown = false;
        super.onDismiss(dialog);
    }

    /**
     *  set enable cancel button
     */
    public void setCancelButtonEnable(boolean enable) {
        // Does nothing until the dialog is built, or when the dialog has no negative button.
        if(mDialog != null) {
            Button btn = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if(btn != null) {
                btn.setEnabled(enable);
            }
        }
    }

    public void setMessage(int mResId) {
        // A call made before the view exists is ignored, not stored, so the default loading text
        // appears once the view is built.
        if(mMessageTextView != null) {
            mMessageTextView.setText(mResId);
        }
    }
}
