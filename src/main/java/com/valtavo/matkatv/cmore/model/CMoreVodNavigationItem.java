/*
 * Builds navigation entries from parsed navigation responses and exposes them read-only through
 * VodNavigationItem. There are no setters, so only the two static factories fill the fields. A
 * top-level entry takes its id from the response path, while a sub-entry takes its id from a
 * separate path response's data URL.
 */
package com.valtavo.matkatv.cmore.model;

import com.valtavo.matkatv.cmore.model.response.NavigationResponse;
import com.valtavo.matkatv.cmore.model.response.PathResponse;
import com.valtavo.matkatv.cmore.model.response.TitlePathResponse;

public class CMoreVodNavigationItem implements VodNavigationItem {

  public static final String SPORT_NAVIGATION_ID = "/sport";

  public static final String TYPE_CATEGORIES = "categories";

  public static final String TYPE_CURATED = "curated";

  public static final String TYPE_ASSETS = "assets";

  private String id;

  private String title;

  private boolean hasSubItems;

  private String type;

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public boolean hasSubItems() {
    return hasSubItems;
  }

  public static VodNavigationItem convertFromResponse(NavigationResponse response) {
    CMoreVodNavigationItem item = new CMoreVodNavigationItem();
    item.id = response.path;
    item.title = response.title;
    // A null list and an empty list both give false, so the null check must run before size().
    item.hasSubItems = response.subs != null && response.subs.size() > 0;
    return item;
  }

  /**
   * Only this factory sets type, so entries built by convertFromResponse keep a null type; title
   * comes from the first argument but id and type from the second.
   */
  public static VodNavigationItem convertFromSubItemsResponse(TitlePathResponse response, PathResponse pathResponse) {
    CMoreVodNavigationItem item = new CMoreVodNavigationItem();
    item.id = pathResponse.dataUrl;
    item.type = pathResponse.type;
    item.title = response.title;
    return item;
  }

}
