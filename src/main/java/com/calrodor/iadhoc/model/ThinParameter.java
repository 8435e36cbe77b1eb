/*
 * A serializable bean describing one report parameter of the specification, with a getter and
 * setter per field and no checks or logic of its own.
 */
package com.calrodor.iadhoc.model;

import java.io.Serializable;

/**
 * A report parameter of the specification: name, value type (a class name), flags, display settings
 * and default values.
 */
public class ThinParameter implements Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  /**
   * The value type is held as a class name in text form, not as a Class, so it survives
   * serialization as a plain string.
   */
  private String valueType;
  /**
   * mandatory and hidden default to false until they are set.
   */
  private boolean mandatory;
  private boolean hidden;
  /**
   * columnId, type, label, dataFormat and timezone are free strings that this class never
   * validates, and each stays null until set.
   */
  private String columnId;
  private String type;
  private String label;
  private String dataFormat;
  private String timezone;
  /**
   * A parameter may carry several default values. The array is stored and returned by reference,
   * not copied.
   */
  private String[] defaultValue;

  public String getName() {
    return name;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public String getValueType() {
    return valueType;
  }

  public void setValueType( String valueType ) {
    this.valueType = valueType;
  }

  public boolean isMandatory() {
    return mandatory;
  }

  public void setMandatory( boolean mandatory ) {
    this.mandatory = mandatory;
  }

  public boolean isHidden() {
    return hidden;
  }

  public void setHidden( boolean hidden ) {
    this.hidden = hidden;
  }

  public String getColumnId() {
    return columnId;
  }

  public void setColumnId( String columnId ) {
    this.columnId = columnId;
  }

  public String getType() {
    return type;
  }

  public void setType( String type ) {
    this.type = type;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel( String label ) {
    this.label = label;
  }

  public String getDataFormat() {
    return dataFormat;
  }

  public void setDataFormat( String dataFormat ) {
    this.dataFormat = dataFormat;
  }

  public String getTimezone() {
    return timezone;
  }

  public void setTimezone( String timezone ) {
    this.timezone = timezone;
  }

  public String[] getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue( String[] defaultValue ) {
    this.defaultValue = defaultValue;
  }
}
