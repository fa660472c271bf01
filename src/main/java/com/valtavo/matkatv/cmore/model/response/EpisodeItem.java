/*
 * Parsed episode record with display text, images, product groups, expiry and broadcast times, and
 * episode, season and duration numbers. The int fields hold 0 unless they are set.
 */
package com.valtavo.matkatv.cmore.model.response;

import java.util.Date;
import java.util.List;

public class EpisodeItem {
  public long id;
  public long categoryId;
  public String type;
  public String title;
  public String description;
  public String subtitle;
  public Date expireDate;
  public Date epgLiveBroadcastTime;
  public int episode;
  public int season;
  public int duration;
  public List<ProductGroupResponse> productGroups;
  public ImagesResponse images;
}
