// Stand-in for the report wizard's group types, each with its type string.
package org.pentaho.reporting.engine.classic.wizard.model;

public enum GroupType {
  RELATIONAL( "RELATIONAL" ), CROSSTAB_ROW( "ROW" ), CROSSTAB_COLUMN( "COLUMN" );

  private final String type;

  GroupType( final String type ) {
    this.type = type;
  }

  public String getType() {
    return type;
  }
}
