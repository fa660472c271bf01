/*
 * Title and path pair; convertFromSubItemsResponse reads only its title.
 */
package com.valtavo.matkatv.cmore.model.response;

import com.google.gson.annotations.Expose;

public class TitlePathResponse {
  @Expose public String path;
  @Expose public String title;
}
