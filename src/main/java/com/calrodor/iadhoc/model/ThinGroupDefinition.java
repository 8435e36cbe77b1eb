/*
 * Serializable description of one report grouping: the grouped field, its names and labels, header
 * and footer formatting, per-summary formats, group type and totals alignment. Enum-like settings
 * are kept as strings taken from report-engine constants, so the object itself holds no engine
 * types. A new instance describes a relational group with right-aligned totals, empty header and
 * footer formats, no summary formats and the manual-formatting flag off. Each setter stores its
 * value as given, without validation.
 */
package com.calrodor.iadhoc.model;

import java.io.Serializable;

import org.pentaho.reporting.engine.classic.core.ElementAlignment;
import org.pentaho.reporting.engine.classic.wizard.model.GroupType;

public class ThinGroupDefinition implements Serializable {

  private static final long serialVersionUID = 3465592838554362940L;

  private String field;
  private String displayName;
  private String groupName;
  private String groupTotalsLabel;
  private String nullString;
  private String dataFormat;
  private String headerLabel;

  /**
   * Created empty per instance, so the header and footer formats are non-null unless a setter
   * passes null.
   */
  private ThinFormat headerFormat = new ThinFormat();
  private ThinFormat footerFormat = new ThinFormat();
  /**
   * Null until set, so readers must handle a missing array. The setter stores the caller's array
   * without copying, so later changes to its elements show through this object.
   */
  private ThinSummaryFormat[] summaryFormats;
  /**
   * Defaults to the type string of GroupType.RELATIONAL. setGroupTypeStr accepts any string.
   */
  private String groupTypeStr = GroupType.RELATIONAL.getType();
  /**
   * Holds the toString form of ElementAlignment.RIGHT, so any code reading it must compare or
   * parse it in that same form.
   */
  private String totalsHorizontalAlignmentStr = ElementAlignment.RIGHT.toString();
  /**
   * Only stored here; nothing in this class reads it or changes formatting because of it.
   */
  private boolean formattingSetManually = false;

  public ThinGroupDefinition() {
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName( String groupName ) {
    this.groupName = groupName;
  }

  public String getGroupTotalsLabel() {
    return groupTotalsLabel;
  }

  public void setGroupTotalsLabel( String groupTotalsLabel ) {
    this.groupTotalsLabel = groupTotalsLabel;
  }

  public String getTotalsHorizontalAlignmentStr() {
    return totalsHorizontalAlignmentStr;
  }

  public void setTotalsHorizontalAlignmentStr( String totalsHorizontalAlignmentStr ) {
    this.totalsHorizontalAlignmentStr = totalsHorizontalAlignmentStr;
  }

  public void setGroupTypeStr( String groupType ) {
    this.groupTypeStr = groupType;
  }

  public String getGroupTypeStr() {
    return groupTypeStr;
  }

  public String getField() {
    return field;
  }

  public void setField( String field ) {
    this.field = field;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName( String displayName ) {
    this.displayName = displayName;
  }

  public String getNullString() {
    return nullString;
  }

  public void setNullString( String nullString ) {
    this.nullString = nullString;
  }

  public String getDataFormat() {
    return dataFormat;
  }

  public void setDataFormat( String dataFormat ) {
    this.dataFormat = dataFormat;
  }

  public ThinFormat getHeaderFormat() {
    return headerFormat;
  }

  public void setHeaderFormat( ThinFormat headerFormat ) {
    this.headerFormat = headerFormat;
  }

  public String getHeaderLabel() {
    return headerLabel;
  }

  public void setHeaderLabel( String headerLabel ) {
    this.headerLabel = headerLabel;
  }

  public ThinFormat getFooterFormat() {
    return footerFormat;
  }

  public void setFooterFormat( ThinFormat footerFormat ) {
    this.footerFormat = footerFormat;
  }

  public ThinSummaryFormat[] getSummaryFormats() {
    return summaryFormats;
  }

  public void setSummaryFormats( ThinSummaryFormat[] summaryFormats ) {
    this.summaryFormats = summaryFormats;
  }

  public boolean isFormattingSetManually() {
    return formattingSetManually;
  }

  public void setFormattingSetManually( boolean formattingSetManually ) {
    this.formattingSetManually = formattingSetManually;
  }

}
