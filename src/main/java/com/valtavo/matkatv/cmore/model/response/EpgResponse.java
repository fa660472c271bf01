/*
 * Parsed guide entry for one broadcast, linked to a category by id, with start and end times
 * already held as Date values.
 */
package com.valtavo.matkatv.cmore.model.response;

import java.util.Date;

public class EpgResponse {
  public long id;
  public long categoryId;
  public String title;
  public String description;
  public Date epgLiveBroadcastTime;
  public Date epgLiveBroadcastEndTime;
  public ImagesResponse images;
}
