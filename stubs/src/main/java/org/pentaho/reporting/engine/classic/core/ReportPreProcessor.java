// Stand-in for the reporting engine's report pre-processor.
package org.pentaho.reporting.engine.classic.core;

import java.io.Serializable;

import org.pentaho.reporting.engine.classic.core.states.datarow.DefaultFlowController;

public interface ReportPreProcessor extends Serializable {
  MasterReport performPreProcessing( MasterReport definition, DefaultFlowController flowController )
    throws ReportProcessingException;
}
