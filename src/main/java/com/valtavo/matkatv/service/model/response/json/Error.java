/*
 * A numeric error code with its text, shared by the favorites and recording replies.
 */
package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.SerializedName;

public class Error {

    @SerializedName("code")
    public int code;

    @SerializedName("text")
    public String text;
}
