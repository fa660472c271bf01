/*
 * EPG v3 reply: a ResultSet of paging counts beside a list of channels, each carrying its own list
 * of programs.
 */
package com.valtavo.matkatv.service.model.response;

import com.valtavo.matkatv.service.model.response.json.EpgChannel;
import com.valtavo.matkatv.service.model.response.json.ResultSet;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpgV3Response
{
    @SerializedName("resultSet")
    public ResultSet resultSet;

    @SerializedName("channels")
    public List<EpgChannel> channels;
}
