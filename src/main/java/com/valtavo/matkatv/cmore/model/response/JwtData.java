/*
 * One JWT data entry with an id, a type and its attributes.
 */
package com.valtavo.matkatv.cmore.model.response;

public class JwtData {

  public String id;

  public String type;

  public JwtAttributes attributes;

}
