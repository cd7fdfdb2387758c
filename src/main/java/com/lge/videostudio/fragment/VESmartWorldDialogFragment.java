/*
 * Shows a prompt about the market app, chosen by the status that AppPacakgeUtil reports. When the
 * app is not installed, the dialog gives a download message and its positive button calls
 * mCallback.onSmartworldDownloadSelected. For any other status, it gives a trash or disabled
 * message and its positive button calls mCallback.onSmartworldEnabledSelected. Both cancel buttons
 * use empty listeners, so they only close the dialog.
 */
package com.lge.videostudio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lge.videostudio.R;
import com.lge.videostudio.util.AppPacakgeUtil;

public class VESmartWorldDialogFragment extends VEBaseDialogFragment {

    private String mMessage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppPacakgeUtil.AppStatus LGMarketStatus = AppPacakgeUtil.getMarketAppStatus(getContext());
        if (LGMarketStatus == AppPacakgeUtil.AppStatus.NOT_INSTALLED) {
            mMessage = getString(R.string.app_download_popup_message);
            mDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(mMessage)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCallback.onSmartworldDownloadSelected();
                        }
                    }).create();
        } else {
            // A status other than IN_TRASH or DISABLED leaves mMessage at its earlier value, which
            // is null the first time.
            if (LGMarketStatus == AppPacakgeUtil.AppStatus.IN_TRASH) {
                mMessage = getString(R.string.lg_market_deleted_temporary);
            } else if (LGMarketStatus == AppPacakgeUtil.AppStatus.DISABLED) {
                mMessage = getString(R.string.app_disabled_message);
            }

            mDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(mMessage)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCallback.onSmartworldEnabledSelected();
                        }
                    }).create();
        }

        return mDialog;
    }

    public void dismissDialog() {
        // Dismisses only when a dialog exists and is showing, so calling this before creation or
        // after a close does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
