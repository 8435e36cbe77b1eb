/*
 * Serializable pair of a text value and the ThinFormat that styles it. Unlike the other models,
 * the format starts null rather than as an empty ThinFormat.
 */
package com.calrodor.iadhoc.model;

import java.io.Serializable;

public class ThinLabel implements Serializable {
  private static final long serialVersionUID = 119433274463858166L;

  private String value;
  private ThinFormat format;

  public ThinLabel() {
  }

  public String getValue() {
    return value;
  }

  public void setValue( String value ) {
    this.value = value;
  }

  public ThinFormat getFormat() {
    return format;
  }

  public void setFormat( ThinFormat format ) {
    this.format = format;
  }

}
