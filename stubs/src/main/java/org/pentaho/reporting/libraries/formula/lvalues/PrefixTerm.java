// Stand-in for the formula library's prefix term: a sign before a value, such as -1.
package org.pentaho.reporting.libraries.formula.lvalues;

public class PrefixTerm implements LValue {
  private final String operator;
  private final LValue value;

  public PrefixTerm( final String operator, final LValue value ) {
    this.operator = operator;
    this.value = value;
  }

  public String getOperator() {
    return operator;
  }

  public LValue getValue() {
    return value;
  }

  public String toString() {
    return operator + ( value instanceof Term ? "(" + value + ")" : value.toString() );
  }
}
