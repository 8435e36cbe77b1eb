package com.calrodor.iadhoc.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * One node of a parsed filter formula: an expression or a logical combination, linked to its
 * parent. Each new node gets a unique id, so filters can refer to it.
 */
public class ThinFilterExpression implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Each new instance gets a random id. setId replaces it, so a node restored from stored data can
   * keep its earlier id.
   */
  private String id = UUID.randomUUID().toString();
  private ThinFilterExpression parent;
  private ExpressionType type;
  private String value;

  public enum ExpressionType {
    EXPRESSION, COMBINATION
  }

  public String getId() {
    return id;
  }

  public void setId( String id ) {
    this.id = id;
  }

  public ThinFilterExpression getParent() {
    return parent;
  }

  public void setParent( ThinFilterExpression parent ) {
    this.parent = parent;
  }

  public ExpressionType getType() {
    return type;
  }

  public void setType( ExpressionType type ) {
    this.type = type;
  }

  public String getValue() {
    return value;
  }

  public void setValue( String value ) {
    this.value = value;
  }
}
