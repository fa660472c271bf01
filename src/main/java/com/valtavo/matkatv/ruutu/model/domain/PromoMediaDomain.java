/*
 * Media block of a promo; its images object groups image lists under a numeric key.
 */
package com.valtavo.matkatv.ruutu.model.domain;

public class PromoMediaDomain {
    private PromoImagesDomain images;

    public PromoImagesDomain getImages() {
        return images;
    }

    public void setImages(PromoImagesDomain images) {
        this.images = images;
    }
}
