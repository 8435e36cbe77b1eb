// Stand-in for the formula library's function call: NAME(arg;arg).
package org.pentaho.reporting.libraries.formula.lvalues;

public class FormulaFunction implements LValue {
  private final String functionName;
  private final LValue[] childValues;

  public FormulaFunction( final String functionName, final LValue[] childValues ) {
    this.functionName = functionName;
    this.childValues = childValues;
  }

  public String getFunctionName() {
    return functionName;
  }

  public LValue[] getChildValues() {
    return childValues.clone();
  }

  public String toString() {
    final StringBuilder b = new StringBuilder( functionName ).append( '(' );
    for ( int i = 0; i < childValues.length; i++ ) {
      b.append( i == 0 ? "" : ";" ).append( childValues[i] );
    }
    return b.append( ')' ).toString();
  }
}
