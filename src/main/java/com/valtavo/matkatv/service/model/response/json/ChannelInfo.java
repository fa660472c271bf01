/*
 * Maps channel keys with their own casing, such as thumbnailURL and fastForwardPVR, onto Java
 * fields.
 */
package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.SerializedName;

public class ChannelInfo
{
    @SerializedName("channelId")
    public int channelId;

    @SerializedName("thumbnailURL")
    public String thumbnailUrl;

    @SerializedName("fastForwardPVR")
    public String fastForwardPvr;
}
