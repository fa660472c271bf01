/*
 * Turns one stream entry of an API response into a flat ChannelStream. Both public convert methods
 * share the private one, which copies the attributes and fills gaps with defaults; the channel
 * variant then adds the channel id. isProtected compares the stored protection against the same
 * marker that serves as that default.
 */
package com.valtavo.matkatv.data;

import com.valtavo.matkatv.service.model.response.json.AttributesItem;
import com.valtavo.matkatv.service.model.response.json.StreamItem;

import java.util.List;

/**
 * One stream of a channel or a recording, as stored in the channel_stream table. A protection of
 * "none" marks an unprotected stream; anything else is DRM protected.
 */
public class ChannelStream {

    private static final String NO_PROTECTION = "none";

    private int channelId;
    private int serviceId;
    private int bitrate;
    private String streamType;
    private String protocol;
    private String streamUrl;
    private String protection;

    /**
     * Stream of a channel from the streams relationship of the channel API.
     */
    public static ChannelStream convert(int channelId, StreamItem item) {
        // The private convert leaves channelId at 0, so it is set here afterwards.
        ChannelStream stream = convert(item);
        stream.setChannelId(channelId);
        return stream;
    }

    /**
     * Stream of a recording; the recording id is not a channel, so no channel id is set.
     */
    public static ChannelStream convert(String recordingId, StreamItem item) {
        // recordingId is not read, so the result keeps a channelId of 0.
        return convert(item);
    }

    private static ChannelStream convert(StreamItem item) {
        AttributesItem attributes = item.attributes;
        ChannelStream stream = new ChannelStream();
        // An id that is null or not a decimal int, such as "abc", makes parseInt throw; the
        // service id then becomes 0 instead of the conversion failing.
        try {
            stream.setServiceId(Integer.parseInt(item.id));
        } catch (NumberFormatException e) {
            stream.setServiceId(0);
        }
        stream.setBitrate(attributes.bitrate);
        stream.setProtocol(attributes.transportProtocol);
        stream.setStreamUrl(attributes.streamUrl);
        // With no streaming protocols the type stays null; with several, only the first is kept.
        stream.setStreamType(first(attributes.streamingProtocols, null));
        // Missing or empty protection types fall back to "none", so such a stream reads as
        // unprotected.
        stream.setProtection(first(attributes.protectionTypes, NO_PROTECTION));
        return stream;
    }

    private static String first(List<String> values, String fallback) {
        // Returns the fallback for a null or empty list and element 0 otherwise; for ["a", "b"]
        // the result is "a".
        return values == null || values.isEmpty() ? fallback : values.get(0);
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getProtection() {
        return protection;
    }

    public void setProtection(String protection) {
        this.protection = protection;
    }

    public boolean isProtected() {
        // The comparison ignores case, so "NONE" also counts as unprotected; a null protection,
        // possible only through setProtection, compares unequal and counts as protected.
        return !NO_PROTECTION.equalsIgnoreCase(protection);
    }
}
