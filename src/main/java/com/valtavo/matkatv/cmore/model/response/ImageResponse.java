/*
 * One image's URL, width and height, each marked @Expose for Gson.
 */
package com.valtavo.matkatv.cmore.model.response;

import com.google.gson.annotations.Expose;

public class ImageResponse {
  @Expose public String url;
  @Expose public int width;
  @Expose public int height;
}
