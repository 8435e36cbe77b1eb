/*
 * Async report state that also exposes a limit-reached value as a string.
 */
package com.calrodor.iadhoc.service.executors.async;

import org.pentaho.reporting.platform.plugin.async.IAsyncReportState;

public interface IAdhocReportState extends IAsyncReportState {

	String getLimitReached();

}
