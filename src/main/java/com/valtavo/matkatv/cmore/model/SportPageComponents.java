/*
 * Holds the sport page's four sections: promoted programs, live categories, landscape categories
 * and regular categories. With no setters the references are fixed at construction, though the
 * lists themselves are stored by reference and can still change.
 */
package com.valtavo.matkatv.cmore.model;

import java.util.List;

public class SportPageComponents {

    private List<VodProgram> promo;

    private List<VodCategory> live;

    private List<VodCategory> landscapeCategories;

    private List<VodCategory> categories;

    /**
     * live, landscapeCategories and categories share one type, so passing them in the wrong order
     * still compiles.
     */
    public SportPageComponents(List<VodProgram> promo, List<VodCategory> live,
                               List<VodCategory> landscapeCategories, List<VodCategory> categories) {
        this.promo = promo;
        this.live = live;
        this.landscapeCategories = landscapeCategories;
        this.categories = categories;
    }

    public List<VodProgram> getPromo() {
        return promo;
    }

    public List<VodCategory> getLive() {
        return live;
    }

    public List<VodCategory> getLandscapeCategories() {
        return landscapeCategories;
    }

    public List<VodCategory> getCategories() {
        return categories;
    }

}
