/*
 * One main page component: component names its kind, items holds its entries, and target and
 * targets hold title-path links.
 */
package com.valtavo.matkatv.cmore.model.response;

import java.util.List;

public class MainPageResponse {

  public String id;
  public String component;
  public String title;
  public List<ItemResponse> items;
  public TitlePathResponse target;
  public List<TitlePathResponse> targets;
}
