/*
 * One channel record parsed from JSON by Gson.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelDomain {
    @SerializedName("belongs_to_products") @Expose public List<String> products;
    @SerializedName("mxmlc_nid") @Expose public int liveStreamId;
    @Expose public int id;
    @Expose public String name;
    @Expose public BaseMediaDomain media;
    @SerializedName("ruutu_list_link_mode") @Expose public String mode;
    @SerializedName("ruutu_list_weight") @Expose public int weight;
}
