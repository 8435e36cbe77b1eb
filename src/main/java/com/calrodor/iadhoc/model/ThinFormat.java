/*
 * Serializable set of text formatting values: alignment names, font name, four style flags, size,
 * and font and background colours as strings. The detail, group and label models here all hold it.
 * Every value starts null. The four flag setters turn a null argument into FALSE, so a flag reads
 * null only until its setter has run. clone makes a field-by-field copy, and that copy is
 * independent because every field is an immutable String, Boolean or Integer.
 */
package com.calrodor.iadhoc.model;

import java.io.Serializable;

public class ThinFormat implements Serializable {
  private static final long serialVersionUID = -4129828751483149790L;

  /**
   * Alignments are kept as names rather than ElementAlignment values, so no engine type is held.
   */
  private String horizontalAlignmentName;
  private String verticalAlignmentName;
  private String fontName;
  private Boolean fontBold;
  private Boolean fontItalic;
  private Boolean fontUnderline;
  private Boolean fontStrikethrough;
  private Integer fontSize;
  private String fontColorStr;
  private String backgroundColorStr;

  public ThinFormat() {
  }

  @Override
  public ThinFormat clone() {
    ThinFormat format = new ThinFormat();
    format.backgroundColorStr = backgroundColorStr;
    format.fontBold = fontBold;
    format.fontColorStr = fontColorStr;
    format.fontItalic = fontItalic;
    format.fontName = fontName;
    format.fontSize = fontSize;
    format.fontStrikethrough = fontStrikethrough;
    format.fontUnderline = fontUnderline;
    format.horizontalAlignmentName = horizontalAlignmentName;
    format.verticalAlignmentName = verticalAlignmentName;
    return format;
  }

  public String getHorizontalAlignmentName() {
    return horizontalAlignmentName;
  }

  public void setHorizontalAlignmentName( String horizontalAlignment ) {
    this.horizontalAlignmentName = horizontalAlignment;
  }

  public String getVerticalAlignmentName() {
    return verticalAlignmentName;
  }

  public void setVerticalAlignmentName( String verticalAlignment ) {
    this.verticalAlignmentName = verticalAlignment;
  }

  public String getFontName() {
    return fontName;
  }

  public void setFontName( String fontName ) {
    this.fontName = fontName;
  }

  public Boolean getFontBold() {
    return fontBold;
  }

  /**
   * For example, setFontBold(null) leaves getFontBold() returning Boolean.FALSE, not null.
   */
  public void setFontBold( Boolean fontBold ) {
    this.fontBold = fontBold;
    if ( fontBold == null ) {
      this.fontBold = Boolean.FALSE;
    }
  }

  public Boolean getFontItalic() {
    return fontItalic;
  }

  public void setFontItalic( Boolean fontItalic ) {
    this.fontItalic = fontItalic;
    if ( fontItalic == null ) {
      this.fontItalic = Boolean.FALSE;
    }
  }

  public Boolean getFontUnderline() {
    return fontUnderline;
  }

  public void setFontUnderline( Boolean fontUnderline ) {
    this.fontUnderline = fontUnderline;
    if ( fontUnderline == null ) {
      this.fontUnderline = Boolean.FALSE;
    }
  }

  public Boolean getFontStrikethrough() {
    return fontStrikethrough;
  }

  public void setFontStrikethrough( Boolean fontStrikethrough ) {
    this.fontStrikethrough = fontStrikethrough;
    if ( fontStrikethrough == null ) {
      this.fontStrikethrough = Boolean.FALSE;
    }
  }

  public Integer getFontSize() {
    return fontSize;
  }

  /**
   * No null replacement here, unlike the style flags.
   */
  public void setFontSize( Integer fontSize ) {
    this.fontSize = fontSize;
  }

  public String getFontColorStr() {
    return fontColorStr;
  }

  /**
   * Stored as text. ExtendedDetailField converts it to and from Color through ColorConverter.
   */
  public void setFontColorStr( String fontColorStr ) {
    this.fontColorStr = fontColorStr;
  }

  public String getBackgroundColorStr() {
    return backgroundColorStr;
  }

  public void setBackgroundColorStr( String backgroundColorStr ) {
    this.backgroundColorStr = backgroundColorStr;
  }

}
