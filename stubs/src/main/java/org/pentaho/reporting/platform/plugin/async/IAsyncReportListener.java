// Stand-in for the reporting plug-in's run listener: progress, status and the query-limit flag of one run.
package org.pentaho.reporting.platform.plugin.async;

import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;

public interface IAsyncReportListener extends ReportProgressListener {
  void setStatus( AsyncExecutionStatus status );

  boolean isFirstPageMode();

  int getRequestedPage();

  void updateGenerationStatus( int generatedPage );

  void setErrorMessage( String errorMessage );

  boolean isScheduled();

  boolean isQueryLimitReached();

  void setIsQueryLimitReached( boolean queryLimitReached );
}
