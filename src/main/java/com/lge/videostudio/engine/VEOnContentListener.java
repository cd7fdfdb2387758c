package com.lge.videostudio.engine;

import java.util.ArrayList;

/**
 * Listener for checking new content insert
 */
public interface VEOnContentListener {
    /**
     * Called when content changed.
     * @param contents current files
     */
    void onContentChanged(ArrayList<String> contents);


    /**
     * Called when content setting done.
     * @param contents current files
     */
    void onSetContentDone(ArrayList<String> contents);
}
