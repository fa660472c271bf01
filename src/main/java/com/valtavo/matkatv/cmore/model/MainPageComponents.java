/*
 * Groups the main page's promoted programs and its categories. Both are given to the constructor
 * and can be replaced later through setters, and each list is kept by reference rather than
 * copied.
 */
package com.valtavo.matkatv.cmore.model;

import java.util.List;

public class MainPageComponents {

  private List<VodProgram> promo;

  private List<VodCategory> categories;

  public MainPageComponents(List<VodProgram> promo, List<VodCategory> categories) {
    this.promo = promo;
    this.categories = categories;
  }

  public List<VodProgram> getPromo() {
    return promo;
  }

  public void setPromo(List<VodProgram> promo) {
    this.promo = promo;
  }

  public List<VodCategory> getCategories() {
    return categories;
  }

  public void setCategories(List<VodCategory> categories) {
    this.categories = categories;
  }

}
