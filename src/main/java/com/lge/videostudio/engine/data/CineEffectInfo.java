/*
 * Stores a cine effect choice, an id plus vignette and strength values, with defaults taken from
 * the first entry of VECineConstants.CINE_EFFECT_IDS. It can be reset, written to a Parcel, and
 * asked whether it differs from the default.
 */
package com.lge.videostudio.engine.data;

import android.os.Parcel;

import com.lge.videostudio.fragment.cineeffect.VECineConstants;

public class CineEffectInfo {

    private String mCineEffectId;
    private int mVignette;
    private int mStrength;

    public CineEffectInfo() {
        // The default id is the first entry of CINE_EFFECT_IDS, which isCineEdited compares
        // against.
        mCineEffectId = VECineConstants.CINE_EFFECT_IDS[0];
        mVignette = 0;
        mStrength = 100;
    }

    /**
     * Written as id, vignette, strength; the reader must use the same order.
     */
    public void writeToParcel(Parcel dest) {
        dest.writeString(mCineEffectId);
        dest.writeInt(mVignette);
        dest.writeInt(mStrength);
    }

    public void clear() {
        mCineEffectId = VECineConstants.CINE_EFFECT_IDS[0];
        mVignette = 0;
        mStrength = 100;
    }

    public String getmCineEffectId() {
        return mCineEffectId;
    }

    public void setCineEffectId(String crId) {
        mCineEffectId = crId;
    }

    public int getVignette() {
        return mVignette;
    }

    public void setVignette(int vignette) {
        mVignette = vignette;
    }

    public int getStrength() {
        return mStrength;
    }

    public void setStrength(int strength) {
        mStrength = strength;
    }

    /**
     * True only when the id differs from the default and at least one of strength or vignette is
     * non-zero. The defaults (first id, vignette 0, strength 100) give false, and another id with
     * both values at 0 also gives false.
     */
    public boolean isCineEdited() {
        boolean isStrengthEdited = (mStrength != 0);
        boolean isVignetteEdited = (mVignette != 0);
        // The id comparison ignores letter case.
        boolean isModelEdited = !mCineEffectId.equalsIgnoreCase(VECineConstants.CINE_EFFECT_IDS[0]);

        if (isStrengthEdited || isVignetteEdited) {
            // 0은 color engintering이 변경하지 않은 기본 값 이므로 에디팅 하지 않은것으로 판단한다.
            return isModelEdited;
        } else {
            return false;
        }
    }
}
