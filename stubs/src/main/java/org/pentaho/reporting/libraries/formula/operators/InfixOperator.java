// Stand-in for the formula library's infix operator: =, <>, <, >, <=, >=, +, -, *, /, &.
package org.pentaho.reporting.libraries.formula.operators;

import java.io.Serializable;

public class InfixOperator implements Serializable {
  private final String symbol;

  public InfixOperator( final String symbol ) {
    this.symbol = symbol;
  }

  /** The operator's symbol as written in a formula. */
  public String toString() {
    return symbol;
  }
}
