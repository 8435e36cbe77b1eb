// Stand-in for the reporting engine's processing context: the report being processed, if any.
package org.pentaho.reporting.engine.classic.core.layout.output;

import org.pentaho.reporting.engine.classic.core.MasterReport;

public class DefaultProcessingContext {
  private final MasterReport report;

  public DefaultProcessingContext() {
    this( null );
  }

  public DefaultProcessingContext( final MasterReport report ) {
    this.report = report;
  }

  public MasterReport getReport() {
    return report;
  }
}
