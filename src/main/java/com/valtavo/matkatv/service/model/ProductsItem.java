/*
 * Describes a product entry that can nest further ProductsItem entries in products, so nested JSON
 * becomes a tree of any depth.
 */
package com.valtavo.matkatv.service.model;

import com.valtavo.matkatv.data.HybrisRecurringPrice;
import com.google.gson.annotations.Expose;

import java.util.List;

public class ProductsItem {

    @Expose
    public List<ProductsItem> products;

    @Expose
    public String id;

    @Expose
    public String title;

    @Expose
    public String thumbnailUrl;

    @Expose
    public String description;

    @Expose
    public String  type;

    /**
     * Here promo is a string, unlike the boolean promo in CategoryItem.
     */
    @Expose
    public String promo;

    @Expose
    public int duration;

    @Expose
    public boolean isUserAuthorized;

    @Expose
    public boolean recurring;

    @Expose
    public boolean visible;

    @Expose
    public String moreInfo;

    @Expose
    public boolean isPremium;

    /**
     * Two price forms sit side by side: recurringPrice as a HybrisRecurringPrice object, and price
     * as a float with the currency string next to it.
     */
    @Expose
    public HybrisRecurringPrice recurringPrice;


    @Expose
    public float price;


    @Expose
    public String currency;


    @Expose
    public int programCount;


    @Expose
    public int channelCount;

    @Expose
    public String detailUrl;

    @Expose
    public String terms;
}
