// Stand-in for the report wizard's specification: column bands, detail columns and groups.
package org.pentaho.reporting.engine.classic.wizard.model;

import java.io.Serializable;

public interface WizardSpecification extends Serializable {
  RootBandDefinition getColumnHeader();

  RootBandDefinition getColumnFooter();

  DetailFieldDefinition[] getDetailFieldDefinitions();

  GroupDefinition[] getGroupDefinitions();
}
