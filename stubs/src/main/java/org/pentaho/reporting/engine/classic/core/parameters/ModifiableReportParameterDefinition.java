// Stand-in for the reporting engine's modifiable parameter definition: parameters can be added.
package org.pentaho.reporting.engine.classic.core.parameters;

public interface ModifiableReportParameterDefinition extends ReportParameterDefinition {
  void addParameterDefinition( ParameterDefinitionEntry entry );
}
