/*
 * Callback receiving a clicked promo's asset id and asset type as strings.
 */
package com.valtavo.matkatv.interfaces;

public interface VodPromoListener {
    void onPromoClick(String assetId, String assetType);
}
