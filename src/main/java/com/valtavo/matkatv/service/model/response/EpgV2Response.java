/*
 * Wraps the EPG v2 payload found under the JSON key epg.
 */
package com.valtavo.matkatv.service.model.response;

import com.valtavo.matkatv.service.model.response.json.EpgV2;
import com.google.gson.annotations.SerializedName;

public class EpgV2Response
{
    @SerializedName("epg")
    public EpgV2 epg;
}
