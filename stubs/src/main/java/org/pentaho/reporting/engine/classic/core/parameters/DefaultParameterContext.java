// Stand-in for the reporting engine's parameter context of a report: its data factory and parameter defaults.
package org.pentaho.reporting.engine.classic.core.parameters;

import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;

public class DefaultParameterContext implements ParameterContext {
  private final DataFactory dataFactory;
  private final ReportParameterValues values = new ReportParameterValues();

  public DefaultParameterContext( final MasterReport report ) {
    dataFactory = report.getDataFactory();
    for ( final ParameterDefinitionEntry entry : report.getParameterDefinition().getParameterDefinitions() ) {
      values.put( entry.getName(), entry.getDefaultValue( this ) );
    }
  }

  public DataFactory getDataFactory() {
    return dataFactory;
  }

  public ReportParameterValues getParameterValues() {
    return values;
  }

  /** The context opens nothing (the report's data factory stays the report's), so there is nothing to release. */
  public void close() {
  }
}
