/*
 * Path record whose dataUrl and type become the id and type of a sub navigation item.
 */
package com.valtavo.matkatv.cmore.model.response;

import com.google.gson.annotations.Expose;

public class PathResponse {
  @Expose public String visibleUrl;
  @Expose public String dataUrl;
  @Expose public String type;
  @Expose public String path;
}
