/*
 * Parsed program record with display text, images, duration, production year, credits, product
 * groups, parental rating and live state. liveBroadcastTime is already a Date, and director and
 * actors are each a single string.
 */
package com.valtavo.matkatv.cmore.model.response;

import java.util.Date;
import java.util.List;

public class ProgramResponse {

  public long id;
  public String type;
  public String title;
  public String description;
  public String subtitle;
  public ImagesResponse images;
  public long duration;
  public int productionYear;
  public String director;
  public String actors;
  public List<ProductGroupResponse> productGroups;
  public String parentalRating;
  public boolean live;
  public Date liveBroadcastTime;

}
