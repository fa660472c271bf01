/*
 * Holds one purchasable product as a mutable bean. It is filled either setter by setter or in one
 * step by convertFromDomain, which copies a ProductsItem from the service model. The conversion
 * copies field to field with no checks, so nulls and zero values in the domain item pass through
 * unchanged. The flags, price, currency, duration, counts and recurring price are all taken as the
 * domain item gives them.
 */
package com.valtavo.matkatv.data;

import com.valtavo.matkatv.service.model.ProductsItem;

public class HybrisProduct {

    /**
     * convertFromDomain does not set this; only setId writes it, so a converted product keeps id
     * null until a caller sets it.
     */
    private String id;

    private String title;

    private String description;

    private String moreinfo;

    private String terms;

    private String detailUrl;

    private String productType;

    private boolean premium;

    private boolean recurring;

    private boolean visible;

    /**
     * Stored as a float exactly as the domain item gives it; no rounding or currency scaling is
     * done here.
     */
    private float price;

    private String currency;

    private int duration;

    private String promo;

    private boolean userAuthorized;

    private String thumbnailUrl;

    /**
     * Receives the domain item's id in convertFromDomain, so for a converted product this is the
     * identifier that came from the service.
     */
    private String serviceId;

    /**
     * Starts false and convertFromDomain leaves it so; only setSingleProgram changes it.
     */
    private boolean singleProgram = false;

    private int programCount;

    private int channelCount;

    /**
     * Holds the domain item's recurring price reference directly; its currency, contract and
     * pricing list are not rebuilt here.
     */
    private HybrisRecurringPrice recurringPrice;

    /**
     * Builds a new product by calling one setter per field; the setters only assign, so their
     * order has no effect. A null domain argument throws NullPointerException on the first field
     * read.
     */
    public static HybrisProduct convertFromDomain(
            ProductsItem domain) {

        HybrisProduct product = new HybrisProduct();
        product.setServiceId(domain.id);
        product.setTitle(domain.title);
        product.setDescription(domain.description);
        product.setMoreInfo(domain.moreInfo);
        product.setTerms(domain.terms);
        product.setThumbnailUrl(domain.thumbnailUrl);
        product.setDetailUrl(domain.detailUrl);
        product.setProductType(domain.type);
        product.setPremium(domain.isPremium);
        product.setRecurring(domain.recurring);
        product.setPrice(domain.price);
        product.setCurrency(domain.currency);
        product.setDuration(domain.duration);
        product.setPromo(domain.promo);
        product.setUserAuthorized(domain.isUserAuthorized);
        product.setVisible(domain.visible);
        product.setProgramCount(domain.programCount);
        product.setChannelCount(domain.channelCount);
        product.setRecurringPrice(domain.recurringPrice);

        return product;
    }

    public void setProgramCount(int programCount) {
        this.programCount = programCount;
    }

    public int getProgramCount() {
        return programCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMoreInfo() {
        return moreinfo;
    }

    public void setMoreInfo(String moreinfo) {
        this.moreinfo = moreinfo;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public boolean isUserAuthorized() {
        return userAuthorized;
    }

    public void setUserAuthorized(boolean userAuthorized) {
        this.userAuthorized = userAuthorized;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public boolean isSingleProgram() {
        return singleProgram;
    }

    public void setSingleProgram(boolean singleProgram) {
        this.singleProgram = singleProgram;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public HybrisRecurringPrice getRecurringPrice() {
        return recurringPrice;
    }
    
    public void setRecurringPrice(HybrisRecurringPrice recurringPrice) {
        this.recurringPrice = recurringPrice;
    }
}
