// Stand-in for the reporting plug-in's per-thread run listener and request id.
package org.pentaho.reporting.platform.plugin.async;

public class ReportListenerThreadHolder {
  private static final ThreadLocal<IAsyncReportListener> LISTENER = new ThreadLocal<IAsyncReportListener>();
  private static final ThreadLocal<String> REQUEST_ID = new ThreadLocal<String>();

  public static IAsyncReportListener getListener() {
    return LISTENER.get();
  }

  public static void setListener( final IAsyncReportListener listener ) {
    LISTENER.set( listener );
  }

  public static String getRequestId() {
    return REQUEST_ID.get();
  }

  public static void setRequestId( final String requestId ) {
    REQUEST_ID.set( requestId );
  }

  public static void clear() {
    LISTENER.remove();
    REQUEST_ID.remove();
  }
}
