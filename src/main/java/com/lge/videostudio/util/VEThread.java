/*
 * A thread that carries two volatile flags, abort and load-done, which other threads set and poll;
 * the class itself never acts on them.
 */
package com.lge.videostudio.util;

public class VEThread extends Thread {

    /**
     * Volatile so a write from one thread is seen by the running thread without locking.
     */
    private volatile boolean isAborted = false;
    private volatile boolean isLoadDone = false;

    public VEThread(Runnable runnable) {
        super(runnable);
    }

    public void setAbort(boolean abort) {
        isAborted = abort;
    }

    public boolean isAborted() {
        return isAborted;
    }

    public void setLoadDone(boolean loaddone) {
        isLoadDone = loaddone;
    }

    public boolean isLoadDone() {
        return isLoadDone;
    }
}
