/*
 * One page item with a title, subtitle and images, plus links to a category, an asset parsed as a
 * category, or a channel.
 */
package com.valtavo.matkatv.cmore.model.response;

import java.util.List;

public class ItemResponse {

  public String title;
  public String subtitle;
  public String image;
  public CategoryResponse category;
  public CategoryResponse asset;
  public ChannelResponse channel;
  public List<ImageResponse> images;
}
