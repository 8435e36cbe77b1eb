/*
 * A serializable bean for the format of one group-footer summary cell, tying a ThinFormat and a
 * data format string to a group, a field and a label.
 */
package com.calrodor.iadhoc.model;

import java.io.Serializable;

/**
 * The format of one summary cell of a group footer.
 */
public class ThinSummaryFormat implements Serializable {

  private static final long serialVersionUID = 1L;

  private ThinFormat format;
  /**
   * The group and the field are referenced by name strings, not by objects, and nothing here
   * checks that they exist.
   */
  private String group;
  private String field;
  private String dataFormat;
  private String label;

  public ThinFormat getFormat() {
    return format;
  }

  public void setFormat( ThinFormat format ) {
    this.format = format;
  }

  public String getGroup() {
    return group;
  }

  public void setGroup( String group ) {
    this.group = group;
  }

  public String getField() {
    return field;
  }

  public void setField( String field ) {
    this.field = field;
  }

  public String getDataFormat() {
    return dataFormat;
  }

  public void setDataFormat( String dataFormat ) {
    this.dataFormat = dataFormat;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel( String label ) {
    this.label = label;
  }
}
