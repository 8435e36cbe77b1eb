// Stand-in for the reporting engine's formula expression: holds a formula text.
package org.pentaho.reporting.engine.classic.core.function;

import java.io.Serializable;

public class FormulaExpression implements Serializable {
  private static final long serialVersionUID = 1L;

  private String formula;

  public String getFormula() {
    return formula;
  }

  public void setFormula( final String formula ) {
    this.formula = formula;
  }

  /**
   * The formula without its leading "=".
   */
  public String getFormulaExpression() {
    if ( formula != null && formula.startsWith( "=" ) ) {
      return formula.substring( 1 );
    }
    return formula;
  }
}
