// Stand-in for the reporting plug-in's background job REST resource base: settings and response helpers.
package org.pentaho.reporting.platform.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.StreamingOutput;

import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.reporting.platform.plugin.async.IAsyncReportState;
import org.pentaho.reporting.platform.plugin.async.IPentahoAsyncExecutor;

/**
 * Unlike the plug-in's JobManager, a REST resource with job status, content and cancel endpoints,
 * this stub has no endpoints; it keeps only the three settings and a few response helpers, and
 * nothing shown here reads the settings.
 */
public class JobManager {
  protected final boolean isSupportAsync;
  protected final long pollingIntervalMilliseconds;
  protected final long dialogThresholdMilliseconds;

  public JobManager( final boolean isSupportAsync, final long pollingIntervalMilliseconds,
                     final long dialogThresholdMilliseconds ) {
    this.isSupportAsync = isSupportAsync;
    this.pollingIntervalMilliseconds = pollingIntervalMilliseconds;
    this.dialogThresholdMilliseconds = dialogThresholdMilliseconds;
  }

  protected IPentahoAsyncExecutor getExecutor() {
    return PentahoSystem.get( IPentahoAsyncExecutor.class );
  }

  protected Response get404() {
    return Response.status( Response.Status.NOT_FOUND ).build();
  }

  protected ResponseBuilder noCache( final ResponseBuilder response ) {
    return response.header( "Cache-Control", "no-cache, no-store, must-revalidate" ).header( "Pragma", "no-cache" );
  }

  /** Inline, named after the last part of the report's path. */
  protected ResponseBuilder calculateContentDisposition( final ResponseBuilder response, final IAsyncReportState state ) {
    final String path = state.getPath() == null ? "" : state.getPath();
    final String name = path.substring( path.lastIndexOf( '/' ) + 1 );
    return response.header( "Content-Disposition", "inline; filename=\"" + ( name.length() == 0 ? "report" : name ) + "\"" );
  }

  public static class StreamingOutputWrapper implements StreamingOutput {
    private final InputStream input;

    public StreamingOutputWrapper( final InputStream input ) {
      this.input = input;
    }

    public void write( final OutputStream output ) throws IOException {
      try {
        final byte[] buffer = new byte[ 8192 ];
        for ( int n = input.read( buffer ); n >= 0; n = input.read( buffer ) ) {
          output.write( buffer, 0, n );
        }
        output.flush();
      } finally {
        input.close();
      }
    }
  }
}
