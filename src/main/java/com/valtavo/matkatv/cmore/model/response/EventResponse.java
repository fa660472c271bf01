/*
 * Parsed event page pairing its category and hero section with a list of items.
 */
package com.valtavo.matkatv.cmore.model.response;

import java.util.List;

public class EventResponse {

  public CategoryResponse category;
  public HeroResponse hero;
  public List<ItemResponse> items;

}
