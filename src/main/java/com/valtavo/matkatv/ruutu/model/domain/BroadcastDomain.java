/*
 * One scheduled broadcast parsed from JSON by Gson, with public fields read directly.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class BroadcastDomain {
    @Expose public int channel;
    @Expose public Date endtime;
    @Expose public String tvdate;
    @Expose public int playableFree;
    @Expose public String name;
    @Expose public int id;
    @Expose public int playablePremium;
    @Expose public Date starttime;
    @SerializedName("online_rights") @Expose public List<OnlineRightsDomain> onlineRights;
    @Expose public BaseMediaDomain media;
    @Expose public int duration;
    @Expose public String description;
    @Expose public int video;
}
