// Stand-in for the reporting engine's parameter context wrapper: another context with other parameter values.
package org.pentaho.reporting.engine.classic.core.parameters;

import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;

public class ParameterContextWrapper implements ParameterContext {
  private final ParameterContext parent;
  private final ReportParameterValues values;

  public ParameterContextWrapper( final ParameterContext parent, final ReportParameterValues values ) {
    this.parent = parent;
    this.values = values;
  }

  public DataFactory getDataFactory() {
    return parent.getDataFactory();
  }

  public ReportParameterValues getParameterValues() {
    return values;
  }

  public void close() {
    parent.close();
  }
}
