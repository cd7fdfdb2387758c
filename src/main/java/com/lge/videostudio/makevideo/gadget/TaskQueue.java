/*
 * Holds pending thumbnail loads in a bounded deque used newest-first. addTask puts a task at the
 * front, take blocks for the front task, and a full queue drops its oldest task from the back.
 */
package com.lge.videostudio.makevideo.gadget;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class TaskQueue {

    private final BlockingDeque<ThumbLoadTask> mDeque;

    public TaskQueue(int capacity) {
        mDeque = new LinkedBlockingDeque<ThumbLoadTask>(capacity);
    }

    public void addTask(ThumbLoadTask task) {

        // An equal task, meaning one with the same content id, is removed first so a repeated
        // request moves to the front instead of appearing twice.
        mDeque.removeFirstOccurrence(task);
        // Example: capacity 3 holding [C, B, A]; adding D fails offerFirst, removeLast drops A,
        // and the queue becomes [D, C, B].
        if (!mDeque.offerFirst(task)) { // full, remove last task
            mDeque.removeLast();
            mDeque.offerFirst(task);
        }
    }

    public boolean contain(ThumbLoadTask task) {
        return mDeque.contains(task);
    }

    public void clear() {
        mDeque.clear();
    }

    public ThumbLoadTask take() throws InterruptedException {
        // Blocks until a task is available, so the newest request is served first.
        return mDeque.takeFirst();
    }
}
