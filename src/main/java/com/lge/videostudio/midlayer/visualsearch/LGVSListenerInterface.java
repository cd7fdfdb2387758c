package com.lge.videostudio.midlayer.visualsearch;

public interface LGVSListenerInterface {
    /**
     * Errors and cancels arrive with isError true; check errorCode.
     */
    void processDone(boolean isError, int errorCode);

    void processCancel();

    void progressUpdate(int progress);
}
