/*
 * Platform async executor for ad hoc report state, with the number of concurrent background
 * reports fixed when it is constructed.
 */
package com.calrodor.iadhoc.service.executors.async;

import org.pentaho.reporting.platform.plugin.async.PentahoAsyncExecutor;

public class PentahoAdHocExecutor extends PentahoAsyncExecutor<IAdhocReportState> implements IAdhocExecutor {

	/**
	 * With no argument, at most ten background reports run at the same time.
	 */
	public PentahoAdHocExecutor() {
		this(10);
	}

	/**
	 * The limit is passed unchanged to the platform executor.
	 */
	public PentahoAdHocExecutor(int maxConcurrentBackgroundReports) {
		super(maxConcurrentBackgroundReports);
	}
}
