/*
 * A serializable, named static table source: column names plus rows of string values, held as
 * given with no checks.
 */
package com.calrodor.iadhoc.model;

import java.io.Serializable;

/**
 * Holds a static table data source: column names and rows of values.
 */
public class ThinStaticDataSource implements ThinDataSource, Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  private String[] columnNames;
  /**
   * Values are held as a two-dimensional array of strings, one inner array per row, and the array
   * is stored by reference.
   */
  private String[][] values;

  public ThinStaticDataSource() {
  }

  /**
   * This constructor sets only the name; columnNames and values stay null until their setters are
   * called.
   */
  public ThinStaticDataSource( String name ) {
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public String[] getColumnNames() {
    return columnNames;
  }

  public void setColumnNames( String[] columnNames ) {
    this.columnNames = columnNames;
  }

  public String[][] getValues() {
    return values;
  }

  public void setValues( String[][] values ) {
    this.values = values;
  }
}
