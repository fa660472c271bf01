/*
 * One mapping entry with an id, a type and its attributes, which is the input to
 * convertFromResponse.
 */
package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.Expose;

public class VodMappingItem
{
    @Expose
    public String id;

    @Expose
    public String type;

    @Expose
    public VodMappingAttribute attributes;
}
