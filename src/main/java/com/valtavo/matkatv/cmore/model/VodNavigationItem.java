/*
 * Read-only view of a navigation entry with id, title, type and sub-item flag.
 */
package com.valtavo.matkatv.cmore.model;

public interface VodNavigationItem {

  String getId();

  String getTitle();

  String getType();

  boolean hasSubItems();
}
