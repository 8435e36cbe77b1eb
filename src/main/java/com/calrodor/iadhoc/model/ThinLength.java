/*
 * Serializable pair of a float amount and a unit name. The unit is free text with no checks here;
 * a new instance has value 0 and a null unit.
 */
package com.calrodor.iadhoc.model;

import java.io.Serializable;

/**
 * Holds information about various length-measures (width, height)
 * 
 */
public class ThinLength implements Serializable {
  private static final long serialVersionUID = 247189069877869434L;

  private String lengthUnit;
  private float value;

  public ThinLength() {
  }

  public String getLengthUnit() {
    return lengthUnit;
  }

  public void setLengthUnit( String lengthUnit ) {
    this.lengthUnit = lengthUnit;
  }

  public float getValue() {
    return value;
  }

  public void setValue( float value ) {
    this.value = value;
  }
}
