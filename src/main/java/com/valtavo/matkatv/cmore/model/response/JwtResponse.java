/*
 * Top-level wrapper whose data field holds the JWT entry.
 */
package com.valtavo.matkatv.cmore.model.response;

public class JwtResponse {

  public JwtData data;

}
