/*
 * Base for help-guide dialogs, holding preferences, the dialog, a checkbox and flags that
 * subclasses fill in. createInitialGuidePopup builds an untitled dialog that ignores outside
 * touches. saveChecked stores mIsChecked under a caller-given key; mPref must be set before it is
 * called. helpDlgDismissAtOnConfiguration dismisses and drops the dialog and records that a
 * configuration change caused it.
 */
package com.lge.videostudio.fragment.gadget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.CheckBox;

import com.lge.videostudio.util.VLog;

public class VEHelpGuidePopup {
    private static final String TAG = "VEHelpGuidePopup";

    protected SharedPreferences mPref = null;
    protected Dialog mGuideDlg = null;
    protected CheckBox mCheckBox;
    protected Context mContext = null;
    protected boolean mGuide = false;
    protected boolean mIsChecked = true;
    protected boolean mIsCreatedByRotation = false;


    protected void createInitialGuidePopup(boolean isTransparent) {
        // Dialog theme given by its raw resource id
        mGuideDlg = new Dialog(mContext, 34210361);
        mGuideDlg.setCanceledOnTouchOutside(false);
        Window window = mGuideDlg.getWindow();
        // The window feature is requested here, before any content is set, as the dialog window
        // requires.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (isTransparent) {
            window.setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
        }
    }

    protected void saveChecked(String popupName) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(popupName, mIsChecked);
        editor.commit();
    }

    public boolean isPopupDlgShowing() {
        return mGuideDlg != null? mGuideDlg.isShowing() : false;
    }

    public void helpDlgDismissAtOnConfiguration(){
        if(mGuideDlg != null) {
            VLog.d(TAG, "");
            mIsCreatedByRotation = true;
            mGuideDlg.dismiss();
            mGuideDlg = null;
        }
    }
}
