/*
 * Wrapper holding parsed programs under result, marked @Expose for Gson.
 */
package com.valtavo.matkatv.cmore.model.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MoviesResponse {
  @Expose
  public List<ProgramResponse> result;
}
