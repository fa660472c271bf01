/*
 * Stream description holding three URLs (the main stream URL, an HLS URL and a download URL), plus
 * protocol, type, and a bitrate read from the key bitRate.
 */
package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.SerializedName;

public class Stream {
    @SerializedName("protocol")
    public String protocol;

    @SerializedName("bitRate")
    public int bitrate;

    @SerializedName("streamURL")
    public String streamUrl;

    @SerializedName("type")
    public String type;

    @SerializedName("HLSURL")
    public String hlsUrl;

    @SerializedName("downloadURL")
    public String downloadUrl;
}
