/*
 * Wraps a single product item, which may itself nest further products.
 */
package com.valtavo.matkatv.service.model.response;

import com.valtavo.matkatv.service.model.ProductsItem;
import com.google.gson.annotations.Expose;

public class HybrisSubProductResponse {

    @Expose
    public ProductsItem product;
}
