package com.valtavo.matkatv.data;

/**
 * A product that channels belong to, as stored in the product table: the operator's service id,
 * its title and type, the shop's (Hybris) id, and whether it is shown and held by the user.
 */
public class VodProduct {

    private long id;
    private int serviceId;
    private String title;
    private String productType;
    private String hybrisId;
    private boolean visible;
    private boolean userAuthorized;

    public void setId(long id) {
        this.id = id;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getHybrisId() {
        return hybrisId;
    }

    public void setHybrisId(String hybrisId) {
        this.hybrisId = hybrisId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isUserAuthorized() {
        return userAuthorized;
    }

    public void setUserAuthorized(boolean userAuthorized) {
        this.userAuthorized = userAuthorized;
    }
}
