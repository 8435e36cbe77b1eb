/*
 * Keeps one adhoc listener per thread in a static ThreadLocal; get returns null until set, and
 * clear removes it so a reused thread keeps no earlier listener.
 */
package com.calrodor.iadhoc.service.executors.async;

public class AdhocListenerThreadHolder {
  private static final ThreadLocal<IAdhocReportAsyncListener> listenerThreadLocal = new ThreadLocal<IAdhocReportAsyncListener>();

  public static IAdhocReportAsyncListener getListener() {
    return listenerThreadLocal.get();
  }

  public static void setListener( IAdhocReportAsyncListener listener ) {
    AdhocListenerThreadHolder.listenerThreadLocal.set( listener );
  }

  public static void clear() {
    listenerThreadLocal.remove();
  }
}
