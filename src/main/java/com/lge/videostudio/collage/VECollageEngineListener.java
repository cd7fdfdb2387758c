/*
 * Callback set for reporting encoding progress and completion, playback start, end and time
 * changes, state transitions, initialization results and collage changes; onTryToPlay returns a
 * boolean so the listener can answer a play request.
 */
package com.lge.videostudio.collage;

import com.lge.videostudio.collage.collagelist.VECollageWrapper;
import com.lanlaza.nexeditorsdk.nexCollageInfo;

public interface VECollageEngineListener {

    void onEncodingDone(boolean cancel, int cause);

    void onEncodingProgress(int progress);

    void onPlayStart();

    void onPlayEnd();

    void onTimeChange(final int time);

    void onSetTimeDone(int time);

    void onStateChange(int oldState, int newState);

    void onEngineInitialized(int result);

    void onCollageAdded(VECollageWrapper added);

    void onCollageInfoChanged(nexCollageInfo info);

    boolean onTryToPlay();

}
