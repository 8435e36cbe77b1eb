// Stand-in for the reporting engine's band style keys.
package org.pentaho.reporting.engine.classic.core.style;

public final class BandStyleKeys {
  public static final StyleKey LAYOUT = new StyleKey( "layout", false );
  public static final String LAYOUT_ROW = "row";

  private BandStyleKeys() {
  }
}
