/*
 * Before report processing, compares the master row count with the report's system and user query
 * limits. It records which limit was reached and passes that to the async listener bound to the
 * current thread, if there is one. The record lives in a LimitState object that clones share, so
 * getLimitType on any copy sees what processing on another copy recorded.
 */
package com.calrodor.iadhoc.service;

import com.calrodor.iadhoc.service.executors.async.AdhocListenerThreadHolder;
import com.calrodor.iadhoc.service.executors.async.IAdhocReportAsyncListener;

import org.pentaho.reporting.engine.classic.core.AbstractReportPreProcessor;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.states.datarow.DefaultFlowController;

public class QueryLimitPreProcessor extends AbstractReportPreProcessor
{
  public static class LimitState {
    String limitType;
  }

  private LimitState state = new LimitState();

  public QueryLimitPreProcessor()
  {
  }

  @Override
  public MasterReport performPreProcessing(MasterReport report, DefaultFlowController flowController)
      throws ReportProcessingException
  {
    int systemLimit = report.getQueryLimit();
    // A limit of 0 or less means no limit, and a limit counts as reached when the row count equals
    // or exceeds it.
    if (systemLimit > 0 && flowController.getMasterRow().getRowCount() >= systemLimit) {
      state.limitType = "system";
      notifyLimitReached("system");
    }

    // Checked after the system limit, so when both are reached the recorded type ends as "user"
    // and the listener is told twice, system first.
    int userLimit = report.getUserQueryLimit();
    if (userLimit > 0 && flowController.getMasterRow().getRowCount() >= userLimit) {
      state.limitType = "user";
      notifyLimitReached("user");
    }
    return super.performPreProcessing(report, flowController);
  }

  private void notifyLimitReached(String limitType) {
    // With no listener bound to this thread, the notice goes only into the shared state.
    IAdhocReportAsyncListener listener = AdhocListenerThreadHolder.getListener();
    if (listener != null) {
      listener.setLimitReached(limitType);
    }
  }

  // Clones share the limit state with the original
  @Override
  public AbstractReportPreProcessor clone()
  {
    AbstractReportPreProcessor ret = super.clone();
    ((QueryLimitPreProcessor) ret).state = this.state;
    return ret;
  }

  /**
   * @return "system" or "user" for the limit that was reached, or null if none was reached.
   */
  public String getLimitType()
  {
    return state.limitType;
  }
}
