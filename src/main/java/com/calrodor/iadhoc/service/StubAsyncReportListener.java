/*
 * Implements the async report listener with no-op callbacks and fixed answers: not in first-page
 * mode, requested page 0 and not scheduled. Its only state is the query-limit flag. The flag
 * starts false and holds whatever setIsQueryLimitReached last stored.
 */
package com.calrodor.iadhoc.service;

import org.pentaho.reporting.engine.classic.core.event.ReportProgressEvent;
import org.pentaho.reporting.platform.plugin.async.AsyncExecutionStatus;
import org.pentaho.reporting.platform.plugin.async.IAsyncReportListener;

public class StubAsyncReportListener implements IAsyncReportListener
{
  private boolean queryLimitReached;

  public void setStatus(AsyncExecutionStatus asyncExecutionStatus)
  {

  }

  public boolean isFirstPageMode()
  {
    return false;
  }

  public int getRequestedPage()
  {
    return 0;
  }

  public void updateGenerationStatus(int i)
  {

  }

  public void setErrorMessage(String s)
  {
  }

  public boolean isScheduled()
  {
    return false;
  }

  public void reportProcessingStarted(ReportProgressEvent event)
  {
  }

  public void reportProcessingUpdate(ReportProgressEvent event)
  {
  }

  public void reportProcessingFinished(ReportProgressEvent event)
  {
  }

  public boolean isQueryLimitReached()
  {
    return queryLimitReached;
  }

  /**
   * Nothing in this class sets the flag on its own, so it changes only through this setter.
   */
  public void setIsQueryLimitReached(boolean queryLimitReached)
  {
    this.queryLimitReached = queryLimitReached;
  }
}
