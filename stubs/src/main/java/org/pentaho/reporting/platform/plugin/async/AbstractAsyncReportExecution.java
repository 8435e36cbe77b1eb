// Stand-in for the reporting plug-in's background task base: what it runs, where it writes, and its status listener.
package org.pentaho.reporting.platform.plugin.async;

import java.util.List;
import java.util.UUID;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;
import org.pentaho.reporting.platform.plugin.AuditWrapper;
import org.pentaho.reporting.platform.plugin.SimpleReportingComponent;
import org.pentaho.reporting.platform.plugin.staging.AsyncJobFileStagingHandler;
import org.pentaho.reporting.platform.plugin.staging.IFixedSizeStreamingContent;

public abstract class AbstractAsyncReportExecution<T extends IAsyncReportState> implements IAsyncReportExecution<T> {
  /** The content of a run that produced nothing. */
  public static final IFixedSizeStreamingContent NULL = new AsyncJobFileStagingHandler.BytesContent( new byte[ 0 ] );

  protected final String url;
  protected final SimpleReportingComponent reportComponent;
  protected final AsyncJobFileStagingHandler handler;
  protected final IPentahoSession safeSession;
  protected final String auditId;
  private final AuditWrapper audit;
  private AsyncReportStatusListener listener;

  public AbstractAsyncReportExecution( final String url, final SimpleReportingComponent reportComponent,
                                       final AsyncJobFileStagingHandler handler, final IPentahoSession safeSession,
                                       final String auditId, final AuditWrapper audit ) {
    this.url = url;
    this.reportComponent = reportComponent;
    this.handler = handler;
    this.safeSession = safeSession;
    this.auditId = auditId;
    this.audit = audit;
  }

  protected AuditWrapper getAudit() {
    return audit;
  }

  /** Null until the task is queued. */
  protected AsyncReportStatusListener getListener() {
    return listener;
  }

  public void notifyTaskQueued( final UUID id, final List<? extends ReportProgressListener> callbackListeners ) {
    listener = new AsyncReportStatusListener( getReportPath(), id, getMimeType(), callbackListeners );
  }

  protected void fail() {
    if ( listener != null ) {
      listener.setStatus( AsyncExecutionStatus.FAILED );
    }
  }

  public String getMimeType() {
    return reportComponent.getMimeType();
  }

  public String getReportPath() {
    return url;
  }

  public void requestPage( final int page ) {
    listener.setRequestedPage( page );
  }

  /** Marks a run that has not failed or been cancelled to be kept once done. */
  public boolean preSchedule() {
    final AsyncExecutionStatus status = listener.getStatus();
    if ( status == AsyncExecutionStatus.FAILED || status == AsyncExecutionStatus.CANCELED ) {
      return false;
    }
    listener.setScheduled( true );
    return true;
  }

  public boolean schedule() {
    if ( !listener.isScheduled() ) {
      return false;
    }
    listener.setStatus( AsyncExecutionStatus.SCHEDULED );
    return true;
  }
}
