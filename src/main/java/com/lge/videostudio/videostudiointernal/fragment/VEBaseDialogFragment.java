/*
 * Keeps a dialog's window in immersive full screen and reports the dialog's lifecycle to the
 * hosting activity. onAttach casts the activity to DialogFragmentCommunicationInterface and
 * announces onDialogShowing. After a subclass has built mDialog, onStart ORs the full-screen flags
 * into the decor view. It also registers one focus listener, which re-applies the flags through a
 * delayed handler message whenever the window regains focus. show ignores repeat calls while the
 * dialog is up, and onDismiss clears both guards and tells the activity whether video should
 * resume.
 */
package com.lge.videostudio.videostudiointernal.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lge.videostudio.videostudiointernal.VInternalLog;

import java.lang.ref.WeakReference;

public class VEBaseDialogFragment extends DialogFragment {
    public static final String TAG = "VEBaseDialogFragment";
    /**
     * Subclasses set this in onCreateDialog, and it stays null until then, so every window access
     * here checks it first.
     */
    protected AlertDialog mDialog;
    /**
     * Guards show against double display and is reset only in onDismiss.
     */
    private boolean mIsShown = false;
    /**
     * Keeps onStart from adding a second focus listener when it runs again for the same dialog.
     * onDismiss clears it, so the next showing registers on its new window.
     */
    private boolean mIsSetFocusListener = false;

    protected DialogFragmentCommunicationInterface mCallback;
    /**
     * Passed to onDialogDismissing. Subclasses set it false when dismissal should leave video
     * paused, as the discard button of the edit cancel dialog does.
     */
    protected boolean mIsNeedVideoResumeAfterDismiss = true;

    SystemUIVisibilityHandler mSystemUiVisibilityHandler = new SystemUIVisibilityHandler(this);

    /**
     * Holds the fragment weakly, so a delayed message still queued after the fragment is gone does
     * not keep it alive; that message then does nothing.
     */
    private static final class SystemUIVisibilityHandler extends Handler {
        WeakReference<VEBaseDialogFragment> wr;

        SystemUIVisibilityHandler(VEBaseDialogFragment fragment) {
            wr = new WeakReference<VEBaseDialogFragment>(fragment);
        }


        @Override
        public void handleMessage(Message msg) {
            VEBaseDialogFragment fragment = wr.get();
            // Each link is checked because the dialog or its window may be gone by the time the
            // delayed message arrives.
            if (fragment != null && fragment.mDialog != null && fragment.mDialog.getWindow() != null) {
                // ORs onto the current flags instead of replacing them, so visibility bits already
                // set are kept.
                fragment.mDialog.getWindow().getDecorView().setSystemUiVisibility(fragment.mDialog.getWindow().getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * The hosting activity must implement these callbacks, and onAttach enforces that by casting.
     */
    public interface DialogFragmentCommunicationInterface {
        public void onResolutionSelected(int resolution);

        public void onEditingCanceled(boolean isNeedExitActivity);

        public void onEncodingCanceled();

        public void onStorageFullDialogOkClicked(int DialogStatus, int Requestcode);

        public void onDialogShowing();

        public void onDialogDismissing(boolean resumeVideo);

        public void onTrimResetButtonClicked();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is rethrown with the activity's name, so a host lacking the interface
            // fails at attach time rather than at the first callback.
            mCallback = (DialogFragmentCommunicationInterface) activity;
            // The activity is told the dialog is showing at attach time, before onCreateDialog has
            // built it.
            mCallback.onDialogShowing();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DialogFragmentCommunicationInterface");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // onCreateDialog has run by the time onStart is called, so the flags apply on the first
        // start. The chain of checks skips all setup if any piece is unavailable.
        if (mDialog != null
                && mDialog.getWindow() != null
                && mDialog.getWindow().getDecorView() != null
                && mDialog.getWindow().getDecorView().getViewTreeObserver() != null) {
            mDialog.getWindow().getDecorView().setSystemUiVisibility(mDialog.getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            if (!mIsSetFocusListener) {
                mDialog.getWindow().getDecorView().getViewTreeObserver().
                        addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                            @Override
                            public void onWindowFocusChanged(boolean hasFocus) {
                                if (hasFocus) {
                                    VInternalLog.d(TAG, "mDialog window get focus. setFullScreen");
                                    // Instead of setting the flags right away, a message is posted
                                    // 300 ms later, so the handler re-applies full screen after
                                    // the focus change has settled.
                                    mSystemUiVisibilityHandler.sendEmptyMessageDelayed(0, 300);
                                }
                            }
                        });

                mIsSetFocusListener = true;
            }
        }

    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // A second call while shown returns early, so the same fragment is not committed to the
        // manager again.
        if (mIsShown) {
            return;
        }
        mIsShown = true;
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing both guards lets this instance be shown again and re-register its focus
        // listener.
        mIsShown = false;
        mIsSetFocusListener  = false;
        mCallback.onDialogDismissing(mIsNeedVideoResumeAfterDismiss);
        super.onDismiss(dialog);
    }
}
