// Stand-in for the formula library's formula: parses the text into a tree of values.
package org.pentaho.reporting.libraries.formula;

import org.pentaho.reporting.libraries.formula.lvalues.LValue;
import org.pentaho.reporting.libraries.formula.parser.FormulaParser;
import org.pentaho.reporting.libraries.formula.parser.ParseException;

public class Formula {
  private final LValue root;

  public Formula( final String text ) throws ParseException {
    root = new FormulaParser().parse( text );
  }

  public void initialize( final FormulaContext context ) {
    // nothing to prepare: the stand-in parses formulas but evaluates none
  }

  public LValue getRootReference() {
    return root;
  }

  public String toString() {
    return root.toString();
  }
}
