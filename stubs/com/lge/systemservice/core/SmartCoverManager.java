/*
 * Stand-in for the phone platform's smart cover service. A plain device has no cover, so the
 * state is always "open" (0; 1 would be closed) and registered callbacks are kept but never fire.
 */
package com.lge.systemservice.core;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class SmartCoverManager {
    private static final int COVER_OPEN = 0;

    private final List<CoverCallback> mCallbacks = new ArrayList<>();

    SmartCoverManager(Context context) {
    }

    public int getCoverState() {
        return COVER_OPEN;
    }

    public void registerCallback(CoverCallback callback) {
        synchronized (mCallbacks) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public void unRegisterCallback(CoverCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    /** Told of cover state changes. */
    public abstract static class CoverCallback {
        public abstract void onStateChanged(int state) throws RemoteException;
    }

    /** Marks a callback that wants only changes, not the current state at registration. */
    public interface NonStickyCallback {
    }
}
