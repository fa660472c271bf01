/*
 * Holds one parsed video as public fields with no getters; callers read them directly, and absent
 * numbers read as 0, absent objects as null.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

/**
 * One video. premium 0 makes it free whatever its online rights say.
 */
public class VideosDomain {
    @Expose public int id;
    @Expose public String name;
    @Expose public String description;
    @Expose public BaseMediaDomain media;
    @Expose public String mediaType;
    @Expose public int premium;
    @Expose public List<OnlineRightsDomain> onlineRights;
    /**
     * Season and episode numbers read as 0 when the data omits them.
     */
    @Expose public int season;
    @Expose public int episode;
    @Expose public String episodeName;
    @Expose public Date airtime;
    @Expose public int runtime;
    @Expose public String runtimeFormatted;
    @Expose public String ruutuUrl;
}
