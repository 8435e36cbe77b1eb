// Stand-in for the reporting engine's parameter context: the data factory and values parameters are read with.
package org.pentaho.reporting.engine.classic.core.parameters;

import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;

public interface ParameterContext {
  DataFactory getDataFactory();

  ReportParameterValues getParameterValues();

  void close();
}
