/*
 * Holds the name of a reached row limit; the getter and setter synchronize on the instance so
 * other threads see the latest value.
 */
package com.calrodor.iadhoc.service.executors.async;

public class AdHocReportStatusListener implements IAdhocReportAsyncListener {

  private String rowLimitReached;

  public AdHocReportStatusListener() {
  }

  public synchronized String getLimitReached() {
    return rowLimitReached;
  }

  public synchronized void setLimitReached( String limitReached ) {
    rowLimitReached = limitReached;
  }

}
