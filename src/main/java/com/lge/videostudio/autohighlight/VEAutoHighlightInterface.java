/*
 * Callbacks from VEAutoHighlight: one when the service binds, and one when binding has not
 * completed within its wait.
 */
package com.lge.videostudio.autohighlight;

public interface VEAutoHighlightInterface {
    void onAutoHighlightServiceConnected();
    void onAutoHighlightConnectionTimeout();
}
