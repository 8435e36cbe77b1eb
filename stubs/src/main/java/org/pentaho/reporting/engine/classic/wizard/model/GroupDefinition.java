// Stand-in for the report wizard's group definition.
package org.pentaho.reporting.engine.classic.wizard.model;

public interface GroupDefinition extends FieldDefinition {
  String getGroupName();

  GroupType getGroupType();

  RootBandDefinition getHeader();

  RootBandDefinition getFooter();
}
