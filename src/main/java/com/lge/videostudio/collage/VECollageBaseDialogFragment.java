/*
 * Base for the collage dialogs: it binds the host activity as a callback on attach, tells it when
 * a dialog is shown and dismissed, and keeps an mIsShown flag so show() adds the fragment only
 * once until it is dismissed. Subclasses build mDialog and report button actions through
 * mCallback.
 */
package com.lge.videostudio.collage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lge.videostudio.collage.collagelist.VECollageWrapper;
import com.lge.videostudio.util.VLog;

public class VECollageBaseDialogFragment extends DialogFragment {
    public static final String TAG = VECollageBaseDialogFragment.class.getSimpleName();
    protected DialogFragmentCommunicationInterface mCallback;
    protected AlertDialog mDialog;
    protected boolean mIsShown = false;

    public interface DialogFragmentCommunicationInterface {
        void onCollageDeleted(VECollageWrapper collage, int index);

        void onEncodingCanceled();

        void onStorageFullDialogOkClicked(int dialogCase);

        void onEditingCanceled();

        void onDialogShowing();

        void onDialogDismissing(VECollageBaseDialogFragment vBaseDialogFrag);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // With no dialog, turning off showsDialog before super keeps the base class from trying to
        // put a view into a missing dialog.
        if (getDialog() == null) {
            VLog.d(TAG);
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the interface; otherwise the cast fails and is
            // rethrown with a clearer message.
            mCallback = (DialogFragmentCommunicationInterface) context;
            mCallback.onDialogShowing();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DialogFragmentCommunicationInterface");
        }
    }


    /**
     * Adds the dialog only once while it is not shown, allowing state loss on commit.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (!mIsShown && !isAdded()) {
            mIsShown = true;

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the flag first lets the same instance be shown again after dismissal.
        mIsShown = false;
        mCallback.onDialogDismissing(this);
        super.onDismiss(dialog);
    }


    public boolean isShown() {
        return mIsShown;
    }
}
