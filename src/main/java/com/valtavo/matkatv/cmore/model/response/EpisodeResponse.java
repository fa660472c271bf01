/*
 * Wrapper holding the list of parsed episodes under result.
 */
package com.valtavo.matkatv.cmore.model.response;

import java.util.List;

public class EpisodeResponse {

  public List<EpisodeItem> result;

}
