/*
 * The storage left and total, kept as strings rather than numbers.
 */
package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.Expose;

public class Storage {

    @Expose
    public String left;

    @Expose
    public String total;
}
