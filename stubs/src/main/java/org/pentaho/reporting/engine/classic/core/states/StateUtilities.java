// Stand-in for the reporting engine's state helpers: the report's parameter values from the parameter defaults.
package org.pentaho.reporting.engine.classic.core.states;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultParameterContext;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;

public final class StateUtilities {
  private StateUtilities() {
  }

  public static ReportParameterValues computeParameterValueSet( final MasterReport report ) {
    final DefaultParameterContext context = new DefaultParameterContext( report );
    try {
      return context.getParameterValues();
    } finally {
      context.close();
    }
  }
}
