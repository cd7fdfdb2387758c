package com.lge.videostudio.videostudiointernal.engine.data;

/**
 * Callback invoked when setting the content is complete.
 */
public interface VEOnContentListenerInternal {

    /**
     * Called when setting the content is done.
     */
    void onSetContentDone();
}
