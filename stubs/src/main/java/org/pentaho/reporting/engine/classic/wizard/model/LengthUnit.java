// Stand-in for the report wizard's length units: points per unit (percentages have none).
package org.pentaho.reporting.engine.classic.wizard.model;

public enum LengthUnit {
  CM( 72f / 2.54f ), INCH( 72f ), PICA( 12f ), PERCENTAGE( 0f ), POINTS( 1f );

  private final float points;

  LengthUnit( final float points ) {
    this.points = points;
  }

  public float getPoints() {
    return points;
  }
}
