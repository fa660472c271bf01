/*
 * Gson maps JSON keys named after pixel sizes onto these fields; @SerializedName is needed because
 * a key such as "640x360" is not a valid Java identifier.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.SerializedName;

public class BaseImageDomain {
    @SerializedName("640x360")
    private String size640x360;
    @SerializedName("1024x576")
    private String size1024x576;

    public String getSize640x360() {
        return size640x360;
    }

    public void setSize640x360(String size640x360) {
        this.size640x360 = size640x360;
    }

    public String getSize1024x576() {
        return size1024x576;
    }

    public void setSize1024x576(String size1024x576) {
        this.size1024x576 = size1024x576;
    }
}
