/*
 * Counter entry with a title and its date-time kept as unparsed text.
 */
package com.valtavo.matkatv.cmore.model.response;

public class Counter {
  public String datetime;
  public String title;
}
