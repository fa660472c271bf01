/*
 * Mapping attributes read from snake_case keys. external_product_id must hold digits for
 * VodProductMapping.convertToIdMap to parse it.
 */
package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.SerializedName;

public class VodMappingAttribute
{
    @SerializedName("product_id")
    public String productId;

    @SerializedName("external_product_id")
    public String externalProductId;

    @SerializedName("external_product_name")
    public String externalProductName;
}
