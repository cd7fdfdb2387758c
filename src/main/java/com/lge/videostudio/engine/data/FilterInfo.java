/*
 * Holds the filter ID chosen for a clip and writes it to a Parcel. The ID starts at, and clear
 * resets it to, the first entry of VECollageConstant.DEFAULT_FILTER_ID; isFilterEdited reports any
 * other ID, ignoring case.
 */
package com.lge.videostudio.engine.data;

import android.os.Parcel;

import com.lge.videostudio.collage.VECollageConstant;

public class FilterInfo {
    private String mFilterId = VECollageConstant.DEFAULT_FILTER_ID[0];

    public FilterInfo() {
    }

    public void writeToParcel(Parcel dest){
        dest.writeString(mFilterId);
    }

    public void clear(){
        mFilterId = VECollageConstant.DEFAULT_FILTER_ID[0];
    }

    public String getFilterId() {
        return mFilterId;
    }

    public void setFilterId(String filterId) {
        this.mFilterId = filterId;
    }

    public boolean isFilterEdited(){
        return !mFilterId.equalsIgnoreCase(VECollageConstant.DEFAULT_FILTER_ID[0]);
    }
}
