/*
 * Describes a playable live stream through its type, protocol, URL, bitrate and protection
 * setting, all read from JSON.
 */
package com.valtavo.matkatv.service.model;

import com.google.gson.annotations.Expose;

public class LiveStream
{
    @Expose
    public String type;

    @Expose
    public String protocol;

    @Expose
    public String streamUrl;

    @Expose
    public int bitrate;

    @Expose
    public String streamProtection;

}
