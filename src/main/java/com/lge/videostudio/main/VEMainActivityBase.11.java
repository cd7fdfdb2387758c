package com.lge.videostudio.main;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.VEFunctionControlFragment;
import com.lge.videostudio.fragment.VESlomoPlayFragment;
import com.lge.videostudio.util.VEThread;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;

import java.lang.ref.WeakReference;

/**
 * Base activity that owns the edit data, the engine and the metadata retriever threads, and
 * finishes itself once those threads have been told to stop.
 */
public class VEMainActivityBase extends FragmentActivity {

    private static final String TAG = "VEMainActivityBase";

    // Message codes for the metadata retriever handler
    private static final int msgEngineInit = 0x01;
    private static final int msgError = 0x02;
    private static final int msgAbort = -1;
    private static final int msgTimeout = 0;
    private static final int tTimeout = 10000;

    protected VEFunctionControlFragment mFunctionFragment = null;
    protected VESlomoPlayFragment mSlomoPlayFragment = null;
    protected VEEditData mEditData = null;
    protected VEEngine mEngine;
    private VEThread mThreadMetadataOnEngineInitialized = null;
    private VEThread mThreadMetadataOnSetContentDone = null;
    /**
     * Created with the activity on the main thread, so its messages are handled on the main
     * looper.
     */
    private Handler mMetadataRetrieverHandler = new MetadataRetrieverHandler(this);

    /**
     * Returns true as soon as any one of the three sources reports load done; false when all are
     * null or none is done.
     */
    private boolean metadataRetrieverThreadLoadDone() {
        boolean isThreadsAlive = false;
        if(mThreadMetadataOnEngineInitialized != null && mThreadMetadataOnEngineInitialized.isLoadDone()) {
            VLog.d(TAG, "meta thread 1 alive : " + mThreadMetadataOnEngineInitialized.isLoadDone());
            isThreadsAlive = true;
        }
        if(mEngine != null && mEngine.isMetadataRetrieverThreadLoadDone()){
            VLog.d(TAG, "meta thread 2 alive : " + mEngine.isMetadataRetrieverThreadLoadDone());
            isThreadsAlive = true;
        }
        if(mThreadMetadataOnSetContentDone != null && mThreadMetadataOnSetContentDone.isLoadDone()) {
            VLog.d(TAG, "meta thread 3 alive : " + mThreadMetadataOnSetContentDone.isLoadDone());
            isThreadsAlive = true;
        }
        VLog.d(TAG, "isThreads alive : " + isThreadsAlive);
        return isThreadsAlive;
    }

    /**
     * Flags each running thread to abort. An abort message is only posted when the engine reports
     * its own thread aborted. The timeout below is always scheduled, so the activity still
     * finishes after tTimeout (10000 ms) if no abort message gets it there first.
     */
    public boolean abortMetadataRetrieverThreads() {
        VLog.d(TAG);
        boolean isAbort = false;
        if(mThreadMetadataOnEngineInitialized != null && mThreadMetadataOnEngineInitialized.isAlive()) {
            VLog.d(TAG, "interrupt mThreadMetadataOnEngineInitialized");
            mThreadMetadataOnEngineInitialized.setAbort(true);
            isAbort = true;
        }
        if(mEngine != null && mEngine.setMetadataRetrieverThreadAbort()) {
            VLog.d(TAG, "interrupt engine metadata thread");
            mMetadataRetrieverHandler.sendEmptyMessage(msgAbort);
            isAbort = true;
        }
        if(mThreadMetadataOnSetContentDone != null && mThreadMetadataOnSetContentDone.isAlive()) {
            VLog.d(TAG, "interrupt mThreadMetadataOnSetContentDone");
            mThreadMetadataOnSetContentDone.setAbort(true);
            isAbort = true;
        }
        VLog.d(TAG, "abort : " + isAbort);
        // Finish anyway if the threads do not stop in time
        mMetadataRetrieverHandler.sendEmptyMessageDelayed(msgTimeout, tTimeout);
        return isAbort;
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive; messages arriving after collection are dropped.
     */
    private static final class MetadataRetrieverHandler extends Handler {
        WeakReference<VEMainActivityBase> wr;
        MetadataRetrieverHandler(VEMainActivityBase mab) {
            wr = new WeakReference<VEMainActivityBase>(mab);
        };

        @Override
        public void handleMessage(Message msg) {
            final VEMainActivityBase mab = wr.get();
            VLog.d(TAG, "msg what : " + msg.what);
            if(mab == null) {
                VLog.d(TAG, "mab null");
                return;
            }
            if(msg.what == msgEngineInit) {
                mab.checkStateForEngineInit();
            } else if(msg.what == msgError) {
                // An id of -1 means no toast is shown.
                final int msgId = VEUtils.getErrMessageId(msg.arg1);
                mab.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(msgId != -1) {
                            VToast.show(mab, msgId);
                        }
                    }
                });
                // Release and finish run straight away; the toast is only posted, not waited for.
                mab.mEngine.videoRelease();
                mab.finish();
            } else if(msg.what == msgAbort) {
                if(mab.metadataRetrieverThreadLoadDone()) {
                    VLog.d(TAG, "all thread dead on interrupt msg, finish");
                    // Also drops the pending timeout so finish is not called a second time.
                    mab.mMetadataRetrieverHandler.removeCallbacksAndMessages(null);
                    mab.finish();
                }
            } else if(msg.what == msgTimeout) {
                VLog.e(TAG, "Thread handing takes over 10s time out finish");
                mab.finish();
            }
        }
    }

    private static final class CleanViewTimerHandler extends Handler {
        WeakReference<VEMainActivityBase> wr;
        CleanViewTimerHandler(VEMainActivityBase mab) {
            wr = new WeakReference<VEMainActivityBase>(mab);
        };

        @Override
        public void handleMessage(Message msg) {
            VEMainActivityBase mab = wr.get();
            if(mab != null) {
                // Only mode 0 (function fragment) and mode 5 (slomo fragment) enter clean view;
                // other modes do nothing.
                if (mab.mFunctionFragment != null && mab.mEditData != null && mab.mEditData.getCurrentMode() == 0) {
                    mab.mFunctionFragment.setCleanView(true);
                } else if(mab.mSlomoPlayFragment != null && mab.mEditData != null && mab.mEditData.getCurrentMode() == 5) {
                    mab.mSlomoPlayFragment.setCleanView(true);
                }
            } else {
                VLog.d(TAG, "mab null");
            }
        }
    }

    private static final class SystemUIVisibilityHandler extends Handler {
        WeakReference<VEMainActivityBase> wr;
        SystemUIVisibilityHandler(VEMainActivityBase mab) {
            wr = new WeakReference<VEMainActivityBase>(mab);
        };

        @Override
        public void handleMessage(Message msg) {
            VEMainActivityBase mab = wr.get();
            if(mab != null) {
                int code = msg.arg1;
                VLog.d(TAG,"set fullscreen:" + code);
                // arg1 of 1 leaves full screen; any other value enters it.
                if (code == 1) {
                    VEUtils.setWindowFullScreen(false, mab.getWindow().getDecorView(), mab.getWindow());
                } else {
                    VEUtils.setWindowFullScreen(true, mab.getWindow().getDecorView(), mab.getWindow());
                }
            } else {
                VLog.d(TAG,"mab null");
            }

        }
    }
}
