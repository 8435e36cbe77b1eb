// Stand-in for the reporting engine's element style keys.
package org.pentaho.reporting.engine.classic.core.style;

public final class ElementStyleKeys {
  public static final StyleKey ALIGNMENT = new StyleKey( "alignment", true );
  public static final StyleKey VALIGNMENT = new StyleKey( "valignment", true );
  public static final StyleKey PAINT = new StyleKey( "paint", true );
  public static final StyleKey BACKGROUND_COLOR = new StyleKey( "background-color", false );
  public static final StyleKey MIN_WIDTH = new StyleKey( "min-width", false, Float.valueOf( 0 ) );
  public static final StyleKey POS_X = new StyleKey( "pos-x", false );
  public static final StyleKey DYNAMIC_HEIGHT = new StyleKey( "dynamic-height", false );

  private ElementStyleKeys() {
  }
}
