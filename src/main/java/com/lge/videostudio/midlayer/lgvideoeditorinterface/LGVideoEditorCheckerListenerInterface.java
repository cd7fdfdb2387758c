package com.lge.videostudio.midlayer.lgvideoeditorinterface;

/**
 * Listener Interface of LgVideoEditor Checker LIstener
 */

public interface LGVideoEditorCheckerListenerInterface {
    /**
     * Delivers the caps check outcome as a single integer.
     */
    public void onCheckerCapsResult(int result);

}
