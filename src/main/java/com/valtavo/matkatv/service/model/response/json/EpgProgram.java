/*
 * One program in an EPG channel, with its start time as a raw long rather than a Date and its
 * thumbnails as a list.
 */
package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpgProgram
{
    @SerializedName("title")
    public String title;

    @SerializedName("categories")
    public List<String> categories;

    @SerializedName("startTime")
    public long startTime;

    @SerializedName("duration")
    public int duration;

    @SerializedName("description")
    public String description;

    /**
     * Gson reads the key programUId, spelled with a capital I, into this field.
     */
    @SerializedName("programUId")
    public String programUId;

    @SerializedName("thumbnails")
    public List<ThumbnailsItem> thumbnails;
}
