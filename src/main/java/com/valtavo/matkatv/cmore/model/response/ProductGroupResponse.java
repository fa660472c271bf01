/*
 * Product group id with its access type string.
 */
package com.valtavo.matkatv.cmore.model.response;

public class ProductGroupResponse {
  public long id;
  public String accessType;
}
