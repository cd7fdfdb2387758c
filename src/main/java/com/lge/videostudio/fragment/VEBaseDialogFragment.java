/*
 * Base dialog fragment that binds each dialog to a host activity implementing
 * DialogFragmentCommunicationInterface and keeps the dialog window in immersive fullscreen. When
 * the fragment attaches, onAttach records the attach time, casts the host to the callback and
 * reports onDialogShowing. show adds the fragment through a transaction only when it is neither
 * marked shown nor already added. onStart applies the fullscreen flags to mDialog and registers
 * one focus listener; that listener posts to a weak-referenced handler, which applies the same
 * flags again. onDismiss clears both guards and tells the host whether video should resume;
 * subclasses must assign mDialog for the fullscreen steps to take effect.
 */
package com.lge.videostudio.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.lge.videostudio.util.VLog;

import java.lang.ref.WeakReference;

public class VEBaseDialogFragment extends DialogFragment {
    protected AlertDialog mDialog;
    /**
     * Set in show before the transaction commits and cleared only in onDismiss, so together with
     * isAdded it ignores a second show that arrives before the first add has completed.
     */
    protected boolean mIsShown = false; // boolean to avoid overlap
    /**
     * Passed to the host on dismiss; a subclass clears it before dismissal to tell the host not to
     * resume playback.
     */
    protected boolean mIsNeedVideoResumeAfterDismiss = true;
    /**
     * Changed only by the three-argument show and read later in onStart.
     */
    protected boolean mIsFullScreen = true;
    /**
     * Wall-clock milliseconds of the latest onAttach; 0 until the first attach.
     */
    protected long mAttachedTime;
    protected DialogFragmentCommunicationInterface mCallback;
    SystemUIVisibilityHandler mSystemUiVisibilityHandler = new SystemUIVisibilityHandler(this);

    public static final String TAG = "VEBaseDialogFragment";

    /**
     * Keeps onStart, which can run many times, from stacking focus listeners on the same window;
     * onDismiss resets it so the next window gets one.
     */
    private boolean mIsSetFocusListener = false;

    public void onActivityCreated(@Nullable Bundle saveInstanceState) {
        // With no dialog (for example when a subclass's onCreateDialog returned null), turning
        // showsDialog off makes the base onActivityCreated skip the setup it would otherwise do on
        // the dialog.
        if (getDialog() == null) {
            VLog.d(TAG);
            setShowsDialog(false);
        }
        super.onActivityCreated(saveInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAttachedTime = System.currentTimeMillis();

        try {
            mCallback = (DialogFragmentCommunicationInterface) context;
            // Runs on every attach, including re-attach after recreation, so the host sees one
            // showing call per attach.
            mCallback.onDialogShowing();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DialogFragmentCommunicationInterface");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //setFullScreen
        if (mIsFullScreen && mDialog != null
                && mDialog.getWindow() != null
                && mDialog.getWindow().getDecorView() != null
                && mDialog.getWindow().getDecorView().getViewTreeObserver() != null) {

            // OR-ing keeps the bits already set; the added flags hide the status bar, lay content
            // out behind it, and let bars shown by a swipe hide again on their own.
            mDialog.getWindow().getDecorView()
                    .setSystemUiVisibility(mDialog.getWindow().getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

            if (!mIsSetFocusListener) {
                mDialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        if (hasFocus) {
                            VLog.d(TAG, "mDialog window get focus. setFullScreen");
                            // Each focus gain sends message 0 with a 300 ms delay; the handler
                            // ignores the message contents and only applies the fullscreen flags
                            // again.
                            mSystemUiVisibilityHandler.sendEmptyMessageDelayed(0, 300);
                        }
                    }
                });

                mIsSetFocusListener = true;
            }


        }

    }

    public void show(FragmentManager manager, String tag, boolean fullscreen) {
        // Stored before show because onStart, which reads it, runs only after the transaction is
        // committed.
        mIsFullScreen = fullscreen;
        show(manager, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!mIsShown && !isAdded()) {
            mIsShown = true;
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // Allowing state loss means a show after the host saved its state does not throw, but
            // the add may be missing if that state is later restored.
            ft.commitAllowingStateLoss();
        }
    }

    public void onDismiss(DialogInterface dialog) {
        mIsShown = false;
        mIsSetFocusListener = false;
        // Relies on onAttach having set mCallback; the host decides from the flag whether to
        // resume playback.
        mCallback.onDialogDismissing(mIsNeedVideoResumeAfterDismiss);
        super.onDismiss(dialog);
    }

    public boolean isShown() {
        return mIsShown;
    }

    public long getAttachedTime() {
        return mAttachedTime;
    }

    /**
     * Static and holding only a weak reference, so a delayed message does not keep the fragment
     * alive; if the fragment was collected or has no dialog window, the message does nothing.
     */
    private static final class SystemUIVisibilityHandler extends Handler {

        WeakReference<VEBaseDialogFragment> fragmentRef;

        SystemUIVisibilityHandler(VEBaseDialogFragment fragment) {
            fragmentRef = new WeakReference<VEBaseDialogFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            VEBaseDialogFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.mDialog != null && fragment.mDialog.getWindow() != null) {
                fragment.mDialog.getWindow().getDecorView()
                        .setSystemUiVisibility(fragment.mDialog.getWindow().getDecorView().getSystemUiVisibility()
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * The base class calls only onDialogShowing and onDialogDismissing; the other methods are for
     * subclasses to report user choices to the host.
     */
    public interface DialogFragmentCommunicationInterface {
        void onFirstThumbnailLoadCancelButtonClicked();

        void onAddedContentThumbnailLoadCancelButtonClicked();

        void onResolutionSelected(int resolution);

        void onHighlightTimeSelected(int time);

        void onKinemasterDownloadSelected();

        void onKinemasterLaunchSelected();

        void onSmartworldDownloadSelected();

        void onSmartworldEnabledSelected();

        void onEditingCanceled(boolean discardEncodedFile);

        void onDialogShowing();

        void onDialogDismissing(boolean isNeedVideoResumeAfterDismiss);

        void onHighLightDialogButtonClicked(boolean isApart, int leftVolume);

        void onEncodingCanceled();

        void onStyleTextUpdate(String filterName, String text);

        void onStorageFullDialogOkClicked(int requiredSize, int availableSize);

        void onTrimResetButtonClicked();
    }
}
