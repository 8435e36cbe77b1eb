// Stand-in for the query model's constraint: a condition formula and how it combines with the others.
package org.pentaho.metadata.query.model;

import java.io.Serializable;

public class Constraint implements Serializable {
  private final CombinationType combinationType;
  private final String formula;

  public Constraint( final CombinationType combinationType, final String formula ) {
    this.combinationType = combinationType;
    this.formula = formula;
  }

  public CombinationType getCombinationType() {
    return combinationType;
  }

  public String getFormula() {
    return formula;
  }
}
