/*
 * Keeps three lists of collage wrappers (grid, static and dynamic) built from the SDK collage
 * manager, and passes slow package work to a background thread through a bounded task queue.
 * loadFirstCollageList fills the lists on the caller's thread. deleteCollage removes an entry at
 * once and queues the package uninstall. checkAddedAsset queues a lookup for a newly installed
 * asset only if neither the static nor the dynamic list holds it yet. The worker posts each
 * collage it finds to a Handler, which appends it to the matching list and notifies the listener,
 * so list changes from the worker happen on the handler's thread.
 */
package com.lge.videostudio.collage.collagelist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lge.videostudio.collage.VECollageConstant;
import com.lge.videostudio.collage.VECollageConstant.COLLAGE_TYPE;
import com.lge.videostudio.collage.VECollageUtils;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lanlaza.nexeditorsdk.nexCollageManager;
import com.lanlaza.nexeditorsdk.nexCollageManager.Collage;
import com.lanlaza.nexeditorsdk.nexCollageManager.CollageType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VECollageManager {

    private static final String TAG = "VECollageManager";

    /**
     * Capacity of the working queue; addTask drops a new task when 30 are already pending.
     */
    private static final int MAX_QUEUE_SIZE = 30;

    /**
     * Called from the handler after it has stored a collage found by the worker, so it runs on the
     * handler's thread.
     */
    public interface OnCollageListUpdateListener {

        void onCollageAdded(VECollageWrapper addedCollage);
    }

    private List<VECollageWrapper> mGridCollageList;
    private List<VECollageWrapper> mStaticCollageList;
    private List<VECollageWrapper> mDynamicCollageList;

    private VECollageWorkingTaskQueue mWorkingQueue;
    private CollageWorkerThread mWorkerThread;

    private nexCollageManager mKmCollageManager;
    /**
     * Passed to every getCollages call and to makeCollageWrapperList.
     */
    private int mContentSize;

    /**
     * Built in a field initializer, so the no-argument Handler binds to the Looper of the thread
     * that constructs the manager, and that thread must have one.
     */
    private Handler mAddedCollageHandler = new AddedCollageHandler(this);
    private OnCollageListUpdateListener mListener;

    private Context mContext;

    /**
     * Holds only a weak reference, so a pending message does not keep the manager alive; a message
     * that arrives after the manager is collected is logged and dropped.
     */
    private static final class AddedCollageHandler extends Handler {

        WeakReference<VECollageManager> wr;

        AddedCollageHandler(VECollageManager collageManager) {
            wr = new WeakReference<VECollageManager>(collageManager);
        }

        @Override
        public void handleMessage(Message msg) {
            VECollageManager collageManager = wr.get();
            if (collageManager != null) {
                VECollageWrapper newCollage = (VECollageWrapper) msg.obj;
                VLog.d(TAG, "c:" + newCollage.getType());
                // Wrappers of any other type, including GRID or a null type, are not stored, but
                // the listener is still told about them.
                if (newCollage.getType() == VECollageConstant.COLLAGE_TYPE.STATIC) {
                    collageManager.mStaticCollageList.add(newCollage);
                } else if (newCollage.getType() == VECollageConstant.COLLAGE_TYPE.DYNAMIC) {
                    collageManager.mDynamicCollageList.add(newCollage);
                }
                if (collageManager.mListener != null) {
                    collageManager.mListener.onCollageAdded(newCollage);
                }
            } else {
                VLog.d(TAG, "cm null");
            }
        }
    }

    public VECollageManager(Context context, int contentSize, OnCollageListUpdateListener listener) {
        mKmCollageManager = nexCollageManager.getCollageManager(context, context);
        mContentSize = contentSize;
        mWorkingQueue = new VECollageWorkingTaskQueue(MAX_QUEUE_SIZE);
        mListener = listener;
        mContext = context;
    }

    /**
     * Each call creates and starts a new worker and replaces the reference to any earlier one.
     */
    public void start() {
        // The worker gets the application context rather than the caller's context.
        mWorkerThread = new CollageWorkerThread(mContext.getApplicationContext());
        mWorkerThread.start();
    }

    /**
     * With tasks pending, only the alive flag is cleared, so the worker drains the queue before it
     * exits. Otherwise the thread is also interrupted to wake it from a blocking take. Does
     * nothing before start.
     */
    public void stop() {
        if (mWorkerThread != null) {
            // 남은 작업이 있으면 모두 처리한 뒤 종료한다.
            if (mWorkingQueue != null && mWorkingQueue.size() > 0) {
                mWorkerThread.delayedInterrupt();
            } else {
                mWorkerThread.interrupt();
            }
        }
    }

    public void loadFirstCollageList() {
        // Reloads the SDK's collage data before the lists are rebuilt from it.
        mKmCollageManager.loadCollage();

        if (mGridCollageList == null) {
            mGridCollageList = new ArrayList<VECollageWrapper>();
        } else {
            mGridCollageList.clear();
        }

        if (mStaticCollageList == null) {
            mStaticCollageList = new ArrayList<VECollageWrapper>();
        } else {
            mStaticCollageList.clear();
        }

        if (mDynamicCollageList == null) {
            mDynamicCollageList = new ArrayList<VECollageWrapper>();
        } else {
            mDynamicCollageList.clear();
        }

        // Grid wrappers come from the StaticCollage set and are tagged GRID, so the grid and
        // static lists wrap the same collages.
        List<Collage> gridCollages = mKmCollageManager.getCollages(mContentSize,
                CollageType.StaticCollage);
        mGridCollageList = VECollageUtils.makeCollageWrapperList(mContentSize,
                gridCollages, mKmCollageManager, COLLAGE_TYPE.GRID);

        List<Collage> staticCollages = mKmCollageManager.getCollages(mContentSize,
                CollageType.StaticCollage);
        mStaticCollageList = VECollageUtils.makeCollageWrapperList(mContentSize,
                staticCollages, mKmCollageManager, COLLAGE_TYPE.STATIC);

        List<Collage> dynamicCollages = mKmCollageManager.getCollages(mContentSize,
                CollageType.DynamicCollage);
        mDynamicCollageList = VECollageUtils.makeCollageWrapperList(mContentSize,
                dynamicCollages, mKmCollageManager, COLLAGE_TYPE.DYNAMIC);
    }

    /**
     * These getters return the live lists, not copies. The lists are null until
     * loadFirstCollageList runs, and the handler or deleteCollage can change them later.
     */
    public List<VECollageWrapper> getGridCollageList() {
        return mGridCollageList;
    }

    public List<VECollageWrapper> getStaticCollages() {
        return mStaticCollageList;
    }

    public List<VECollageWrapper> getDynamicCollages() {
        return mDynamicCollageList;
    }

    /**
     * Matches on the package asset id, while deleteCollage matches on the collage id. The grid
     * list is not searched. The lists must already exist, so loadFirstCollageList must have run.
     */
    public void checkAddedAsset(String installedAssetId) {
        VLog.d(TAG, "checkAddedAsset: " + installedAssetId);

        boolean isAlreadyAdded = false;

        // Scans from the end and stops at the first match; a match in either list means no task is
        // queued.
        for (int i = mStaticCollageList.size() - 1; i >= 0; i--) {
            String assetId = mStaticCollageList.get(i).getCollage().packageInfo().assetId();
            if (installedAssetId.equals(assetId)) {
                VLog.d(TAG, "already added: " + i + ", asset: " + installedAssetId);
                isAlreadyAdded = true;
                break;
            }
        }
        for (int i = mDynamicCollageList.size() - 1; i >= 0; i--) {
            String assetId = mDynamicCollageList.get(i).getCollage().packageInfo().assetId();
            if (installedAssetId.equals(assetId)) {
                VLog.d(TAG, "already added: " + i + ", asset: " + installedAssetId);
                isAlreadyAdded = true;
                break;
            }
        }
        if (isAlreadyAdded) {
            return;
        }
        // 리스트에 없으면 작업큐에 넣는다.
        VECollageWorkingTask newTask = new VECollageWorkingTask(
                VECollageWorkingTask.COLLAGE_WORKING_TASK_MODE_CHECK_ADDED,
                installedAssetId);
        // If an equal check task is still pending, the queue moves it to the tail instead of
        // adding a second one.
        mWorkingQueue.addTask(newTask);
    }

    /**
     * Only the STATIC and DYNAMIC lists are edited. For any other type, including GRID, the list
     * entry stays, but the uninstall is still queued. The removal happens at once on the caller's
     * thread, while the uninstall runs later on the worker.
     */
    public void deleteCollage(COLLAGE_TYPE type, String collageAssetId) {
        // 리스트에서 우선 삭제
        if (type == VECollageConstant.COLLAGE_TYPE.STATIC) {
            for (int i = mStaticCollageList.size() - 1; i >= 0; i--) {
                String assetId = mStaticCollageList.get(i).getCollage().id();
                if (collageAssetId.equals(assetId)) {
                    // Removes only the last matching entry.
                    mStaticCollageList.remove(i);
                    break;
                }
            }
        } else if (type == VECollageConstant.COLLAGE_TYPE.DYNAMIC) {
            for (int i = mDynamicCollageList.size() - 1; i >= 0; i--) {
                String assetId = mDynamicCollageList.get(i).getCollage().id();
                if (collageAssetId.equals(assetId)) {
                    mDynamicCollageList.remove(i);
                    break;
                }
            }
        }

        // 콜라주 패키지를 지우는 작업을 큐에 넣는다.
        VECollageWorkingTask newTask = new VECollageWorkingTask(
                VECollageWorkingTask.COLLAGE_WORKING_TASK_MODE_DELETE,
                collageAssetId);
        mWorkingQueue.addTask(newTask);
    }

    /**
     * An inner class that uses the manager's queue, SDK manager, content size and handler
     * directly.
     */
    private class CollageWorkerThread extends Thread {
        /**
         * The loop keeps running while this flag is set or while tasks remain.
         */
        private boolean mIsAlived = true;
        private Context mContext;

        public CollageWorkerThread(Context context) {
            mContext = context;
        }

        @Override
        public void interrupt() {
            // Wakes a blocked take with an InterruptedException, which the catch below logs; the
            // loop then checks the flag again.
            super.interrupt();
            mIsAlived = false;
        }

        public void delayedInterrupt() {
            mIsAlived = false;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // After delayedInterrupt the loop still runs until the queue is empty, so every
            // pending task is processed before the thread exits.
            while (mIsAlived || mWorkingQueue.size() > 0) {
                // The queue's monitor is held across the blocking take and all of the task's work.
                synchronized (mWorkingQueue) {
                    try {
                        // Blocks while the queue is empty.
                        VECollageWorkingTask task = mWorkingQueue.take();
                        if (task != null) {
                            if (task.getMode() == VECollageWorkingTask.COLLAGE_WORKING_TASK_MODE_DELETE) {
                                String collageId = task.getCollageId();
                                VLog.d(TAG, "Delete collage:" + collageId);
                                nexAssetPackageManager.getAssetPackageManager(mContext
                                        .getApplicationContext()).uninstallPackageById(
                                        collageId);
                            } else if (task.getMode() == VECollageWorkingTask.COLLAGE_WORKING_TASK_MODE_CHECK_ADDED) {
                                String assetId = task.getCollageId();
                                VLog.d(TAG, "added assetId:" + assetId);
                                // Reloads the SDK's collage data before searching it for the
                                // asset.
                                mKmCollageManager.loadCollage();

                                List<Collage> collages = mKmCollageManager.getCollages(
                                        mContentSize, CollageType.ALL);

                                VECollageWrapper gotCollage = null;

                                // Searches all collage types from the end and wraps the first
                                // collage whose package asset id matches. The one-argument wrapper
                                // constructor derives STATIC or DYNAMIC from the collage itself.
                                for (int i = collages.size() - 1; i >= 0; i--) {
                                    Collage collage = collages.get(i);
                                    String collageAssetId = collage.packageInfo().assetId();
                                    VLog.d(TAG, "collageAssetId:" + collageAssetId);
                                    if (assetId.equals(collageAssetId)) {
                                        VLog.d(TAG, "find");
                                        gotCollage = new VECollageWrapper(collage);
                                        break;
                                    }
                                }
                                // When nothing matches, no message is sent and the listener is not
                                // called.
                                if (gotCollage != null) {
                                    // Hands the wrapper to the handler so the lists are changed on
                                    // its thread, not on this worker.
                                    mAddedCollageHandler.obtainMessage(0, gotCollage).sendToTarget();
                                }
                            }
                        }
                    } catch (Exception e) {
                        VLog.d(TAG, "Collage working thread interrupted. e:" + e.toString());
                    }
                }
            }
            VLog.d(TAG, "Shut down");
        }
    }
}
