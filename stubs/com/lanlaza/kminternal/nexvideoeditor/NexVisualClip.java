package com.lanlaza.kminternal.nexvideoeditor;

/**
 * Stand-in for the engine's visual clip record: the fields the collage view fills for its
 * background. NexEditor reads mClipPath (a file path or "@solid:AARRGGBB.jpg").
 */
public class NexVisualClip {
    public int mClipID;
    public int mClipType;
    public String mClipPath;
    public int mRotateState;
    public int mStartTime;
    public int mEndTime;
    public int mTotalTime;
    public int mWidth;
    public int mHeight;
    public NexRectangle mStartRect;
    public NexRectangle mEndRect;
    public int mSpeedControl;
    public String mClipEffectID;
    public int mEffectDuration;
    public String mTitleEffectID;
}
