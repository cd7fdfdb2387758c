package com.lanlaza.nexeditorsdk;

/** Stand-in for a clip's effect setting: the id and duration are kept; nothing is rendered. */
public class nexClipEffect {
    private String mId = "none";
    private int mDuration = 0;

    void copyFrom(nexClipEffect o) {
        mId = o.mId;
        mDuration = o.mDuration;
    }

    public void setEffect(String id) { mId = id; }

    public String getId() { return mId; }

    public void setDuration(int duration) { mDuration = duration; }

    public int getDuration() { return mDuration; }

    public void setEffectNone() { mId = "none"; }
}
