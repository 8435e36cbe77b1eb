/*
 * Runs one queued adhoc report job as the session's user, rendering into a staging handler and,
 * unless the command is an export, appending UTF-8 DSC metadata built from the report, inputs and
 * DSC content. notifyTaskQueued creates the adhoc listener that call binds to the worker thread,
 * so null is bound if the task was never queued. call also binds the session, report listener and
 * request id, audits start and end, and on any failure marks the task failed and returns the NULL
 * content. Its finally block undoes those bindings and closes the stream. getState adds the
 * reached limit's name, read from the report that call captured.
 */
package com.calrodor.iadhoc.service.executors.async;

import com.calrodor.commons.dsc.PentahoDscContent;
import com.calrodor.iadhoc.service.DscMetadataBuilder;
import com.calrodor.iadhoc.service.InteractiveReportContentHandler;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.util.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.repository2.unified.IUnifiedRepository;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.security.SecurityHelper;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;
import org.pentaho.reporting.platform.plugin.AuditWrapper;
import org.pentaho.reporting.platform.plugin.SimpleReportingComponent;
import org.pentaho.reporting.platform.plugin.async.AbstractAsyncReportExecution;
import org.pentaho.reporting.platform.plugin.async.AsyncExecutionStatus;
import org.pentaho.reporting.platform.plugin.async.AsyncReportStatusListener;
import org.pentaho.reporting.platform.plugin.async.IAsyncReportState;
import org.pentaho.reporting.platform.plugin.async.ReportListenerThreadHolder;
import org.pentaho.reporting.platform.plugin.messages.Messages;
import org.pentaho.reporting.platform.plugin.staging.AsyncJobFileStagingHandler;
import org.pentaho.reporting.platform.plugin.staging.IFixedSizeStreamingContent;

public class AsyncAdhocContentExecution extends AbstractAsyncReportExecution<IAdhocReportState> {
  private static final Log logger = LogFactory.getLog( AsyncAdhocContentExecution.class );


  /** Here inputs used as parameters of the adhoc report. */
  private Map<String, Object> inputs;
  private MasterReport report;

  private PentahoDscContent content;
  /**
   * Holds the last query found by logModel that is not undefined, with newlines removed; it is
   * initialised to a non-null string so truncateTo1024 gets no null from here.
   */
  private String loggingMQL = "";
  private DscMetadataBuilder metadataBuilder;
  /**
   * Created in notifyTaskQueued and bound to the worker thread in call; stays null until the task
   * is queued.
   */
  private AdHocReportStatusListener adhocListener;

  public AsyncAdhocContentExecution( SimpleReportingComponent reportComponent,
                                     String reportDefinitionPath,
                                     AsyncJobFileStagingHandler handler,
                                     IPentahoSession requestSession,
                                     String instanceId,
                                     Map<String, Object> inputs, PentahoDscContent content ) {
    // Delegates with a fresh metadata builder and audit wrapper; the longer constructor takes both
    // as arguments.
    this( reportComponent, reportDefinitionPath, handler, requestSession, instanceId,
      inputs, DscMetadataBuilder.create(), new AuditWrapper(), content );
  }


  public AsyncAdhocContentExecution(SimpleReportingComponent reportComponent,
                                    String reportDefinitionPath,
                                    AsyncJobFileStagingHandler handler,
                                    IPentahoSession requestSession,
                                    String instanceId,
                                    Map<String, Object> inputs,
                                    DscMetadataBuilder metadataBuilder,
                                    AuditWrapper audit, PentahoDscContent content ) {
    super( reportDefinitionPath, reportComponent, handler, requestSession, instanceId, audit );
    this.content = content;
    this.inputs = inputs;
    this.metadataBuilder = metadataBuilder;
  }


  @Override public void notifyTaskQueued( UUID id, List<? extends ReportProgressListener> callbackListeners ) {
    super.notifyTaskQueued( id, callbackListeners );
    this.adhocListener = new AdHocReportStatusListener();
  }


  @Override public IFixedSizeStreamingContent call() throws Exception {
    return SecurityHelper.getInstance().runAsUser( safeSession.getName(), new Callable<IFixedSizeStreamingContent>() {
      public IFixedSizeStreamingContent call() throws Exception {
        try {
          // Captured first so getState can read the report's limits even if later steps fail.
          report = reportComponent.getReport();
          getListener().setStatus( AsyncExecutionStatus.WORKING );
          // Every thread binding made here is undone in the finally block, so a reused worker
          // thread keeps none of them.
          PentahoSessionHolder.setSession( safeSession );
          ReportListenerThreadHolder.setListener( getListener() );
          ReportListenerThreadHolder.setRequestId( auditId );
          // ADHOC Listener:
          AdhocListenerThreadHolder.setListener( adhocListener );
          // If the json input cannot be parsed into an object with a dataSources array, this
          // throws and the catch below fails the task before any audit is written.
          logModel( reportComponent );
          long startTime = System.currentTimeMillis();
          // The start audit carries the captured query, cut to 1024 characters.
          getAudit().audit( safeSession.getId(),
            safeSession.getName(), InteractiveReportContentHandler.defaultIfRoot( url ),
            this.getClass().getName(), this.getClass().getName(), "instance_start",
            auditId,
            truncateTo1024( loggingMQL ), 0.0F, null );
          String computedOutputTarget = reportComponent.getComputedOutputTarget();
          // Paged HTML with no chosen page, for example accepted page -1, is pinned to the first
          // page, 0.
          if ( "table/html;page-mode=page".equals( computedOutputTarget ) && reportComponent.getAcceptedPage() < 0 ) {
            reportComponent.setAcceptedPage( 0 );
          }

          if ( logger.isDebugEnabled() ) {
            logger.debug( Messages.getInstance()
              .getString( "ReportPlugin.logStartGenerateContent", getMimeType(), computedOutputTarget, String.valueOf( reportComponent.getAcceptedPage() ) ) );
          }

          // A validation failure is thrown here and, like every error in this block, turned into a
          // failed task by the catch.
          if ( !reportComponent.validate() ) {
            throw new Exception( "report validation fail: " + getReportPath() );
          }

          MasterReport masterReport = reportComponent.getReport();
          IUnifiedRepository repository = PentahoSystem
            .get( IUnifiedRepository.class, safeSession );
          // Only fileNames[1] is used, as the HTML title for exports.
          String[] fileNames = InteractiveReportContentHandler.buildFileNames( url, masterReport,
            getMimeType(), repository );
          String command = (String) inputs.get( "command" );
          if ( InteractiveReportContentHandler.EXPORT_COMMAND.equalsIgnoreCase( command ) ) {
            reportComponent.getReport().getReportConfiguration()
              .setConfigProperty( "org.pentaho.reporting.engine.classic.core.modules.output.table.html.Title",
                fileNames[ 1 ] );
          }

          // When execution returns false, the task fails without writing metadata or the end
          // audit; the finally block still closes the stream.
          if ( !reportComponent.execute() ) {
            fail();
            return AbstractAsyncReportExecution.NULL;
          }

          // Exports get the plain report output; other commands write the metadata after the
          // report bytes into the same staging stream.
          if ( !InteractiveReportContentHandler.EXPORT_COMMAND.equalsIgnoreCase( command ) ) {

            handler.getStagingOutputStream().write( metadataBuilder
              .withReport( masterReport )
              .withParameters( inputs )
              .withDscContent( content )
              .build().getBytes( Charset.forName( "UTF-8" ) ) );
          }

          long endTime = System.currentTimeMillis();
          // Duration is in seconds; for example, 2500 ms elapsed gives 2.5.
          getAudit()
            .audit( safeSession.getId(), safeSession.getName(),
              InteractiveReportContentHandler.defaultIfRoot( url ), this.getClass().getName(), this.getClass().getName(), "instance_end",
              auditId, "", (float) ( endTime - startTime ) / 1000.0F, null );

          getListener().setStatus( AsyncExecutionStatus.FINISHED );
          return handler.getStagingContent();
        } catch ( Throwable e ) {
          logger.error( "fail to execute report in async mode: " + e );
          fail();
          return AbstractAsyncReportExecution.NULL;
        } finally {
          // Runs on every exit path, success included.
          IOUtils.closeQuietly( handler.getStagingOutputStream() );
          ReportListenerThreadHolder.clear();
          AdhocListenerThreadHolder.clear();
          PentahoSessionHolder.removeSession();
        }
      }
    } );
  }

  /**
   * Scans each data source of the json input; a later query overwrites an earlier one, and the
   * literal string undefined is skipped.
   */
  private void logModel(SimpleReportingComponent reportComponent) throws JSONException {
    JSONObject json = new JSONObject( (String) reportComponent.getInputs().get("json") );

    JSONArray dataSources = json.getJSONArray( "dataSources"  );
    for(int i = 0; i <= dataSources.length() - 1; i++ ) {

      if(( (JSONObject) dataSources.get(i) ).has( "query" )) {
        String mql = (String) ((JSONObject) dataSources.get(i)).get("query");
        if(!mql.equals("undefined")) {
          loggingMQL = mql.replace( "\n","" );
        }
      }

    }
  }

  /**
   * Null stays null; a 1500-character query keeps its first 1024 characters, and a shorter one is
   * returned whole.
   */
  private String truncateTo1024( String mql ) {
    if(mql == null) {
      return null;
    }

    return mql.substring( 0, Math.min( 1024, mql.length() ) );
  }

  /**
   * Builds a new snapshot on each call from the listener's current state.
   */
  public IAdhocReportState getState() {
    IAsyncReportState state = getListener().getState();
    return new AdhocReportState( state, getNameOfLimitReached( state ) );
  }

  /**
   * When the query limit was reached, differing user and query limits (for example user 500
   * against a capped 100) mean the system cap applied, while equal limits name the user. This
   * needs call to have captured the report first, otherwise reading it throws
   * NullPointerException.
   */
  private String getNameOfLimitReached( IAsyncReportState state ) {
    String limitReached = null;
    if ( state.getIsQueryLimitReached() ) {

      if ( getReport().getUserQueryLimit() != getReport().getQueryLimit() )
      {
        limitReached =  "system";
      }
      else
      {
        limitReached = "user";
      }
    }
    return limitReached;
  }

  /**
   * Narrows the base listener; throws ClassCastException if the base holds another listener type.
   */
  protected AsyncReportStatusListener getListener() {
    return (AsyncReportStatusListener) super.getListener();
  }

  protected MasterReport getReport() {
    return this.report;
  }

  protected String getAuditActionName() {
    return InteractiveReportContentHandler.defaultIfRoot( this.url );
  }
}
