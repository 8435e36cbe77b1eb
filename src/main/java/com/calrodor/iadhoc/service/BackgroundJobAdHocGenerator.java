/*
 * Runs interactive report requests asynchronously. It hands the request to the parent class with
 * an async execution factory and, when a task comes back, redirects the caller to that task's
 * status endpoint.
 */
package com.calrodor.iadhoc.service;

import com.calrodor.iadhoc.service.executors.async.AsyncExecutionFactory;
import com.calrodor.iadhoc.service.executors.async.IAsyncExecuteContent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.reporting.platform.plugin.RenderType;

public class BackgroundJobAdHocGenerator extends AdhocReportContentGenerator {
  private static final Log LOG =
      LogFactory.getLog( BackgroundJobAdHocGenerator.class );

  public static final String
      JOBS_PATH = "/plugin/pentaho-interactive-reporting/api/jobs/";
  public static final String STATUS_SUFFIX = "/status";

  public BackgroundJobAdHocGenerator() {
    super();
  }

  @Override public void createContent( final OutputStream outputStream ) {
    final String renderModeAsString = getRequestParameters()
        .getStringParameter( "renderMode", RenderType.REPORT.toString() );
    // The render mode defaults to REPORT and is matched by its upper-cased name; an unknown name
    // makes valueOf throw before the try below.
    final RenderType renderMode = RenderType.valueOf( renderModeAsString.toUpperCase() );

    if ( renderMode == RenderType.PARAMETER ) {  // this generator is capable of handling only the real report.
      throw new IllegalStateException( "parameter call to async content handler!" );
    }

    final AsyncExecutionFactory asyncExecutionFactory = new AsyncExecutionFactory();

    IAsyncExecuteContent submittedTask = null;
    try {
      // A null task means nothing was submitted, and no redirect is sent.
      submittedTask = super.
          executeCreateContentRequest( outputStream, asyncExecutionFactory );
      // if the task was submitted, redirect to its status page
      if ( submittedTask != null ) {
        if ( submittedTask.getExecutionId() != null ) {
          redirectToStatus( submittedTask.getExecutionId() );
        } else {
          // A task without an id is turned into an exception so the catch below logs it and writes
          // it to the output.
          throw new NullPointerException( "submitted async task: UUID is null" );
        }
      }
    } catch ( Exception e ) {
      LOG.error( "Failed to process content in asynchronous mode", e );
      writeErrorOutputStream( outputStream, e );
    }
  }

  /**
   * Builds the status URL from the request's context path, e.g. "/app" + JOBS_PATH + the id +
   * "/status". It then sets status 102 and sends a redirect through the servlet response taken
   * from the path parameters.
   */
  private void redirectToStatus( final UUID executionUuid ) throws IOException {
    IParameterProvider pathProvider = this.parameterProviders.get( "path" );
    final Object httpResponse = pathProvider.getParameter( "httpresponse" );
    final Object httpRequest = pathProvider.getParameter( "httprequest" );
    HttpServletResponse response = (HttpServletResponse) httpResponse;
    String contextPath = ( (HttpServletRequest) httpRequest ).getContextPath();
    response.setStatus( 102 );
    response.sendRedirect( contextPath + JOBS_PATH + executionUuid.toString() + STATUS_SUFFIX );
  }
}
