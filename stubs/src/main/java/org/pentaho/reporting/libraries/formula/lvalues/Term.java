// Stand-in for the formula library's term: a head value followed by operator/operand pairs.
package org.pentaho.reporting.libraries.formula.lvalues;

import org.pentaho.reporting.libraries.formula.operators.InfixOperator;

public class Term implements LValue {
  private final LValue headValue;
  private final InfixOperator[] operators;
  private final LValue[] operands;

  public Term( final LValue headValue, final InfixOperator[] operators, final LValue[] operands ) {
    this.headValue = headValue;
    this.operators = operators;
    this.operands = operands;
  }

  public LValue getHeadValue() {
    return headValue;
  }

  public InfixOperator[] getOperators() {
    return operators.clone();
  }

  public LValue[] getOperands() {
    return operands.clone();
  }

  /** Nested terms are written in parentheses, so the text parses back to the same tree. */
  public String toString() {
    final StringBuilder b = new StringBuilder( text( headValue ) );
    for ( int i = 0; i < operators.length; i++ ) {
      b.append( ' ' ).append( operators[i] ).append( ' ' ).append( text( operands[i] ) );
    }
    return b.toString();
  }

  private static String text( final LValue v ) {
    return v instanceof Term ? "(" + v + ")" : v.toString();
  }
}
