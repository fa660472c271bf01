/*
 * Parsed navigation entry. CMoreVodNavigationItem.convertFromResponse reads its path, title and
 * subs, where subs lists child title-path links.
 */
package com.valtavo.matkatv.cmore.model.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class NavigationResponse {
  @Expose public boolean main;
  @Expose public String title;
  @Expose public String path;
  @Expose public List<TitlePathResponse> subs;
  @Expose public String image;
}
