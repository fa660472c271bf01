/*
 * One access right on a broadcast or stream, parsed by Gson. RuutuVideo's stream conversion reads
 * only product, and only from the first entry, to choose a premium package.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OnlineRightsDomain {
    @Expose public String product;
    @SerializedName("right_tid") @Expose public int rightTid;
    @Expose public String type;
    @Expose public Date to;
    @Expose public Date from;
    @SerializedName("right_type") @Expose public String rightType;
}
