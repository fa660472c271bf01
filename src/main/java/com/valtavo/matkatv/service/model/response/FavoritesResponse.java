/*
 * Reads only an error object, with a code and a text, from the favorites reply.
 */
package com.valtavo.matkatv.service.model.response;

import com.google.gson.annotations.SerializedName;

public class FavoritesResponse
{
    @SerializedName("error")
    public com.valtavo.matkatv.service.model.response.json.Error error;
}
