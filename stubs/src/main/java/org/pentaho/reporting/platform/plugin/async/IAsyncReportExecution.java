// Stand-in for the reporting plug-in's background report task.
package org.pentaho.reporting.platform.plugin.async;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;
import org.pentaho.reporting.platform.plugin.staging.IFixedSizeStreamingContent;

public interface IAsyncReportExecution<T extends IAsyncReportState> extends Callable<IFixedSizeStreamingContent> {
  void notifyTaskQueued( UUID id, List<? extends ReportProgressListener> callbackListeners );

  T getState();

  void requestPage( int page );

  boolean schedule();

  boolean preSchedule();

  String getMimeType();

  String getReportPath();
}
