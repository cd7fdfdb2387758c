/*
 * Holds an optional nexAudioItem for background music and forwards trim calls to it; setTrim and
 * removeTrim do nothing until a non-null item is set.
 */
package com.lge.videostudio.midlayer.lgvideoeditor;

import com.lanlaza.nexeditorsdk.nexAudioItem;

public class LGVideoEditorTrimBGM {
    private nexAudioItem mTrimBGM = null;
    public nexAudioItem getNativeAudioItem(){
        return mTrimBGM;
    }

    public LGVideoEditorTrimBGM setTrimBGM(nexAudioItem audioItem) {
        mTrimBGM = audioItem;
        // Returns null when given null, so a caller can detect the missing item; the field is
        // still cleared.
        return mTrimBGM != null? this:null;
    }

    public void setTrim(int _start, int _duration) {
        if(mTrimBGM != null) mTrimBGM.setTrim(_start, _duration);
    }

    public void removeTrim() {
        if(mTrimBGM != null) mTrimBGM.removeTrim();
    }
}
