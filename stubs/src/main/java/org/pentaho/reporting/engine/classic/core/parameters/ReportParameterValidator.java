// Stand-in for the reporting engine's parameter validator: checks parameter values against a definition.
package org.pentaho.reporting.engine.classic.core.parameters;

public interface ReportParameterValidator {
  ValidationResult validate( ValidationResult result, ReportParameterDefinition definition, ParameterContext context );
}
