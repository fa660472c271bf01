/*
 * Promo image lists, keyed in JSON by a number.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromoImagesDomain {
    @SerializedName("1.78")
    private List<BaseImageDomain> imageList;

    public List<BaseImageDomain> getImageList() {
        return imageList;
    }

    public void setImageList(List<BaseImageDomain> imageList) {
        this.imageList = imageList;
    }
}
