// Stand-in for the reporting engine's parameter definition: a report's parameters and their validator.
package org.pentaho.reporting.engine.classic.core.parameters;

import java.io.Serializable;

public interface ReportParameterDefinition extends Serializable {
  ParameterDefinitionEntry[] getParameterDefinitions();

  int getParameterCount();

  ReportParameterValidator getValidator();
}
