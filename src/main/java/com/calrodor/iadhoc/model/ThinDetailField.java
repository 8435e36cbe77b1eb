/*
 * Plain serializable holder for one detail column's settings. Unlike ExtendedDetailField it holds
 * no report-engine types: width is a ThinLength and formatting is kept in ThinFormat objects.
 * Item, header and report-summary formatting each have their own ThinFormat. The summary row also
 * has a separate data format and label. Aggregation is stored twice, as a function class name and
 * as the fieldAggregation string, and nothing here links the two.
 */
package com.calrodor.iadhoc.model;

import java.io.Serializable;

public class ThinDetailField implements Serializable {
  private static final long serialVersionUID = -2185578828591700256L;

  /**
   * The three formats start as empty ThinFormat objects, so their getters return non-null values
   * unless a setter is given null.
   */
  private ThinFormat itemFormat = new ThinFormat();
  private ThinFormat headerFormat = new ThinFormat();
  private ThinFormat reportSummaryFormat = new ThinFormat();
  private String reportSummaryDataFormat;
  private String reportSummaryLabel;
  private String nullString;
  private String displayName;
  private String field;
  private String dataFormat;
  /**
   * Null until set; no default width is supplied.
   */
  private ThinLength width;
  private String aggregationFunctionClassname;
  /**
   * Independent of aggregationFunctionClassname; setting one does not change the other.
   */
  private String fieldAggregation;

  public ThinDetailField() {
  }

  public String getNullString() {
    return nullString;
  }

  public void setNullString( String nullString ) {
    this.nullString = nullString;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName( String displayName ) {
    this.displayName = displayName;
  }

  public String getField() {
    return field;
  }

  public void setField( String field ) {
    this.field = field;
  }

  public String getDataFormat() {
    return dataFormat;
  }

  public void setDataFormat( String dataFormat ) {
    this.dataFormat = dataFormat;
  }

  public String getReportSummaryDataFormat() {
    return reportSummaryDataFormat;
  }

  public void setReportSummaryDataFormat( String reportSummaryDataFormat ) {
    this.reportSummaryDataFormat = reportSummaryDataFormat;
  }

  public ThinLength getWidth() {
    return width;
  }

  public void setWidth( ThinLength width ) {
    this.width = width;
  }

  /**
   * Always returns null. No field backs this value and no setter exists.
   */
  public Class<?> getFieldTypeHint() {
    return null;
  }

  public ThinFormat getItemFormat() {
    return itemFormat;
  }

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

  public String getAggregationFunctionClassname() {
    return aggregationFunctionClassname;
  }

  public void setAggregationFunctionClassname( String aggregationFunctionClassname ) {
    this.aggregationFunctionClassname = aggregationFunctionClassname;
  }

  public String getReportSummaryLabel() {
    return reportSummaryLabel;
  }

  public void setReportSummaryLabel( String reportSummaryLabel ) {
    this.reportSummaryLabel = reportSummaryLabel;
  }

  public String getFieldAggregation() {
    return fieldAggregation;
  }

  public void setFieldAggregation( String fieldAggregation ) {
    this.fieldAggregation = fieldAggregation;
  }

}
