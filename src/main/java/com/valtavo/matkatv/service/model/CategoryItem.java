/*
 * Holds one category entry as plain fields: identifiers, title, thumbnail and detail links,
 * duration, pricing with currency and a recurring flag, and flags for promo, premium,
 * authorization and visibility.
 */
package com.valtavo.matkatv.service.model;

import com.google.gson.annotations.Expose;

public class CategoryItem
{
    @Expose
    public String type;

    @Expose
    public int id;

    @Expose
    public String title;

    @Expose
    public String thumbnailUrl;

    @Expose
    public String detailUrl;

    @Expose
    public String hybrisId;

    @Expose
    public long duration;

    @Expose
    public boolean promo;

    @Expose
    public boolean isPremium;

    @Expose
    public boolean isUserAuthorized;

    @Expose
    public boolean visible;

    /**
     * The price is a plain float paired with the currency string below; nothing here rounds or
     * formats it.
     */
    @Expose
    public float price;

    @Expose
    public String currency;

    @Expose
    public boolean recurring;
}
