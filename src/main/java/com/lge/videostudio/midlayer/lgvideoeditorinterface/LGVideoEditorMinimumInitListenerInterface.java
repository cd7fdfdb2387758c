package com.lge.videostudio.midlayer.lgvideoeditorinterface;

/**
 * Listener Interface of LgVideoEditor Initiation Listener
 *
 */
public interface LGVideoEditorMinimumInitListenerInterface {
    /**
     * Same shape as the init listener but a separate type.
     */
    void run();
}
