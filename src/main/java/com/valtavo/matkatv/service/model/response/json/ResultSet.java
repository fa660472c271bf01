/*
 * Paging counts shared by several replies: total items, items per page, current page, total pages
 * and offset, each read as an int.
 */
package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.SerializedName;

public class ResultSet {

    @SerializedName("totalItems")
    public int totalItems;

    @SerializedName("itemsPerPage")
    public int itemsPerPage;

    @SerializedName("currentPage")
    public int currentPage;

    @SerializedName("totalPages")
    public int totalPages;

    @SerializedName("offset")
    public int offset;
}
