/*
 * Parsed configuration holding two API base URLs, one static and one dynamic.
 */
package com.valtavo.matkatv.cmore.model.response;

public class ConfigResponse {

  public String staticMbApiUrl;
  public String dynamicMbApiUrl;

}
