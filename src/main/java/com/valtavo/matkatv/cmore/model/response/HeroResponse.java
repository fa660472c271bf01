/*
 * Hero section of a page, carrying only its counter.
 */
package com.valtavo.matkatv.cmore.model.response;

public class HeroResponse {

  public Counter counter;

}
