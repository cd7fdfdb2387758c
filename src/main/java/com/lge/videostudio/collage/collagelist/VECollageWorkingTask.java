/*
 * A value object for one queued job: a mode (delete or check-added) and the id it acts on. Two
 * tasks are equal when their modes and ids match, null ids included, which lets the queue find and
 * replace an equal pending task.
 */
package com.lge.videostudio.collage.collagelist;

import com.lge.videostudio.util.VLog;

public class VECollageWorkingTask {

    private static final String TAG = "VECollageWorkingTask";

    /**
     * The worker reads these modes; it takes a task with any other mode off the queue and does
     * nothing with it.
     */
    public static final int COLLAGE_WORKING_TASK_MODE_DELETE = 1;
    public static final int COLLAGE_WORKING_TASK_MODE_CHECK_ADDED = 2;

    private int mMode;
    private String mCollageId;

    public VECollageWorkingTask(int mode, String collageId) {
        mMode = mode;
        mCollageId = collageId;
    }

    public int getMode() {
        return mMode;
    }

    public String getCollageId() {
        return mCollageId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof VECollageWorkingTask)) {
            return false;
        }
        VECollageWorkingTask task = (VECollageWorkingTask) o;
        if (task.getMode() == mMode) {
            if (mCollageId == null) {
                if (task.getCollageId() == null) {
                    return true;
                }
            } else {
                if (mCollageId.equals(task.getCollageId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 해시용으로 설계되지 않아 고정값을 리턴
        VLog.w(TAG, "hashCode not designed");
        // A constant hash keeps equals and hashCode consistent, because equal tasks always get the
        // same value.
        return 42;
    }
}
