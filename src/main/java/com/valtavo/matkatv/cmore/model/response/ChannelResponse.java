/*
 * Parsed channel entry with display fields, images, product groups and the URL of its electronic
 * program guide.
 */
package com.valtavo.matkatv.cmore.model.response;

import java.util.List;

public class ChannelResponse {
  public long id;
  public String type;
  public String title;
  public String description;
  public String epgUrl;
  public ImagesResponse images;
  public List<ProductGroupResponse> productGroups;
}
