package com.valtavo.matkatv.ruutu.model.domain;

import java.util.List;

/**
 * The navigation menu and each of its items have the same shape: the menu holds its entries in
 * items, and an entry names the page it opens in action.
 */
public class NavigationDomain {
    private String title;
    private BaseActionDomain action;
    private List<NavigationDomain> items;

    public String getTitle() {
        return title;
    }

    public BaseActionDomain getAction() {
        return action;
    }

    public List<NavigationDomain> getItems() {
        return items;
    }
}
