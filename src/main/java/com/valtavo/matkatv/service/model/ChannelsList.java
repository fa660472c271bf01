/*
 * Wraps the array of channels read from a channel list object.
 */
package com.valtavo.matkatv.service.model;

import com.google.gson.annotations.Expose;

public class ChannelsList
{
    @Expose
    public ChannelItem[] channels;
}
