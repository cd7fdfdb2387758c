package com.lge.videostudio.midlayer.lgvideoeditorinterface;

/**
 * LG Video Editor Initial Listener Interface
 *
 */
public interface LGVideoEditorInitListenerInterface {
    /**
     * Registered with the engine through setInitListener.
     */
    void run();
}
