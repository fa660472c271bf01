package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One program of a recording group, as listed by the recording group calls. startTime is in unix
 * seconds; an empty recordings list means the program is only scheduled.
 */
public class ProgramItem {

    @SerializedName("programUid")
    public String programUid;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("thumbnailUrl")
    public String thumbnailUrl;

    @SerializedName("channelInfo")
    public ChannelInfo channelInfo;

    @SerializedName("startTime")
    public long startTime;

    @SerializedName("duration")
    public int duration;

    @SerializedName("playbackDuration")
    public int playbackDuration;

    @SerializedName("retentionTime")
    public int retentionTime;

    @SerializedName("favorite")
    public boolean favorite;

    @SerializedName("continuous")
    public boolean continuous;

    @SerializedName("autoDelete")
    public boolean autoDelete;

    @SerializedName("recordings")
    public List<Recording> recordings = new ArrayList<>();
}
