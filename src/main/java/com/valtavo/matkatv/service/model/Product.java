/*
 * Describes a purchasable product with its id, title, description, a price kept as a string, and a
 * recurring flag.
 */
package com.valtavo.matkatv.service.model;

import com.google.gson.annotations.Expose;

public class Product
{
    @Expose
    public String productId;

    @Expose
    public String title;

    @Expose
    public String description;

    @Expose
    public String price;

    @Expose
    public boolean recurring;
}
