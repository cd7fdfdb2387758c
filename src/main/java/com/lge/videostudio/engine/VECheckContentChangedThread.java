/*
 * Runs on its own thread to look up each content path through the content resolver, dropping every
 * path that yields no Uri. It reports the remaining paths to the listener only if at least one
 * path was dropped. stopChecking may be called from another thread to end the scan early, and once
 * it has cleared the listener no callback is made.
 */
package com.lge.videostudio.engine;

import android.content.Context;
import android.net.Uri;

import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class VECheckContentChangedThread  extends Thread{
    private static final String TAG = "VECheckContentChangedThread";
    private Context mContext;
    private ArrayList<String> mCheckContentPath = null;
    private volatile boolean mIsRunning;
    private volatile VEOnContentListener mListener = null;


    /**
     * Copies the given paths, so later changes to the caller's list do not affect the check.
     */
    public VECheckContentChangedThread(Context context, VEOnContentListener listener, ArrayList<String> contentPaths) {
        this.mContext = context;
        this.mListener = listener;
        this.mCheckContentPath = new ArrayList<String>();
        this.mCheckContentPath.addAll(contentPaths);
    }

    public void stopChecking(){
        mIsRunning = false;
        mListener = null;
    }

    public void run() {
        VLog.d(TAG, "checkContentChanged run");
        mIsRunning = true;
        boolean isContentChanged = false;
        // The loop walks this snapshot while unavailable paths are removed from mCheckContentPath,
        // which avoids a ConcurrentModificationException on the list being changed.
        ArrayList<String> checkPaths = new ArrayList<String>(mCheckContentPath);

        if (checkPaths.size() > 0){
            for (String path : checkPaths)
            {
                if (!mIsRunning || mContext == null)
                {
                    VLog.d(TAG, "mIsRunning is false. Just stop");
                    return;
                }
                Uri uri = VEUtils.getUriFromFilePath(mContext.getContentResolver(), path);

                //If uri is null, it represent content is not available.
                boolean available = false;
                if (uri != null){
                    available = true;
                }

                VLog.d(TAG, "path:"+path +", available:"+available + ", uri:"+uri);

                if (!available){
                    boolean removed = mCheckContentPath.remove(path);
                    VLog.d(TAG, "remove:"+removed);
                    isContentChanged = true;
                }
            }
        }

        if (isContentChanged){
            ArrayList<String> infos = new ArrayList<String>();

            if (mCheckContentPath.size() > 0)
            {
                VLog.d(TAG, "mCheckContentPath.size():"+mCheckContentPath.size());
                infos.addAll(mCheckContentPath);
            }

            // The volatile field is read only once, so a stopChecking call between the null test
            // and the call cannot cause a null dereference; the list passed is empty when every
            // path was dropped.
            VEOnContentListener listener = mListener;
            if (listener != null){
                listener.onContentChanged(infos);
            }else{
                VLog.d(TAG, "Listener is null");
            }
        }
    }

}
