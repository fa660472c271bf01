/*
 * Attributes of a JWT entry: the token string and its type.
 */
package com.valtavo.matkatv.cmore.model.response;

public class JwtAttributes {

  public String token;

  public String type;

}
