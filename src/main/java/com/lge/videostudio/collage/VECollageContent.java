/*
 * Tracks the file paths chosen for a collage. onCreate resolves the URIs in the intent's
 * EXTRA_STREAM on a background thread and registers an observer on external image media; each
 * media change starts a VECheckContentChangedThread, stopping the previous one. Both routes report
 * through mInnerListener, which updates mContentPath and then forwards to the activity's listener.
 * onDestory unregisters the observer, and stopContentChecking stops a running check.
 */
package com.lge.videostudio.collage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.lge.videostudio.engine.VECheckContentChangedThread;
import com.lge.videostudio.engine.VEOnContentListener;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class VECollageContent {
    private static final String TAG = "VECollageContent";
    private Context mContext = null;
    /**
     * Volatile because onSetContentDone replaces it from the loading thread while other threads
     * read it; getContentPath hands out copies.
     */
    private volatile ArrayList<String> mContentPath = new ArrayList<String>();

    private ContentObserver mContentObserver;

    private Thread mSetContentThread = null;
    private SetContentRunnable mSetContentRunnable = null;

    private VEOnContentListener mActivityListener;
    private VECheckContentChangedThread mCheckContentChangedThread;

    private VEOnContentListener mInnerListener = new VEOnContentListener() {

        @Override
        public void onContentChanged(ArrayList<String> contentPaths) {
            // Contents are replaced in place before the activity is told, so its callback can
            // already read the new paths.
            mContentPath.clear();
            mContentPath.addAll(contentPaths);

            if(mActivityListener != null){
                mActivityListener.onContentChanged(contentPaths);
            }
        }

        @Override
        public void onSetContentDone(ArrayList<String> contentPaths) {
            // An empty result keeps the previous list, for example when every URI was skipped as a
            // NAS file or an unavailable path; the activity is notified either way.
            if(contentPaths.size() > 0 ) {
                mContentPath = new ArrayList<String>(contentPaths);
            }

            if(mActivityListener != null){
                mActivityListener.onSetContentDone(contentPaths);
            }
        }
    };

    public VECollageContent(Context context, VEOnContentListener listener) {
        this.mContext = context;
        this.mActivityListener = listener;
    }

    /**
     * Must be called on a thread with a Looper, since regContentObserver creates a Handler with
     * the no-argument constructor, which binds to the current thread's Looper.
     */
    public void onCreate(Intent intent) {
        mSetContentRunnable = new SetContentRunnable(intent, mInnerListener);
        mSetContentThread = new Thread(mSetContentRunnable);
        mSetContentThread.start();
        regContentObserver();
    }

    public void onDestory() {
        unregContentObserver();
    }

    /**
     * Returns a copy, so callers can change it without touching the tracked list.
     */
    public ArrayList<String> getContentPath() {
        ArrayList<String> retList = new ArrayList<String>();
        for (String string : mContentPath) {
            retList.add(string);
        }
        return retList;
    }

    public void setContentPath(ArrayList<String> contentPath) {
        mContentPath.clear();
        for (String string : contentPath) {
            mContentPath.add(string);
        }
    }

    /**
     * Removes only the first entry equal to oldPath and appends newPath at the end, so order
     * changes: [a, b, c] with b replaced by d becomes [a, c, d]. If oldPath is absent, newPath is
     * still appended.
     */
    public void changeContentPathForImageChange(String oldPath, String newPath) {
        // find old mContentPath and remove
        for (int i = 0; i < mContentPath.size(); i++) {
            if (mContentPath.get(i).equals(oldPath)) {
                VLog.d(TAG, "remove path:" + oldPath);
                mContentPath.remove(i);
                break;
            }
        }

        mContentPath.add(newPath);
    }

    private class SetContentRunnable implements Runnable {

        private Intent mInputIntent;
        private ArrayList<String> mResultPathArrayList;
        private VEOnContentListener mListener;

        public SetContentRunnable(Intent intent, VEOnContentListener listener) {
            mInputIntent = intent;
            mListener = listener;
            mResultPathArrayList = new ArrayList<String>();
        }

        @Override
        public void run() {
            VLog.d(TAG, "setContent start");
            // Each URI is skipped if VEUtils marks it as NAS storage, resolves to no path, or
            // fails checkPathAvailable; the rest are kept in intent order.
            if (mInputIntent != null) {
                ArrayList<Uri> checked = mInputIntent
                        .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                VLog.d(TAG, "checked.size() =" + checked.size());

                for (int i = 0; i < checked.size(); i++) {
                    Uri uri = checked.get(i);

                    if(VEUtils.isNasStorageTypeFromUri(mContext.getApplicationContext(),uri)){
                        VLog.d(TAG,"uri : "+uri.toString()+" is CNAS file. Do not use");
                        continue;
                    }

                    String path = VEUtils.getPath(mContext.getApplicationContext(), uri );
                    VLog.d(TAG, "uri =" + uri + ", path:" + path);
                    if(path != null){
                        if(VEUtils.checkPathAvailable(path)){
                            mResultPathArrayList.add(path);
                        }
                    }
                }

                // The result is delivered on this background thread, not the main thread.
                synchronized (mActivityListener) {
                    VLog.d(TAG, "mListener:" + mListener);
                    if (mListener != null)
                        mListener.onSetContentDone(mResultPathArrayList);
                }
            }
        }
    }

    private void unregContentObserver() {
        if (mContentObserver != null) {
            ContentResolver crResolver = mContext.getContentResolver();
            crResolver.unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    private void regContentObserver() {
        // Watches external image media including descendant URIs, and each change starts a new
        // content check.
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                checkContentChanged();
            }
        };
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                mContentObserver);
    }

    private void checkContentChanged() {
        VLog.d(TAG, "checkContentChanged");

        // Stops the earlier checker before replacing it, so each media change leaves the newest
        // checker in mCheckContentChangedThread.
        if(mCheckContentChangedThread != null){
            mCheckContentChangedThread.stopChecking();
        }

        // The tracked list itself is passed, not a copy.
        mCheckContentChangedThread = new VECheckContentChangedThread(mContext.getApplicationContext(), mInnerListener,
                mContentPath);

        mCheckContentChangedThread.start();
    }

    public void stopContentChecking(){
        if( mCheckContentChangedThread != null){
            VLog.d(TAG,"STOP content Checking");
            mCheckContentChangedThread.stopChecking();
        }

    }
}
