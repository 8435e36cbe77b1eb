/*
 * A serializable bean pairing a field with its sort direction, both kept as plain strings that
 * this class never validates.
 */
package com.calrodor.iadhoc.model;

import java.io.Serializable;

/**
 * A sort of the specification: a field and its direction.
 */
public class ThinSorts implements Serializable {

  private static final long serialVersionUID = 1L;

  private String direction;
  private String field;

  public String getDirection() {
    return direction;
  }

  public void setDirection( String direction ) {
    this.direction = direction;
  }

  public String getField() {
    return field;
  }

  public void setField( String field ) {
    this.field = field;
  }
}
