/*
 * Turns VOD mapping items read from JSON into plain objects, then into a lookup from numeric
 * external product id to product id. convertFromResponse copies one item's id and attributes.
 * convertToIdMap builds the LongSparseArray from a list of those objects.
 */
package com.valtavo.matkatv.service.model;

import android.support.v4.util.LongSparseArray;

import com.valtavo.matkatv.service.model.response.json.VodMappingItem;

import java.util.List;

public class VodProductMapping
{
    public static final String LOG_TAG = VodProductMapping.class.getSimpleName();

    private String id;
    private String productId;
    private String externalProductId;
    private String externalProductName;

    public VodProductMapping()
    {
        super();
    }

    public VodProductMapping(String id, String productId, String externalProductId, String externalProductName)
    {
        super();
        this.id = id;
        this.productId = productId;
        this.externalProductId = externalProductId;
        this.externalProductName = externalProductName;
    }

    public static VodProductMapping convertFromResponse(VodMappingItem item)
    {
        VodProductMapping result = new VodProductMapping();
        result.id = item.id;
        // Reads through item.attributes, so an item whose attributes are null throws a
        // NullPointerException here.
        result.productId = item.attributes.productId;
        result.externalProductId = item.attributes.externalProductId;
        result.externalProductName = item.attributes.externalProductName;

        return result;
    }

    public static LongSparseArray<String> convertToIdMap(List<VodProductMapping> items)
    {
        LongSparseArray<String> result = new LongSparseArray<>();
        for(VodProductMapping mapping : items)
        {
            // externalProductId must be a decimal int string. For example, "42" becomes the key
            // 42L. A non-numeric or null value makes Integer.parseInt throw NumberFormatException,
            // which stops the whole conversion. When an external id repeats, the product id seen
            // last is kept.
            result.put(Integer.parseInt(mapping.externalProductId), mapping.productId);
        }

        return result;
    }

    public String getProductId()
    {
        return productId;
    }

    public String getExternalProductId()
    {
        return externalProductId;
    }
}
