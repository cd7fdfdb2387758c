/*
 * Callbacks reporting an asset install result and an asset deletion, by index.
 */
package com.lge.videostudio.assetcommon;

public interface AssetReceiveInterface {
    void installDone(int assetIdx, final String category, final int resultReasonCode);
    void deleteDone(int assetIdx);
}
