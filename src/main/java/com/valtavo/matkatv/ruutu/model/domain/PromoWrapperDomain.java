/*
 * Promo list response. Gson fills hits and promoItems through the private fields by reflection, so
 * the setters are not needed for parsing.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import java.util.List;

public class PromoWrapperDomain {
    private int hits;
    private List<PromoDomain> promoItems;

    public List<PromoDomain> getPromoItems() {
        return promoItems;
    }

    public void setPromoItems(List<PromoDomain> promoItems) {
        this.promoItems = promoItems;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }
}
