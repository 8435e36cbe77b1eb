// Stand-in for the reporting plug-in's background executor: queues report tasks and keeps them per session.
package org.pentaho.reporting.platform.plugin.async;

import java.util.UUID;
import java.util.concurrent.Future;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.reporting.platform.plugin.staging.IFixedSizeStreamingContent;

public interface IPentahoAsyncExecutor<T extends IAsyncReportState> {
  UUID addTask( IAsyncReportExecution<T> task, IPentahoSession session, UUID reservedId );

  Future<IFixedSizeStreamingContent> getFuture( UUID id, IPentahoSession session );

  T getReportState( UUID id, IPentahoSession session );

  void cleanFuture( UUID id, IPentahoSession session );
}
