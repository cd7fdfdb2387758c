/*
 * Sorts music items by name with case-sensitive String.compareTo.
 */
package com.lge.videostudio.bgm;

import java.util.Comparator;

public class VEBGMNameSorter implements Comparator<VEBGMItem> {

    @Override
    public int compare(VEBGMItem a, VEBGMItem b) {
        return a.getBgmName().compareTo(b.getBgmName());
    }

}
