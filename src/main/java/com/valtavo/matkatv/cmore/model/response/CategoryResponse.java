/*
 * Parsed category entry. Its groups field nests further categories of the same type, so the data
 * can form a tree of any depth alongside product groups and images.
 */
package com.valtavo.matkatv.cmore.model.response;

import java.util.List;

public class CategoryResponse {

  public long id;
  public String type;
  public String title;
  public String description;
  public ImagesResponse images;
  public List<CategoryResponse> groups;
  public List<ProductGroupResponse> productGroups;
  public String subtitle;
  public int productionYear;
  public String audioLanguage;
  public boolean isChildren;

}
