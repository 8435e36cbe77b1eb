/*
 * Listener contract that stores and returns a limit-reached value as a string.
 */
package com.calrodor.iadhoc.service.executors.async;

public interface IAdhocReportAsyncListener {

	void setLimitReached( String limitReached );

	String getLimitReached();

}
