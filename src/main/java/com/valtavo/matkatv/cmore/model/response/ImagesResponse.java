/*
 * Portrait and landscape image lists, both marked @Expose for Gson parsing and serialization.
 */
package com.valtavo.matkatv.cmore.model.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ImagesResponse {
  @Expose public List<ImageResponse> portrait;
  @Expose public List<ImageResponse> landscape;
}
