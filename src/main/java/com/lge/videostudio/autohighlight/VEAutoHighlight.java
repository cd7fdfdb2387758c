/*
 * Binds to an external highlight service through IVEManager and wraps its remote calls.
 * connectIVEService stores the event number and listener, then binds; on connection the event
 * number is sent to the service and the listener is told. Each query clears and refills the one
 * shared list, mReceivedHighlightInfo, and returns that same list, so a later query overwrites
 * what an earlier caller holds. getReceivedAutoHighlightInfo reads from that list by index. Remote
 * failures are caught and printed, and the call returns null, or -1 for the music number.
 */
package com.lge.videostudio.autohighlight;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lge.pickmeinterface.IVEManager;
import com.lge.pickmeinterface.parceldata.IHighlightInfo;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;
import java.util.List;

public class VEAutoHighlight {
    private static final String TAG = "VEAutoHighlight";
    private IVEManager mIVEManager;
    private Context mContext;
    /**
     * True from onServiceConnected until onServiceDisconnected runs or the delayed check in
     * connectIVEService unbinds.
     */
    private boolean mIsBound = false;
    /**
     * Stays -1 until connectIVEService runs, and is sent to the service when it connects.
     */
    private int mEventNumber = -1;
    private List<IHighlightInfo> mReceivedHighlightInfo;
    private VEAutoHighlightInterface mListener;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            VLog.d(TAG, "ClassName : " + className);
            mIsBound = true;
            mIVEManager = IVEManager.Stub.asInterface(service);
            // The stored event number is sent as soon as the binder is available, before the
            // listener hears of the connection.
            setEdenEventID(mEventNumber);
            if (mListener != null) {
                mListener.onAutoHighlightServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected");
            // Only the flag is cleared; mIVEManager keeps the old proxy, and calls through it then
            // throw and are caught in each method.
            mIsBound = false;
        }

        @Override
        public void onBindingDied(ComponentName name) {
        }

        @Override
        public void onNullBinding(ComponentName name) {
        }
    };

    public VEAutoHighlight(Context context) {
        mContext = context;
        mReceivedHighlightInfo = new ArrayList<>();
    }

    public void connectIVEService(int eventNumber, VEAutoHighlightInterface listener) {
        VLog.d(TAG, "mIsBound : " + mIsBound);
        ComponentName cn = new ComponentName(
                "com.lge.pickme",
                "com.lge.pickme.client.ve.VEManager");
        Intent intent = new Intent();
        intent.setComponent(cn);
        mEventNumber = eventNumber;
        mListener = listener;
        // Binding is skipped when there is no context or it is already bound, but the event number
        // and listener are replaced either way.
        if (mContext != null && !mIsBound) {
            VLog.d(TAG, "bind IVE service");
            mContext.bindService(intent, mConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            // After 2000 ms on a Handler for the calling thread, which needs a Looper: if still
            // not connected, the listener gets the timeout; if connected, the service is unbound
            // and the flag cleared, so the binding lasts only this window.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!mIsBound) {
                        mListener.onAutoHighlightConnectionTimeout();
                    } else {
                        mContext.unbindService(mConnection);
                        mIsBound = false;
                    }
                }
            }, 2000);
        }
    }

    public boolean isBound() {
        VLog.d(TAG, "mIsBound : " + mIsBound);
        return mIsBound;
    }

    /**
     * Forwards the ID, and prints any exception, including one from a null mIVEManager; it returns
     * false in every case.
     */
    public boolean setEdenEventID(int eventNumber) {
        boolean res = false;

        try {
            mIVEManager.setEdenEventID(eventNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VLog.d(TAG, "res : " + res);

        return false;
    }

    public int getDefaultMusicNumber() {
        // -1 remains the result when the remote call throws, including when no binder has been
        // obtained.
        int res = -1;

        try {
            res = mIVEManager.getDefaultMusicNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
        VLog.d(TAG, "Returned default music number : " + res);

        return res;
    }

    public List<IHighlightInfo> getDefaultHighlight() {
        VLog.d(TAG);

        if (mIVEManager != null) {
            try {
                // The list is cleared before the remote call, so if that call throws, the shared
                // list is left empty and null is returned.
                mReceivedHighlightInfo.clear();
                mReceivedHighlightInfo.addAll(mIVEManager.getDefaultHighlight());
                return mReceivedHighlightInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public List<IHighlightInfo> getChangedMusicHighlight(int musicIndex, int musicStartTime,
            int musicEndTime, int musicTotalDuration) {
        VLog.d(TAG, "index : " + musicIndex + " start : " + musicStartTime + " end : " + musicEndTime + " totalMusicDuration : " + musicTotalDuration);
        if (mIVEManager != null) {
            // A trimmed range uses the modify call, a full track the plain one: with a total of
            // 30000, start 0 and end 30000 calls getMusicHighlight(index), while start 5000 calls
            // getMusicHighlightModify.
            if (musicStartTime != 0 || musicEndTime != musicTotalDuration) {
                try {
                    List<IHighlightInfo> receivedinfo = mIVEManager.getMusicHighlightModify(musicIndex, musicStartTime, musicEndTime);
                    mReceivedHighlightInfo.clear();
                    mReceivedHighlightInfo.addAll(receivedinfo);
                    return mReceivedHighlightInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    List<IHighlightInfo> receivedinfo = mIVEManager.getMusicHighlight(musicIndex);
                    mReceivedHighlightInfo.clear();
                    mReceivedHighlightInfo.addAll(receivedinfo);
                    return mReceivedHighlightInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached only when the chosen call threw; it retries the plain index query, so on the
            // full-track path getMusicHighlight can run twice.
            try {
                VLog.d(TAG, "Can't get getMusicHighlightModify(), try with getMusicHighlight()");
                List<IHighlightInfo> receivedinfo = mIVEManager.getMusicHighlight(musicIndex);
                mReceivedHighlightInfo.clear();
                mReceivedHighlightInfo.addAll(receivedinfo);
                return mReceivedHighlightInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public List<IHighlightInfo> getManualHighlight(int musicNumber, ArrayList<Uri> request) {

        if (mIVEManager != null) {
            try {
                mReceivedHighlightInfo.clear();
                mReceivedHighlightInfo.addAll(mIVEManager.getManualHighlight(musicNumber, request));
                return mReceivedHighlightInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public IHighlightInfo getReceivedAutoHighlightInfo(int dataIndex) {
        VLog.d(TAG);
        // Returns null for an index past the end of the latest result.
        if (dataIndex < mReceivedHighlightInfo.size()) {
            return mReceivedHighlightInfo.get(dataIndex);
        } else {
            return null;
        }
    }
}
