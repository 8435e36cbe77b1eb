// Stand-in for the report wizard's band settings (fonts, colours, alignment, repeat, visibility); a bean, visible by default.
package org.pentaho.reporting.engine.classic.wizard.model;

import java.awt.Color;
import java.io.Serializable;

import org.pentaho.reporting.engine.classic.core.ElementAlignment;

public class RootBandDefinition implements Serializable {
  private static final long serialVersionUID = 1L;

  private Color backgroundColor;
  private Color fontColor;
  private Boolean fontBold;
  private Boolean fontItalic;
  private Boolean fontStrikethrough;
  private String fontName;
  private Integer fontSize;
  private ElementAlignment horizontalAlignment;
  private ElementAlignment verticalAlignment;
  private Boolean repeat;
  private boolean visible = true;

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor( final Color backgroundColor ) {
    this.backgroundColor = backgroundColor;
  }

  public Color getFontColor() {
    return fontColor;
  }

  public void setFontColor( final Color fontColor ) {
    this.fontColor = fontColor;
  }

  public Boolean getFontBold() {
    return fontBold;
  }

  public void setFontBold( final Boolean fontBold ) {
    this.fontBold = fontBold;
  }

  public Boolean getFontItalic() {
    return fontItalic;
  }

  public void setFontItalic( final Boolean fontItalic ) {
    this.fontItalic = fontItalic;
  }

  public Boolean getFontStrikethrough() {
    return fontStrikethrough;
  }

  public void setFontStrikethrough( final Boolean fontStrikethrough ) {
    this.fontStrikethrough = fontStrikethrough;
  }

  public String getFontName() {
    return fontName;
  }

  public void setFontName( final String fontName ) {
    this.fontName = fontName;
  }

  public Integer getFontSize() {
    return fontSize;
  }

  public void setFontSize( final Integer fontSize ) {
    this.fontSize = fontSize;
  }

  public ElementAlignment getHorizontalAlignment() {
    return horizontalAlignment;
  }

  public void setHorizontalAlignment( final ElementAlignment horizontalAlignment ) {
    this.horizontalAlignment = horizontalAlignment;
  }

  public ElementAlignment getVerticalAlignment() {
    return verticalAlignment;
  }

  public void setVerticalAlignment( final ElementAlignment verticalAlignment ) {
    this.verticalAlignment = verticalAlignment;
  }

  public Boolean getRepeat() {
    return repeat;
  }

  public void setRepeat( final Boolean repeat ) {
    this.repeat = repeat;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible( final boolean visible ) {
    this.visible = visible;
  }
}
