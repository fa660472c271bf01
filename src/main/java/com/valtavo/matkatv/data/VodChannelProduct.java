package com.valtavo.matkatv.data;

/**
 * One row of the channel_product table: a channel and the service id of a product it belongs to.
 */
public class VodChannelProduct {

    private int channelId;
    private int productId;

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
