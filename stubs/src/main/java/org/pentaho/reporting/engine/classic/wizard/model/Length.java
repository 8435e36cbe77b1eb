// Stand-in for the report wizard's length: a value in a unit.
package org.pentaho.reporting.engine.classic.wizard.model;

import java.io.Serializable;

public class Length implements Serializable {
  private static final long serialVersionUID = 1L;

  private final LengthUnit unit;
  private final float value;

  public Length( final LengthUnit unit, final float value ) {
    this.unit = unit;
    this.value = value;
  }

  public float getValue() {
    return value;
  }

  /** Percentages come back negative (-25 for 25%), other units in points. */
  public float getNormalizedValue() {
    if ( unit == LengthUnit.PERCENTAGE ) {
      return -value;
    }
    return value * unit.getPoints();
  }
}
