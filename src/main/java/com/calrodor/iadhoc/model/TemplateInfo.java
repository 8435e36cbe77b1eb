package com.calrodor.iadhoc.model;

import java.io.Serializable;

/**
 * A report template offered to the user: its file name as id, its preview image, its name and
 * whether it is the default.
 */
public class TemplateInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private String id;
  private String imagePath;
  private String name;
  private boolean isDefault;

  public String getId() {
    return id;
  }

  public void setId( String id ) {
    this.id = id;
  }

  public String getImagePath() {
    return imagePath;
  }

  public void setImagePath( String imagePath ) {
    this.imagePath = imagePath;
  }

  public String getName() {
    return name;
  }

  public void setName( String name ) {
    this.name = name;
  }

  /**
   * Named getIsDefault, so bean-based tools see the property "isDefault", matching setIsDefault.
   */
  public boolean getIsDefault() {
    return isDefault;
  }

  public void setIsDefault( boolean isDefault ) {
    this.isDefault = isDefault;
  }
}
