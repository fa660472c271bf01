/*
 * Read-only view of a program, combining display text, thumbnail and video URLs, seasons, timing,
 * rating, language, credits, licensing and playback flags. Duration and license id are long
 * values, while year is an int.
 */
package com.valtavo.matkatv.cmore.model;

import java.util.Date;
import java.util.List;

public interface VodProgram {

  String getId();

  String getTitle();

  String getDescription();

  String getSubtitle();

  String getThumbnailUrl();

  String getVideoUrl();

  List<VodSeason> getSeasons();

  long getDuration();

  int getYear();

  String getType();

  String getRating();

  boolean isChildren();

  boolean isInstantPlayback();

  VodProgramLanguage getLanguage();

  Date getStartTime();

  Date getEndTime();

  long getLicenseId();

  boolean isPlaybackAllowed();

  String getDirector();

  String getActors();
}
