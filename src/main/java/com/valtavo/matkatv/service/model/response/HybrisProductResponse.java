/*
 * Pairs a product list with the ResultSet of paging counts that comes with it in the same JSON
 * reply.
 */
package com.valtavo.matkatv.service.model.response;

import com.valtavo.matkatv.service.model.ProductList;
import com.valtavo.matkatv.service.model.response.json.ResultSet;
import com.google.gson.annotations.Expose;

public class HybrisProductResponse {

    @Expose
    public ProductList productList;

    @Expose
    public ResultSet resultSet;
}
