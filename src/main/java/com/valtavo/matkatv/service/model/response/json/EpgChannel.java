/*
 * One EPG channel: its id kept as a string, its title, and its programs in list order.
 */
package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpgChannel
{
    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("programs")
    public List<EpgProgram> programs;
}
