/*
 * Holds a list of product items plus a description text.
 */
package com.valtavo.matkatv.service.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ProductList {

    @Expose
    public List<ProductsItem> products;


    @Expose
    public String description;

}
