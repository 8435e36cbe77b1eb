// Stand-in for the reporting engine's pre-processor base: hands the report back unchanged.
package org.pentaho.reporting.engine.classic.core;

import org.pentaho.reporting.engine.classic.core.states.datarow.DefaultFlowController;

public abstract class AbstractReportPreProcessor implements ReportPreProcessor, Cloneable {
  private static final long serialVersionUID = 1L;

  public MasterReport performPreProcessing( final MasterReport definition, final DefaultFlowController flowController )
    throws ReportProcessingException {
    return definition;
  }

  public AbstractReportPreProcessor clone() {
    try {
      return (AbstractReportPreProcessor) super.clone();
    } catch ( CloneNotSupportedException e ) {
      throw new IllegalStateException( e );
    }
  }
}
