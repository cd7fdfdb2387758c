package com.lge.videostudio.midlayer.visualsearch;

public interface LGVSListenerInterface {
    /**
     * Errors and cancels also arrive with success true; check errorcode.
     */
    void processDone(boolean success, int errorcode);

    void processCancel();

    void progressUpdate(int progress);
}
