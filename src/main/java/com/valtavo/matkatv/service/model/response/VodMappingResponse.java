/*
 * Lists the VOD mapping items found under data. VodProductMapping.convertFromResponse can turn
 * each one into a VodProductMapping.
 */
package com.valtavo.matkatv.service.model.response;

import com.valtavo.matkatv.service.model.response.json.VodMappingItem;
import com.google.gson.annotations.Expose;

import java.util.List;

public class VodMappingResponse
{
    @Expose
    public List<VodMappingItem> data;
}
