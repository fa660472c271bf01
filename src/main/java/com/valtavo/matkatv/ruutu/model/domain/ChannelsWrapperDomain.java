/*
 * JSON envelope holding the channels array, parsed by Gson into this list.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ChannelsWrapperDomain {
    @Expose public List<ChannelDomain> channels;
}
