// Stand-in for the reporting engine's text style keys.
package org.pentaho.reporting.engine.classic.core.style;

public final class TextStyleKeys {
  public static final StyleKey BOLD = new StyleKey( "font-bold", true );
  public static final StyleKey ITALIC = new StyleKey( "font-italic", true );
  public static final StyleKey UNDERLINED = new StyleKey( "font-underline", true );
  public static final StyleKey STRIKETHROUGH = new StyleKey( "font-strikethrough", true );
  public static final StyleKey FONT = new StyleKey( "font-face", true );
  public static final StyleKey FONTSIZE = new StyleKey( "font-size", true );
  public static final StyleKey VERTICAL_TEXT_ALIGNMENT = new StyleKey( "vertical-text-alignment", true );

  private TextStyleKeys() {
  }
}
