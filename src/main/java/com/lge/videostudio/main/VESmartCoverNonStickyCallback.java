/*
 * Wraps an existing cover callback so it can be registered as a non-sticky callback, passing each
 * state change straight to the wrapped instance.
 */
package com.lge.videostudio.main;

import android.os.RemoteException;

import com.lge.systemservice.core.SmartCoverManager;

public class VESmartCoverNonStickyCallback extends SmartCoverManager.CoverCallback
        implements SmartCoverManager.NonStickyCallback {
    private SmartCoverManager.CoverCallback mCallback;

    public VESmartCoverNonStickyCallback(SmartCoverManager.CoverCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onStateChanged(int state) throws RemoteException {
        this.mCallback.onStateChanged(state);
    }
}
