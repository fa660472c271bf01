/*
 * EPG v2 payload that joins paging counts, a description, and the program list with its
 * publication date.
 */
package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.SerializedName;

public class EpgV2
{
    @SerializedName("resultSet")
    public ResultSet resultSet;

    @SerializedName("description")
    public String description;

    @SerializedName("programList")
    public ProgramList programList;
}
