package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.SerializedName;

/**
 * One size of a program's thumbnail in the EPG v3 response.
 */
public class ThumbnailsItem
{
    @SerializedName("url")
    public String url;
}
