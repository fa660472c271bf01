/*
 * Top-level wrapper whose channelList field holds the parsed channel list.
 */
package com.valtavo.matkatv.service.model.response;

import com.valtavo.matkatv.service.model.ChannelsList;
import com.google.gson.annotations.Expose;

public class ChannelsResponse
{
    @Expose
    public ChannelsList channelList;
}
