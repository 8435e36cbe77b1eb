// Stand-in for the reporting engine's progress listener: told when a run starts, advances and ends.
package org.pentaho.reporting.engine.classic.core.event;

import java.util.EventListener;

public interface ReportProgressListener extends EventListener {
  void reportProcessingStarted( ReportProgressEvent event );

  void reportProcessingUpdate( ReportProgressEvent event );

  void reportProcessingFinished( ReportProgressEvent event );
}
