/*
 * One licence record parsed by Gson: a product id, its title and item strings.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;

import java.util.List;

public class LicenseDomain {
    @Expose public long productId;
    @Expose public String productTitle;
    @Expose public List<String> productItems;
}
