/*
 * Read-only view of a season: id, number, title and episode list.
 */
package com.valtavo.matkatv.cmore.model;

import java.util.List;

public interface VodSeason {

  String getId();

  int getSeasonNumber();

  String getSeasonTitle();

  List<VodEpisode> getEpisodes();

}
