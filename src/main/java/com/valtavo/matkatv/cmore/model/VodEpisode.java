/*
 * Read-only view of one episode, covering display text, start and expiry times, duration, license,
 * playback permission and its episode and season numbers.
 */
package com.valtavo.matkatv.cmore.model;

import java.util.Date;

public interface VodEpisode {

  String getId();

  String getTitle();

  String getSubtitle();

  String getThumbnailUrl();

  String getDescription();

  long getDuration();

  boolean isPlaybackAllowed();

  Date getStartTime();

  Date getExpirationTime();

  long getLicenseId();

  int getEpisodeNumber();

  int getSeasonNumber();
}
