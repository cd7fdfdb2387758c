/*
 * Declares the project model that the engine plays and saves. It holds an ordered clip list edited
 * by index with add, remove, swap and move. Background music can be set from a resource, a path or
 * a trimmed path, with volume, repeat, start time and fade times. The project also carries opening
 * and ending titles and timed overlay text. getTotalTime reports the project's length, and
 * duplicateProject and clone both take a Context to build another project.
 */
package com.lge.videostudio.midlayer.lgvideoeditorinterface;

import android.content.Context;
import android.graphics.Rect;

/**
 * LG Video Editor Project Interface
 *
 */
public interface LGVideoEditorProjectInterface {

    // PUBLIC METHODS
    int addClip(LGVideoEditorClipInterface clip);

    /**
     * This form inserts at a given position; both add forms return an int.
     */
    int addClip(int index, LGVideoEditorClipInterface clip);

    int removeClip(LGVideoEditorClipInterface clip);

    void clearAllClips();

    LGVideoEditorClipInterface getClip(int index);

    int getTotalClipCount();

    String getThemeID();

    /**
     * Four numbered slots each take a resource ID and a loop flag.
     */
    void setInternalBGM1(int bgmResId, boolean loop);
    void setInternalBGM2(int bgmResId, boolean loop);
    void setInternalBGM3(int bgmResId, boolean loop);
    void setInternalBGM4(int bgmResId, boolean loop);

    void setBGMPath(String path, boolean loop);

    void setBGMPath(String path, int duration, boolean loop);

    String getBGMPath();

    void setBGMVolume(float volumeRatio);

    float getBGMVolume();

    void swapClip(int a, int b);

    void moveClip(int moveto, LGVideoEditorClipInterface clip);

    void setTrimBGMRepeat(int newBGMDuration, int endTime);

    void setBGMStartTime(int bgmStartTime);

    int getBGMStartTime();

    Rect getOpeningTitleArea();

    Rect getEndingTitleArea();

    void setOpeningTitle(String title);

    void setEndingTitle(String title);

    String getOpeningTitleText();

    String getEndingTitleText();

    int getTotalTime();

    void setBGMRepeat(boolean repeat);

    LGVideoEditorProjectInterface duplicateProject(Context context);

    LGVideoEditorProjectInterface clone(Context context);

    /**
     * Shows text from inTime to outTime inside the rectangle given by x, y, width and height; the
     * other overload adds a color.
     */
    void setOverlayText(int inTime, int outTime, int x, int y, int width, int height, String text);

    void setOverlayText(int inTime, int outTime, int x, int y, int width, int height, String text, int color);

    void setAudioFadeInTime(int time);

    void setAudioFadeOutTime(int time);

    /**
     * Sets background music from source, trimmed between start_time and end_time, with a loop flag
     * like setBGMPath.
     */
    void setBGMPathTrim(String source, int start_time, int end_time, boolean loop);

    int getAudioFadeInTime();

    int getAudioFadeOutTime();

    void clearOverlayText();

    boolean getBGMReapat();

    LGVideoEditorClipInterface getNextClip(LGVideoEditorClipInterface clip);

    void clearAllAudio();

    void removeBackupProject();

}
