/*
 * A serializable bean for one filter of a report specification, with a getter and setter per field
 * and no logic of its own. Its fields cover both a condition on a column and a combination node.
 * For a condition they hold the column, operator, values, optional aggregation type and parameter
 * name; for a combination they hold combinationType. expression holds the parsed formula node.
 */
package com.calrodor.iadhoc.model;

import java.io.Serializable;

/**
 * A filter of the specification: a condition on a column, or a combination node linked to its
 * parent by id.
 */
public class ThinFilter implements Serializable {

  private static final long serialVersionUID = 1L;

  private String id;
  /**
   * The parent is referenced by its id string rather than by an object, so a filter tree can be
   * held as a flat array.
   */
  private String parentId;
  private ThinFilterExpression expression;
  private String column;
  private String selectedAggType;
  private String combinationType;
  private String operator;
  /**
   * An array allows one condition to carry several values. The getter and setter hand over the
   * same array reference, so changing the array afterwards changes the filter.
   */
  private String[] value;
  private String parameterName;

  public String getId() {
    return id;
  }

  public void setId( String id ) {
    this.id = id;
  }

  public String getParentId() {
    return parentId;
  }

  public void setParentId( String parentId ) {
    this.parentId = parentId;
  }

  public ThinFilterExpression getExpression() {
    return expression;
  }

  public void setExpression( ThinFilterExpression expression ) {
    this.expression = expression;
  }

  public String getColumn() {
    return column;
  }

  public void setColumn( String column ) {
    this.column = column;
  }

  public String getSelectedAggType() {
    return selectedAggType;
  }

  public void setSelectedAggType( String selectedAggType ) {
    this.selectedAggType = selectedAggType;
  }

  public String getCombinationType() {
    return combinationType;
  }

  public void setCombinationType( String combinationType ) {
    this.combinationType = combinationType;
  }

  public String getOperator() {
    return operator;
  }

  public void setOperator( String operator ) {
    this.operator = operator;
  }

  public String[] getValue() {
    return value;
  }

  public void setValue( String[] value ) {
    this.value = value;
  }

  public String getParameterName() {
    return parameterName;
  }

  public void setParameterName( String parameterName ) {
    this.parameterName = parameterName;
  }
}
