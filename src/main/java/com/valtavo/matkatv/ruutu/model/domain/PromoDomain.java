/*
 * One promo item parsed by Gson. Unlike the other records here, its seriesId is a string, and its
 * images and links sit in nested objects.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;

public class PromoDomain {
    @Expose public int id;
    @Expose public String title;
    @Expose public PromoLinksDomain links;
    @Expose public String descriptionShort;
    @Expose public PromoMediaDomain media;
    @Expose public String seriesId;
    @Expose public String descriptionLong;
    @Expose public String product;
}
