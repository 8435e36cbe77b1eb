/*
 * REST endpoint that returns the finished output of an asynchronous interactive report job.
 * getContent checks the job ID and gets the executor from the platform. It streams content only
 * once the job's future is done and its report state exists. Unknown or unfinished jobs get 404,
 * and a missing executor or failed job gets 500. The response gets the inherited no-cache and
 * content disposition headers plus page count and query limit headers.
 */
package com.calrodor.iadhoc.service;

import com.calrodor.iadhoc.service.executors.async.IAdhocExecutor;
import com.calrodor.iadhoc.service.executors.async.IAdhocReportState;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Future;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.reporting.platform.plugin.JobManager;
import org.pentaho.reporting.platform.plugin.staging.IFixedSizeStreamingContent;

@Path ( "/pentaho-interactive-reporting/api/jobs" )
public class AdHocJobManager extends JobManager {

  // logger
  private static final Log logger = LogFactory.getLog( AdHocJobManager.class );

  // Defaults: asynchronous support on, a 1000 ms polling interval and a 1500 ms dialog threshold,
  // passed straight to JobManager.
  public AdHocJobManager() {
    this( true, 1000, 1500 );
  }

  public AdHocJobManager( boolean isSupportAsync, long pollingIntervalMilliseconds, long dialogThresholdMilliseconds ) {
    super( isSupportAsync, pollingIntervalMilliseconds, dialogThresholdMilliseconds );
  }

  @POST
  @Path ( "{job_id}/content" )
  public Response getContent( @PathParam( "job_id" ) String job_id ) throws IOException {

    // check UUID validity
    UUID uuid;

    // A malformed ID is answered like an unknown job, with 404, before the executor is consulted.
    try {
      uuid = UUID.fromString( job_id );
    } catch ( Exception e ) {
      logger.error( "Status: invalid UUID: " + job_id );
      return get404();
    }

    IAdhocExecutor executor = getExecutor();
    if ( executor == null ) {
      return Response.serverError().build();
    }

    IPentahoSession session = PentahoSessionHolder.getSession();
    Future<IFixedSizeStreamingContent> future = executor.getFuture( uuid, session );

    // A running job gets the same 404 as an unknown one, so clients must poll until it is done;
    // because the future is done here, future.get below returns without waiting.
    if ( future == null || !future.isDone() ) {
      // future not found or not ready - return 404
      logger.warn( "Attempt to get content while execution is not done. Called by: " + session.getName() );
      return get404();
    }

    IAdhocReportState state = executor.getReportState( uuid, session );
    if ( state == null ) {
      return get404();
    }

    IFixedSizeStreamingContent content = null;

    try {
      content = future.get();
    } catch ( Exception e ) {
      logger.error( "Error generating report", e );
      return Response.serverError().build();
    }

    // Reached only after future.get succeeds; when the job failed, the method has already returned
    // 500 and this call is skipped.
    executor.cleanFuture( uuid, session );

    StreamingOutputWrapper outputStream = new StreamingOutputWrapper( content.getStream() );
    ResponseBuilder contentResponse = null;

    // MediaType.valueOf throws IllegalArgumentException on a string it cannot parse; the fallback
    // hands the raw string to the String overload of Response.ok.
    try {
      contentResponse = Response.ok( outputStream, MediaType.valueOf( state.getMimeType() ) );
    } catch ( Exception e ) {
      logger.error( "can't determine JAX-RS media type for: " + state.getMimeType() );
      // consume the error and process trying to set the mime type by hand
      contentResponse = Response.ok( outputStream, state.getMimeType() );
    }

    // return 200 if we get here
    return calculateRowLimitHeaders( calculateContentDisposition( noCache( contentResponse ), state ), state ).build();
  }

  // Page-Count and both limit headers are always added, while Query-Limit-Reached appears only
  // when the state flags the limit as hit and carries its limit value.
  public static ResponseBuilder calculateRowLimitHeaders( ResponseBuilder response, IAdhocReportState reportState ) {
    response.header( "Page-Count", reportState.getTotalPages() );

    // Query limit info
    Integer systemQueryLimit = QueryLimitSettings.getQueryLimit();
    Integer designQueryLimit = QueryLimitSettings.getDesignQueryLimit();

    response.header( "Query-Limit-System", systemQueryLimit );

    response.header( "Query-Limit-User-Default", designQueryLimit );

    // Set a flag if the limit was reached
    if ( reportState.getIsQueryLimitReached() ) {
      response.header( "Query-Limit-Reached", reportState.getLimitReached() );
    }

    return response;
  }

  // A null result, when no IAdhocExecutor is registered, makes getContent answer 500.
  @Override
  protected IAdhocExecutor getExecutor() {
    return PentahoSystem.get( IAdhocExecutor.class );
  }
}
