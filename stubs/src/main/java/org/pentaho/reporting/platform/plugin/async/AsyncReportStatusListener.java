// Stand-in for the reporting plug-in's status listener of a background run: records its progress and hands out snapshots.
package org.pentaho.reporting.platform.plugin.async;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.pentaho.reporting.engine.classic.core.event.ReportProgressEvent;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;

public class AsyncReportStatusListener implements IAsyncReportListener {
  private final String path;
  private final UUID uuid;
  private final String mimeType;
  private final List<ReportProgressListener> callbacks;
  private AsyncExecutionStatus status = AsyncExecutionStatus.QUEUED;
  private int progress;
  private int requestedPage;
  private int totalPages;
  private int generatedPage;
  private int row;
  private int totalRows;
  private String activity;
  private String errorMessage;
  private boolean queryLimitReached;
  private boolean scheduled;

  public AsyncReportStatusListener( final String path, final UUID uuid, final String mimeType,
                                    final List<? extends ReportProgressListener> callbacks ) {
    this.path = path;
    this.uuid = uuid;
    this.mimeType = mimeType;
    this.callbacks = new ArrayList<ReportProgressListener>( callbacks );
  }

  public synchronized AsyncExecutionStatus getStatus() {
    return status;
  }

  public synchronized void setStatus( final AsyncExecutionStatus status ) {
    this.status = status;
  }

  /**
   * Always false in this stub, whereas the plug-in's own listener takes first-page mode from its
   * configuration.
   */
  public boolean isFirstPageMode() {
    return false;
  }

  public synchronized int getRequestedPage() {
    return requestedPage;
  }

  public synchronized void setRequestedPage( final int requestedPage ) {
    this.requestedPage = requestedPage;
  }

  public synchronized void updateGenerationStatus( final int generatedPage ) {
    this.generatedPage = generatedPage;
  }

  public synchronized void setErrorMessage( final String errorMessage ) {
    this.errorMessage = errorMessage;
  }

  public synchronized boolean isScheduled() {
    return scheduled;
  }

  public synchronized void setScheduled( final boolean scheduled ) {
    this.scheduled = scheduled;
  }

  public synchronized boolean isQueryLimitReached() {
    return queryLimitReached;
  }

  public synchronized void setIsQueryLimitReached( final boolean queryLimitReached ) {
    this.queryLimitReached = queryLimitReached;
  }

  public void reportProcessingStarted( final ReportProgressEvent event ) {
    record( event, "started", 0 );
    for ( final ReportProgressListener callback : callbacks ) {
      callback.reportProcessingStarted( event );
    }
  }

  public void reportProcessingUpdate( final ReportProgressEvent event ) {
    record( event, "processing", event.getMaximumRow() > 0 ? event.getRow() * 100 / event.getMaximumRow() : 0 );
    for ( final ReportProgressListener callback : callbacks ) {
      callback.reportProcessingUpdate( event );
    }
  }

  /** The finishing event's page is the run's page count. */
  public void reportProcessingFinished( final ReportProgressEvent event ) {
    record( event, "finished", 100 );
    synchronized ( this ) {
      totalPages = event.getPage();
    }
    for ( final ReportProgressListener callback : callbacks ) {
      callback.reportProcessingFinished( event );
    }
  }

  private synchronized void record( final ReportProgressEvent event, final String activity, final int progress ) {
    this.activity = activity;
    this.progress = progress;
    this.row = event.getRow();
    this.totalRows = event.getMaximumRow();
  }

  public synchronized IAsyncReportState getState() {
    return new State( path, uuid, status, progress, requestedPage, totalPages, generatedPage, row, totalRows, activity,
      mimeType, errorMessage, queryLimitReached );
  }

  private static class State implements IAsyncReportState {
    private final String path;
    private final UUID uuid;
    private final AsyncExecutionStatus status;
    private final int progress;
    private final int page;
    private final int totalPages;
    private final int generatedPage;
    private final int row;
    private final int totalRows;
    private final String activity;
    private final String mimeType;
    private final String errorMessage;
    private final boolean queryLimitReached;

    State( final String path, final UUID uuid, final AsyncExecutionStatus status, final int progress, final int page,
           final int totalPages, final int generatedPage, final int row, final int totalRows, final String activity,
           final String mimeType, final String errorMessage, final boolean queryLimitReached ) {
      this.path = path;
      this.uuid = uuid;
      this.status = status;
      this.progress = progress;
      this.page = page;
      this.totalPages = totalPages;
      this.generatedPage = generatedPage;
      this.row = row;
      this.totalRows = totalRows;
      this.activity = activity;
      this.mimeType = mimeType;
      this.errorMessage = errorMessage;
      this.queryLimitReached = queryLimitReached;
    }

    public String getPath() {
      return path;
    }

    public UUID getUuid() {
      return uuid;
    }

    public AsyncExecutionStatus getStatus() {
      return status;
    }

    public int getProgress() {
      return progress;
    }

    public int getPage() {
      return page;
    }

    public int getTotalPages() {
      return totalPages;
    }

    public int getGeneratedPage() {
      return generatedPage;
    }

    public int getRow() {
      return row;
    }

    public int getTotalRows() {
      return totalRows;
    }

    public String getActivity() {
      return activity;
    }

    public String getMimeType() {
      return mimeType;
    }

    public String getErrorMessage() {
      return errorMessage;
    }

    public boolean getIsQueryLimitReached() {
      return queryLimitReached;
    }
  }
}
