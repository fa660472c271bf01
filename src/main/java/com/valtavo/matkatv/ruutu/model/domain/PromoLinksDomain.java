/*
 * Links block of a promo.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.SerializedName;

public class PromoLinksDomain {
    @SerializedName("default")
    private PromoLinksDefaultDomain promoLinksDefault;

    public void setPromoLinksDefault(PromoLinksDefaultDomain promoLinksDefault) {
        this.promoLinksDefault = promoLinksDefault;
    }

    public PromoLinksDefaultDomain getPromoLinksDefault() {
        return promoLinksDefault;
    }
}
