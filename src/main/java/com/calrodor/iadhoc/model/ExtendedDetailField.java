/*
 * Mutable, serializable implementation of the report wizard's DetailFieldDefinition for one detail
 * column: its source field, display name, data format, null text, alignment, width and
 * aggregation. Font and colour properties are not stored here. Their accessors forward to
 * itemFormat, a ThinFormat, and colours are converted to and from strings through ColorConverter.
 * Header and report-summary formatting each have their own ThinFormat. The aggregation function
 * and the type hint are kept only as class names, and the function is resolved to a Class on
 * demand.
 */
package com.calrodor.iadhoc.model;

import com.calrodor.iadhoc.service.report.EmptyHandler;
import com.calrodor.iadhoc.service.style.ColorConverter;

import java.awt.Color;
import java.io.Serializable;

import org.pentaho.reporting.engine.classic.core.ElementAlignment;
import org.pentaho.reporting.engine.classic.wizard.model.DetailFieldDefinition;
import org.pentaho.reporting.engine.classic.wizard.model.Length;

public class ExtendedDetailField implements Serializable, DetailFieldDefinition {

  private static final long serialVersionUID = -2185578828591700256L;

  /**
   * Boolean wrapper, so null stays distinct from false.
   */
  private Boolean onlyShowChangingValues;
  /**
   * Backs every font and colour accessor below, so replacing it through setItemFormat changes what
   * those accessors read and write.
   */
  private ThinFormat itemFormat = new ThinFormat();
  private ThinFormat headerFormat = new ThinFormat();
  private ThinFormat reportSummaryFormat = new ThinFormat();
  private ElementAlignment horizontalAlignment;
  private ElementAlignment verticalAlignment;
  private String nullString;
  private String displayName;
  private String field;
  private String fieldTypeHintClassname;
  private String aggregationFunctionClassname;
  private String dataFormat;
  private Length width;

  /**
   * Builds the copy field by field instead of calling Object.clone, so it never throws the
   * declared exception. The three ThinFormat objects are cloned, so editing the copy's formatting
   * leaves the original untouched; width and the other fields are shared by reference. All three
   * formats must be non-null here, because each one is cloned.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    ExtendedDetailField field = new ExtendedDetailField();
    field.aggregationFunctionClassname = aggregationFunctionClassname;
    field.dataFormat = dataFormat;
    field.displayName = displayName;
    field.field = this.field;
    field.fieldTypeHintClassname = fieldTypeHintClassname;
    field.headerFormat = headerFormat.clone();
    field.reportSummaryFormat = reportSummaryFormat.clone();
    field.horizontalAlignment = horizontalAlignment;
    field.itemFormat = itemFormat.clone();
    field.nullString = nullString;
    field.onlyShowChangingValues = onlyShowChangingValues;
    field.verticalAlignment = verticalAlignment;
    field.width = width;
    return field;
  }

  /**
   * The colour is stored as text in itemFormat and converted by ColorConverter on every read and
   * write.
   */
  public Color getFontColor() {
    return ColorConverter.INSTANCE.parseColor( itemFormat.getFontColorStr() );
  }

  public void setFontColor( Color fontColor ) {
    itemFormat.setFontColorStr( ColorConverter.INSTANCE.formatColor( fontColor ) );
  }

  public Color getBackgroundColor() {
    return ColorConverter.INSTANCE.parseColor( itemFormat.getBackgroundColorStr() );
  }

  public void setBackgroundColor( Color backgroundColor ) {
    itemFormat.setBackgroundColorStr( ColorConverter.INSTANCE.formatColor( backgroundColor ) );
  }

  @Override
  public Boolean getOnlyShowChangingValues() {
    return onlyShowChangingValues;
  }

  public void setOnlyShowChangingValues( Boolean onlyShowChangingValues ) {
    this.onlyShowChangingValues = onlyShowChangingValues;
  }

  @Override
  public String getNullString() {
    return nullString;
  }

  public void setNullString( String nullString ) {
    this.nullString = nullString;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName( String displayName ) {
    this.displayName = displayName;
  }

  @Override
  public String getField() {
    return field;
  }

  public void setField( String field ) {
    this.field = field;
  }

  @Override
  public String getDataFormat() {
    return dataFormat;
  }

  public void setDataFormat( String dataFormat ) {
    this.dataFormat = dataFormat;
  }

  @Override
  public Length getWidth() {
    return width;
  }

  public void setWidth( Length width ) {
    this.width = width;
  }

  /**
   * Always returns null. The hint is kept only as fieldTypeHintClassname, and setFieldTypeHint
   * ignores its argument.
   */
  public Class<?> getFieldTypeHint() {
    return null;
  }

  public String getFieldTypeHintClassname() {
    return fieldTypeHintClassname;
  }

  public void setFieldTypeHintClassname( String fieldTypeHintClassname ) {
    this.fieldTypeHintClassname = fieldTypeHintClassname;
  }

  /**
   * Does nothing with its argument.
   */
  public void setFieldTypeHint( Class fieldTypeHint ) {
  }

  /**
   * Resolves the stored name with Class.forName. It returns null when no name is set or when the
   * class cannot be loaded, because the ClassNotFoundException is swallowed.
   */
  @Override
  public Class<?> getAggregationFunction() {
    if ( aggregationFunctionClassname != null ) {
      try {
        return Class.forName( aggregationFunctionClassname );
      } catch ( ClassNotFoundException e ) {
        EmptyHandler.noop();
      }
    }
    return null;
  }

  /**
   * A null argument leaves the stored class name unchanged, so this setter cannot clear it. Use
   * setAggregationFunctionClassname(null) for that.
   */
  public void setAggregationFunction( Class aggregationFunction ) {
    if ( aggregationFunction != null ) {
      setAggregationFunctionClassname( aggregationFunction.getName() );
    }
  }

  public String getAggregationFunctionClassname() {
    return aggregationFunctionClassname;
  }

  public void setAggregationFunctionClassname( String aggregationFunctionClassname ) {
    this.aggregationFunctionClassname = aggregationFunctionClassname;
  }

  public Boolean getFontItalic() {
    return itemFormat.getFontItalic();
  }

  /**
   * ThinFormat turns a null flag into FALSE, so after this call getFontItalic never returns null.
   * The same holds for the bold, underline and strikethrough setters.
   */
  public void setFontItalic( Boolean fontItalic ) {
    itemFormat.setFontItalic( fontItalic );
  }

  public Integer getFontSize() {
    return itemFormat.getFontSize();
  }

  /**
   * Unlike the style flags, a null size is stored as null.
   */
  public void setFontSize( Integer fontSize ) {
    itemFormat.setFontSize( fontSize );
  }

  public Boolean getFontUnderline() {
    return itemFormat.getFontUnderline();
  }

  public void setFontUnderline( Boolean fontUnderline ) {
    itemFormat.setFontUnderline( fontUnderline );
  }

  public String getFontName() {
    return itemFormat.getFontName();
  }

  public void setFontName( String fontName ) {
    itemFormat.setFontName( fontName );
  }

  public Boolean getFontBold() {
    return itemFormat.getFontBold();
  }

  public void setFontBold( Boolean fontBold ) {
    itemFormat.setFontBold( fontBold );
  }

  public Boolean getFontStrikethrough() {
    return itemFormat.getFontStrikethrough();
  }

  public void setFontStrikethrough( Boolean fontStrikethrough ) {
    itemFormat.setFontStrikethrough( fontStrikethrough );
  }

  public ThinFormat getItemFormat() {
    return itemFormat;
  }

  /**
   * Passing null here makes every forwarding font and colour accessor throw NullPointerException,
   * and makes clone throw too.
   */
  public void setItemFormat( ThinFormat itemFormat ) {
    this.itemFormat = itemFormat;
  }

  public ThinFormat getHeaderFormat() {
    return headerFormat;
  }

  public void setHeaderFormat( ThinFormat headerFormat ) {
    this.headerFormat = headerFormat;
  }

  public ThinFormat getReportSummaryFormat() {
    return reportSummaryFormat;
  }

  public void setReportSummaryFormat( ThinFormat reportSummaryFormat ) {
    this.reportSummaryFormat = reportSummaryFormat;
  }

  @Override
  public ElementAlignment getHorizontalAlignment() {
    return horizontalAlignment;
  }

  public void setHorizontalAlignment( ElementAlignment horizontalAlignment ) {
    this.horizontalAlignment = horizontalAlignment;
  }

  public ElementAlignment getVerticalAlignment() {
    return verticalAlignment;
  }

  public void setVerticalAlignment( ElementAlignment verticalAlignment ) {
    this.verticalAlignment = verticalAlignment;
  }

}
