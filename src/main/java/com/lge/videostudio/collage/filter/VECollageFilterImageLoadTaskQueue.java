/*
 * Keeps pending load tasks in a bounded deque where the newest request sits at the front and is
 * taken first, so recently requested thumbnails load before older ones.
 */
package com.lge.videostudio.collage.filter;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class VECollageFilterImageLoadTaskQueue {
    private final BlockingDeque<VECollageFilterImageLoadTask> mDeque;

    public VECollageFilterImageLoadTaskQueue(int queueSize) {
        mDeque = new LinkedBlockingDeque<VECollageFilterImageLoadTask>(queueSize);
    }

    public void addTask(VECollageFilterImageLoadTask task) {
        // Removing an equal task first moves a repeated request to the front. When the deque is
        // full, the oldest task at the back is dropped to make room.
        mDeque.removeFirstOccurrence(task);
        if (!mDeque.offerFirst(task)) {
            // drop last task from the queue
            mDeque.removeLast();
            mDeque.offerFirst(task);
        }
    }

    public boolean contain(VECollageFilterImageLoadTask task) {
        return mDeque.contains(task);
    }

    public void clear() {
        mDeque.clear();
    }

    public VECollageFilterImageLoadTask take() throws InterruptedException {
        return mDeque.takeFirst();
    }
}
