// Stand-in for the report wizard's group definition bean.
package org.pentaho.reporting.engine.classic.wizard.model;

import org.pentaho.reporting.engine.classic.core.ElementAlignment;

public class DefaultGroupDefinition implements GroupDefinition {
  private static final long serialVersionUID = 1L;

  private String field;
  private String displayName;
  private String groupName;
  private String groupTotalsLabel;
  private GroupType groupType = GroupType.RELATIONAL;
  private String nullString;
  private String dataFormat;
  private ElementAlignment totalsHorizontalAlignment;
  private RootBandDefinition header = new RootBandDefinition();
  private RootBandDefinition footer = new RootBandDefinition();

  public String getField() {
    return field;
  }

  public void setField( final String field ) {
    this.field = field;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName( final String displayName ) {
    this.displayName = displayName;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName( final String groupName ) {
    this.groupName = groupName;
  }

  public String getGroupTotalsLabel() {
    return groupTotalsLabel;
  }

  public void setGroupTotalsLabel( final String groupTotalsLabel ) {
    this.groupTotalsLabel = groupTotalsLabel;
  }

  public GroupType getGroupType() {
    return groupType;
  }

  public void setGroupType( final GroupType groupType ) {
    this.groupType = groupType;
  }

  public String getNullString() {
    return nullString;
  }

  public void setNullString( final String nullString ) {
    this.nullString = nullString;
  }

  public String getDataFormat() {
    return dataFormat;
  }

  public void setDataFormat( final String dataFormat ) {
    this.dataFormat = dataFormat;
  }

  public ElementAlignment getTotalsHorizontalAlignment() {
    return totalsHorizontalAlignment;
  }

  public void setTotalsHorizontalAlignment( final ElementAlignment totalsHorizontalAlignment ) {
    this.totalsHorizontalAlignment = totalsHorizontalAlignment;
  }

  public RootBandDefinition getHeader() {
    return header;
  }

  public RootBandDefinition getFooter() {
    return footer;
  }
}
