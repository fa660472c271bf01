/*
 * Read-only view of a category: id, title, thumbnail, path and its programs.
 */
package com.valtavo.matkatv.cmore.model;

import java.util.List;

public interface VodCategory {

  String getId();

  String getTitle();

  String getThumbnailUrl();

  List<VodProgram> getPrograms();

  String getPath();

}
