/*
 * Maps an execution mode to a new async executor that carries the reserved id, the REPORT one with
 * a fresh audit wrapper and reporting component; an unmatched mode throws IllegalArgumentException
 * instead of returning null.
 */
package com.calrodor.iadhoc.service.executors.async;

import com.calrodor.iadhoc.service.ReportComponentBuilder;
import com.calrodor.iadhoc.service.executors.ExecutionMode;
import com.calrodor.iadhoc.service.executors.ExecutorFactory;

import java.util.UUID;

import org.pentaho.reporting.platform.plugin.AuditWrapper;
import org.pentaho.reporting.platform.plugin.SimpleReportingComponent;

public class AsyncExecutionFactory implements ExecutorFactory<IAsyncExecuteContent> {
  @Override public IAsyncExecuteContent getExecutor( ExecutionMode mode, UUID reservedId ) {
    switch ( mode ) {
      case REPORT:
        return new AsyncReportingContentExecutor( new AuditWrapper(), new SimpleReportingComponent(), reservedId );
      case ADHOC_REPORT:
        return new AsyncAdhocContentExecutor( ReportComponentBuilder.create(), reservedId );
    }
    throw new IllegalArgumentException();
  }
}
