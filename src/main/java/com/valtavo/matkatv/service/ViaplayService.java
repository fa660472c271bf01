package com.valtavo.matkatv.service;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.data.HybrisProduct;

/**
 * Viaplay licence of the logged-in user. The licence is the shop's Viaplay product: the user holds
 * it when the loaded hybris catalogue marks that product as authorised for the user.
 */
public class ViaplayService {
    /** The Viaplay product sold in the app (see ViaplayActivity). */
    private static final String VIAPLAY_PRODUCT_ID = "VPL00004";

    private final App app;

    public ViaplayService(App app) {
        this.app = app;
    }

    /**
     * False while the catalogue has not been loaded or does not hold the product.
     */
    public boolean hasLicense() {
        HybrisProduct product = app.hybrisService.getProductsList().get(VIAPLAY_PRODUCT_ID);
        return product != null && product.isUserAuthorized();
    }
}
