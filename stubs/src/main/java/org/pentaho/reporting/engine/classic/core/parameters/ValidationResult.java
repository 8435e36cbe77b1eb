// Stand-in for the reporting engine's validation result: the parameter values and the errors found.
package org.pentaho.reporting.engine.classic.core.parameters;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;

public class ValidationResult {
  private final ReportParameterValues parameterValues = new ReportParameterValues();
  private final List<String> errors = new ArrayList<String>();

  public ReportParameterValues getParameterValues() {
    return parameterValues;
  }

  public void addError( final String message ) {
    errors.add( message );
  }

  /** True when no error was found. */
  public boolean isEmpty() {
    return errors.isEmpty();
  }
}
