/*
 * Wraps a capacity-bounded LinkedBlockingDeque as a first-in, first-out queue of tasks. Producers
 * add at the tail without blocking, and the consumer blocks at the head in take. An equal pending
 * task is removed before the new one is appended.
 */
package com.lge.videostudio.collage.collagelist;

import com.lge.videostudio.util.VLog;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class VECollageWorkingTaskQueue {

    private static final String TAG = "VECollageWorkingTaskQueue";

    private final BlockingDeque<VECollageWorkingTask> mDeque;

    public VECollageWorkingTaskQueue (int capacity) {
        mDeque = new LinkedBlockingDeque<VECollageWorkingTask>(capacity);
    }

    public void addTask(VECollageWorkingTask newTask) {
        /* 이전에 넣은 같은 작업이 아직 처리되지 않았으면
         * 그 작업을 지우고 맨 뒤에 다시 추가한다.
         */
        mDeque.removeFirstOccurrence(newTask);
        // offerLast returns false when the deque is full instead of blocking, and the task is then
        // dropped. Example: with 30 distinct tasks pending, a 31st is dropped, but re-adding one
        // of the 30 succeeds because its old copy was removed first.
        if (!mDeque.offerLast(newTask)) {
            VLog.d(TAG, "Queue full!!");
        }
    }

    public boolean contain(VECollageWorkingTask task) {
        return mDeque.contains(task);
    }

    public void clear() {
        mDeque.clear();
    }

    /**
     * Blocks until a task is available and throws InterruptedException if the thread is
     * interrupted while it waits.
     */
    public VECollageWorkingTask take() throws InterruptedException {
        return mDeque.takeFirst();
    }

    public int size() {
        return mDeque.size();
    }
}
