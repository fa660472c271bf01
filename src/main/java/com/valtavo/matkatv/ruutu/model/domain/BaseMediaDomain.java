/*
 * Media block of parsed records, holding the image list that image-picking code reads URLs from.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import java.util.List;

public class BaseMediaDomain {
    private List<BaseImageDomain> images;

    public List<BaseImageDomain> getImages() {
        return images;
    }

    public void setImages(List<BaseImageDomain> images) {
        this.images = images;
    }
}
