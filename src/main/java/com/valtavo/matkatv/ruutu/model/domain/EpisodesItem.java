/*
 * One episode record parsed by Gson. With no @SerializedName, each field takes its JSON key from
 * its own name under Gson's default naming.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;

public class EpisodesItem {
    @Expose public int episodeNumber;
    @Expose public String name;
    @Expose public String description;
    @Expose public String title;
    @Expose public String simpleName;
    @Expose public String type;
    @Expose public int seasonId;
    @Expose public int id;
    @Expose public String fullName;
    @Expose public int readyVideo;
    @Expose public String originalName;
}
