package com.lanlaza.nexeditorsdk;

/** Stand-in for a clip's transition setting: the id is kept; nothing is rendered. */
public class nexTransitionEffect {
    private String mId = "none";

    void copyFrom(nexTransitionEffect o) {
        mId = o.mId;
    }

    public void setTransitionEffect(String id) { mId = id; }

    public String getId() { return mId; }
}
