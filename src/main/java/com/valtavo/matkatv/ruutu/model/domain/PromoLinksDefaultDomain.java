/*
 * Default link target of a promo, holding the BaseActionDomain reached through its links block.
 */
package com.valtavo.matkatv.ruutu.model.domain;

public class PromoLinksDefaultDomain {
    private BaseActionDomain action;

    public BaseActionDomain getAction() {
        return action;
    }

    public void setAction(BaseActionDomain action) {
        this.action = action;
    }
}
