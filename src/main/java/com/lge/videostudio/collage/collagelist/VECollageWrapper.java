/*
 * Pairs an SDK collage with the app's collage type so that lists can be kept by type. Equality
 * compares only collage ids, so list lookups treat two wrappers of the same collage as equal
 * whatever their types.
 */
package com.lge.videostudio.collage.collagelist;

import com.lge.videostudio.collage.VECollageConstant.COLLAGE_TYPE;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexCollageManager;
import com.lanlaza.nexeditorsdk.nexCollageManager.CollageType;

public class VECollageWrapper {

    private static final String TAG = "VECollageWrapper";

    /**
     * collage manager가 갖고 있는 collage
     */
    private nexCollageManager.Collage mCollage;
    /**
     *  콜라주 타입 (STATIC, DYNAMIC 등)
     */
    private COLLAGE_TYPE mCollageType;

    /**
     * Derives the type from the SDK collage; for any other SDK type, mCollageType stays null. The
     * collage must not be null.
     */
    public VECollageWrapper(nexCollageManager.Collage collage) {
        mCollage = collage;
        if (mCollage.getType() == CollageType.StaticCollage) {
            mCollageType = COLLAGE_TYPE.STATIC;
        } else if (mCollage.getType() == CollageType.DynamicCollage) {
            mCollageType = COLLAGE_TYPE.DYNAMIC;
        }
    }

    /**
     * Lets the caller set any type, including GRID, which the other constructor never produces.
     */
    public VECollageWrapper(nexCollageManager.Collage collage, COLLAGE_TYPE type) {
        mCollage = collage;
        mCollageType = type;
    }

    public nexCollageManager.Collage getCollage() {
        return mCollage;
    }

    public COLLAGE_TYPE getType() {
        return mCollageType;
    }

    /**
     * Returns false when there is no collage; otherwise returns the SDK collage's isDelete result.
     */
    public boolean isDeletable() {
        if (mCollage != null) {
            return mCollage.isDelete();
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof VECollageWrapper)) {
            return false;
        }
        // Two wrappers without a collage are equal, and a wrapper with a collage never equals one
        // without.
        if (mCollage == null && ((VECollageWrapper) o).getCollage() == null) {
            return true;
        }
        if (mCollage != null && ((VECollageWrapper) o).getCollage() != null) {
            // Relies on this collage's id being non-null; the types are not compared.
            if (mCollage.id().equals(((VECollageWrapper) o).getCollage().id())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 해시용으로 설계되지 않아 고정값을 리턴
        VLog.w(TAG, "hashCode not designed");
        return 42;
    }

}
