/*
 * The platform async executor, narrowed to ad hoc report state.
 */
package com.calrodor.iadhoc.service.executors.async;

import org.pentaho.reporting.platform.plugin.async.IPentahoAsyncExecutor;

public interface IAdhocExecutor extends IPentahoAsyncExecutor<IAdhocReportState>
{
}
