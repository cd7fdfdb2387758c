package com.lge.videostudio.midlayer.lgvideoeditorinterface;

/**
 * LG Video Editor Engine View Interface
 *
 */

public interface LGVideoEditorEngineViewInterface {
    /**
     * Toggles the blackout state with the given flag.
     */
    void setBlackOut(boolean status);
}
