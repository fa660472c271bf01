/*
 * Stream attributes read from snake_case JSON keys, which the SerializedName annotations map onto
 * camelCase fields. bitrate has no annotation, so Gson matches it by its own name.
 */
package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AttributesItem {

    public int bitrate;

    @SerializedName("transport_protocol")
    public String transportProtocol;

    @SerializedName("stream_url")
    public String streamUrl;

    @SerializedName("streaming_protocols")
    public List<String> streamingProtocols;

    @SerializedName("protection_types")
    public List<String> protectionTypes;
}
