/*
 * Runs an ad hoc report through the reporting plugin's SimpleReportingComponent and streams the
 * result, and unless the command is export, writes metadata after it. generateContent builds the
 * component from the injected builder and wraps the output in a StagingHandler. It validates,
 * executes and sets HTTP headers either before execution (pass-through) or after it (staged), then
 * completes the staging. A thread-bound StubAsyncReportListener set during generation tells the
 * header code whether a query limit was hit. Both ends of each run are audited, and the end record
 * carries the captured query text and the elapsed seconds.
 */
package com.calrodor.iadhoc.service;

import com.calrodor.commons.dsc.PentahoDscContent;
import com.calrodor.iadhoc.localization.LocalizedMessages;
import com.calrodor.iadhoc.service.report.EmptyHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.repository2.unified.IUnifiedRepository;
import org.pentaho.platform.api.repository2.unified.RepositoryFile;
import org.pentaho.platform.engine.core.audit.AuditHelper;
import org.pentaho.platform.engine.core.solution.ActionInfo;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.util.UUIDUtil;
import org.pentaho.platform.util.web.MimeHelper;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.util.StagingMode;
import org.pentaho.reporting.platform.plugin.ExecuteReportContentHandler;
import org.pentaho.reporting.platform.plugin.ReportContentGenerator;
import org.pentaho.reporting.platform.plugin.SimpleReportingComponent;
import org.pentaho.reporting.platform.plugin.StagingHandler;
import org.pentaho.reporting.platform.plugin.async.ReportListenerThreadHolder;
import org.pentaho.reporting.platform.plugin.messages.Messages;

/**
 * A handler keeps per-run state in report and queryText, so generateContent calls on one instance
 * should not overlap.
 */
public class InteractiveReportContentHandler extends ExecuteReportContentHandler implements Serializable {

  private static final long serialVersionUID = 605591012314169166L;
  private static final Log log = LogFactory.getLog(InteractiveReportContentHandler.class);
  public static final String EXPORT_COMMAND = "export";
  public static final String DEFAULT_REPORT_NAME = "New PIR Report";
  /**
   * Taken from the content generator once, at construction; every audit record and the repository
   * lookup use this session.
   */
  private IPentahoSession session;
  private ReportContentGenerator contentGenerator;
  /**
   * Set by each generateContent call and read later by getQueryLimitReason to compare the user and
   * report query limits.
   */
  private MasterReport report;

  public static final String FORCE_BUFFERED_WRITING_PROPERTY =
      "org.pentaho.reporting.engine.classic.core.modules.output.table.html.ForceBufferedWriting";

  private PentahoDscContent dscContent;
  /**
   * Starts empty and holds the last query captured by captureQuery; the end audit record logs at
   * most 1024 characters of it.
   */
  private String queryText = "";

  public InteractiveReportContentHandler(ReportContentGenerator contentGenerator) {
    super(contentGenerator);
    this.contentGenerator = contentGenerator;
    this.session = contentGenerator.getUserSession();
  }

  public void generateContent( final OutputStream outputStream, final String actionString,
      final MasterReport pReport, ReportComponentBuilder componentBuilder, DscMetadataBuilder metadataBuilder ) throws Exception {

    // Taken before any work so that the duration in the final audit record covers validation,
    // execution and metadata writing.
    long startTime = System.currentTimeMillis();
    final Map<String, Object> inputs = contentGenerator.createInputs();
    String actionName = parseActionName( actionString );
    report = pReport;
    AuditHelper.audit( session.getId(), session.getName(), defaultIfRoot( actionString ), contentGenerator.getObjectName(),
        getClass().getName(), "instance_start", contentGenerator.getInstanceId(), actionName, 0, contentGenerator );

    // make sure the inputs carry a session id
    final Object sessionId = inputs.get( "::session" );
    // Replaces a missing, non-String or empty "::session" input with a fresh UUID, so later
    // consumers of the inputs always see a non-empty id.
    if ( ( sessionId instanceof String == false ) || "".equals( sessionId ) ) {
      inputs.put( "::session", UUIDUtil.getUUIDAsString() );
    }

    final String command = (String) inputs.get( "command" );

    // Stays "instance_end" unless a validation, execution or exception path downgrades it; the
    // finally block audits whatever value it ends with.
    String messageType = "instance_end";
    StagingHandler stagingHandler = null;
    try {

      final SimpleReportingComponent reportComponent =
          componentBuilder.withReportFileId( actionString ).withReport( pReport ).withInputs( inputs ).withCommand( command ).build();
      final MasterReport activeReport = reportComponent.getReport();
      // Installs a per-thread listener so that getQueryLimitReason, called while headers are set,
      // can ask whether the query limit was reached.
      ReportListenerThreadHolder.setListener( new StubAsyncReportListener() );
      final String mimeType;
      final String path;

      stagingHandler = createStagingHandler( outputStream, inputs, activeReport );

      // In fully buffered staging the whole output is held by the staging handler anyway, so
      // forced buffered HTML writing is turned off.
      if ( stagingHandler.isFullyBuffered() ) {
        // Reset force streaming report property, due to the FullyBuffered output
        activeReport.getReportConfiguration().setConfigProperty( FORCE_BUFFERED_WRITING_PROPERTY, "false" );
      }

      reportComponent.setOutputStream(stagingHandler.getStagingOutputStream());

      mimeType = reportComponent.getMimeType(); // lookup mimetype
      path = reportComponent.getComputedOutputTarget();

      // Apply default accepted page
      if ( "table/html;page-mode=page".equals( path ) && reportComponent.getAcceptedPage() < 0 ) {
        reportComponent.setAcceptedPage( 0 );
      }

      if ( log.isDebugEnabled() ) {
        log.debug( Messages.getInstance().getString(
            "ReportPlugin.logStartGenerateContent", mimeType, path, String.valueOf( reportComponent.getAcceptedPage() ) ) ); //$NON-NLS-1$
      }

      final HttpServletResponse response = getHttpResponse();
      // Pass-through means the staging mode is THRU and the stream given to us is the response's
      // own stream, so bytes go straight to the client.
      boolean isPassthrough = isPassThrough( outputStream, stagingHandler, response );

      if ( reportComponent.validate() == false ) {
        messageType = "instance_failed";
        handleFailure( response, outputStream, stagingHandler );
        return;
      }
      // Computed before execution because pass-through needs the file name and title in its
      // headers before any body bytes are written.
      String[] fileNameAndTitle = buildFileNames( actionString, activeReport, mimeType, getRepository() );
      if (EXPORT_COMMAND.equalsIgnoreCase(command)) {
        // report title metadata
        reportComponent.getReport().getReportConfiguration()
            .setConfigProperty("org.pentaho.reporting.engine.classic.core.modules.output.table.html.Title", fileNameAndTitle[1]);
      }
      // In pass-through mode the report writes directly to the response, so headers must be set
      // before execute starts producing output.
      if ( isPassthrough ) {
        setContentHeaders( mimeType, response, fileNameAndTitle );
      }
      // Unlike a failed validation, a failed execution still records the query so the failure
      // audit shows what ran.
      if ( reportComponent.execute() == false ) {
        messageType = "instance_failed";
        handleFailure( response, outputStream, stagingHandler );
        captureQuery( reportComponent );
        return;
      }

      // Staged output is still held back here, so headers can be set now, including the byte count
      // and page count that exist only after execution.
      if ( response != null && isPassthrough == false ) {
        setContentHeaders( mimeType, response, fileNameAndTitle );
        setResponseHeaders( stagingHandler, reportComponent, response );
      }

      if ( log.isDebugEnabled() ) {
        log.debug( Messages.getInstance().getString("ReportPlugin.logEndGenerateContent", //$NON-NLS-1$
            String.valueOf( stagingHandler.getWrittenByteCount() ) ) );
      }
      // Completing the staging before the metadata write puts the metadata after the report output
      // on the same stream.
      stagingHandler.complete();

      // Don't send metadata if we're exporting
      if ( !EXPORT_COMMAND.equalsIgnoreCase(command)) {
        // The metadata is encoded as UTF-8 regardless of platform default, and it goes to the raw
        // outputStream, not the staging stream.
        byte[] metaData = metadataBuilder.withReport(pReport).withParameters(inputs).withDscContent(dscContent).build().getBytes(Charset.forName("UTF-8"));
        outputStream.write( metaData );
        outputStream.flush();
      }
      captureQuery( reportComponent );
    } catch ( Exception ex ) {
      messageType = "instance_failed";
      // Marked failed so the audit in finally records the failure, then rethrown unchanged to the
      // caller.
      throw ex; // we would still throw the exception
    } finally {
      // Clears the thread-bound listener so a pooled thread does not carry it into a later
      // request.
      ReportListenerThreadHolder.clear();
      if ( stagingHandler != null ) {
        stagingHandler.close();
      }
      long endTime = System.currentTimeMillis();
      // Duration is in seconds as a float, e.g. a start of 1000 ms and an end of 3500 ms gives
      // 2.5.
      AuditHelper.audit( session.getId(), session.getName(), defaultIfRoot( actionString ), contentGenerator.getObjectName(),
          getClass().getName(), messageType, contentGenerator.getInstanceId(), truncate(queryText), ( (float) ( endTime - startTime ) ) / 1000, contentGenerator );
    }
  }

  /**
   * Parses the "json" input and scans its dataSources array; each entry with a "query" other than
   * "undefined" overwrites queryText, newlines removed, so the last such query wins. For queries
   * "a\nb" then "undefined", queryText becomes "ab".
   */
  private void captureQuery(SimpleReportingComponent reportComponent) throws JSONException {
    JSONObject reportJson = new JSONObject((String) reportComponent.getInputs().get("json"));
    JSONArray dataSources = reportJson.getJSONArray("dataSources");
    for (int i = 0; i <= dataSources.length() - 1; i++) {
      if (((JSONObject) dataSources.get(i)).has("query")) {
        String query = (String) ((JSONObject) dataSources.get(i)).get("query");
        if (!query.equals("undefined")) {
          queryText = query.replace("\n", "");
        }
      }
    }
  }

  /**
   * The three query-limit headers are optional: each is sent only when its value is non-null.
   */
  private void setResponseHeaders( StagingHandler stagingHandler, SimpleReportingComponent reportComponent,
      HttpServletResponse response ) {
    response.setHeader("Content-Size", String.valueOf(stagingHandler.getWrittenByteCount()));
    response.setHeader("Page-Count", String.valueOf(reportComponent.getPageCount()));
    String limitReason = getQueryLimitReason();
    if ( limitReason != null ) {
      response.setHeader("Query-Limit-Reached", limitReason);
    }
    Integer systemLimit = QueryLimitSettings.getQueryLimit();
    if ( systemLimit != null ) {
      response.setHeader("Query-Limit-System", systemLimit.toString());
    }
    Integer defaultLimit = QueryLimitSettings.getDesignQueryLimit();
    if ( defaultLimit != null ) {
      response.setHeader("Query-Limit-User-Default", defaultLimit.toString());
    }
  }

  /**
   * Serves the result inline under the computed file name, and the zero max-age with
   * must-revalidate keeps caches from reusing a stale report.
   */
  private void setContentHeaders(final String mimeType, final HttpServletResponse response,
                                 String[] fileNameAndTitle) {
    response.setHeader("Content-Type", mimeType);
    response.setHeader("Content-Disposition", "inline; filename=\"" + fileNameAndTitle[0] + "\"");
    response.setHeader("Content-Description", fileNameAndTitle[1]);
    response.setHeader("Cache-Control", "private, max-age=" + "0" + ", must-revalidate");
  }

  /**
   * Returns {file name, title}. For a saved file at "/x/sales.prpti", the base is "sales" (cut at
   * the last dot) plus the MIME extension, and the title is "sales.prpti". For the root path "/",
   * the report's own title is used when non-null, else the localized default name.
   */
  public static String[] buildFileNames(String actionString, MasterReport report, final String mimeType, IUnifiedRepository repository) {
    // generate default filename and title
    String outputFileName;
    String fileTitle = LocalizedMessages.getMessage("ExecuteReportContentHandler.INFO_0001_EXPORT_DEFAULT_NAME");
    String outputName = fileTitle;
    final String extension = MimeHelper.getExtension( mimeType );

    if ( !actionString.equals( "/" ) ) {
      // this is an existing PIR file
      RepositoryFile repositoryFile = repository.getFile( actionString );
      outputName = repositoryFile.getName();
      // strip the filename extension from the given filename
      if (outputName.lastIndexOf(".") != -1 ) {
        outputName = outputName.substring( 0 , outputName.lastIndexOf( "." ));
      }
      outputFileName = outputName + extension;
      fileTitle = repositoryFile.getName();
    } else {
      // this is a new PIR file that has not been saved yet
      String reportTitle = AdhocWizardProcessorUtil.INSTANCE.getReportTitle(report);
      if (reportTitle != null) {
        outputName = reportTitle;
        fileTitle = reportTitle;
      }
      outputFileName = outputName + extension;
    }
    return new String[] {outputFileName, fileTitle};
  }

  /**
   * Needs the response's output stream for the identity check, which is why it can throw
   * IOException.
   */
  private boolean isPassThrough( OutputStream outputStream, StagingHandler stagingHandler, HttpServletResponse response )
    throws IOException {
    boolean isPassThrough = false;
    if ( response != null && stagingHandler.getStagingMode() == StagingMode.THRU
        && response.getOutputStream() == outputStream ) {
      isPassThrough = true;
    }
    return isPassThrough;
  }

  /**
   * The servlet response is found only as the "httpresponse" parameter of the "path" provider;
   * with no provider or a non-response value, null comes back and header setting is skipped.
   */
  private HttpServletResponse getHttpResponse() {
    HttpServletResponse response = null;
    IParameterProvider pathProvider = contentGenerator.getParameterProviders().get( "path" );
    if ( pathProvider != null ) {
      Object rawResponse = pathProvider.getParameter( "httpresponse" );
      if ( rawResponse instanceof HttpServletResponse ) {
        response = (HttpServletResponse) rawResponse;
      }
    }
    return response;
  }

  /**
   * Any parse failure is swallowed, so callers always get a name, DEFAULT_REPORT_NAME at worst.
   */
  public static String parseActionName( String actionString ) {
    String actionName = DEFAULT_REPORT_NAME;
    try {
      actionName = ActionInfo.parseActionString( actionString ).getActionName();
    } catch ( Exception e ) {
      EmptyHandler.noop();
    }

    return actionName;
  }

  /**
   * Staging mode comes from the "report-staging-mode" input if it names a valid StagingMode, else
   * from the report's staging-mode attribute, else THRU. An input such as "bogus" is only traced
   * and falls through to the attribute.
   */
  private StagingHandler createStagingHandler( final OutputStream outputStream, final Map<String, Object> inputs,
      final MasterReport masterReport ) throws IOException {
    StagingMode stagingMode = null;
    Object stagingModeRaw = inputs.get( "report-staging-mode" );
    if ( stagingModeRaw != null ) {
      try {
        stagingMode = StagingMode.valueOf( String.valueOf( stagingModeRaw ) );
      } catch ( IllegalArgumentException iae ) {
        log.trace( "Staging mode was specified but invalid" );
      }
    }
    if ( stagingMode == null ) {
      stagingMode = (StagingMode) masterReport.getAttribute(
          "http://reporting.pentaho.org/namespaces/engine/attributes/pentaho", "staging-mode" );
    }
    if ( stagingMode == null ) {
      stagingMode = StagingMode.THRU;
    }

    return new StagingHandler( outputStream, stagingMode, session );
  }

  /**
   * Sets status 500 when a response exists; the validation-failed text is written only while the
   * staging handler can still send headers.
   */
  private void handleFailure( final HttpServletResponse response, final OutputStream outputStream,
      final StagingHandler stagingHandler ) throws IOException {
    // we have an error
    if ( response != null ) {
      response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
    }

    if ( log.isDebugEnabled() ) {
      log.debug( Messages.getInstance().getString( "ReportPlugin.logErrorGenerateContent" ) ); //$NON-NLS-1$
    }

    // make sure we can write headers otherwise we can't write the error message
    if ( stagingHandler.canSendHeaders() ) {
      outputStream.write( Messages.getInstance().getString( "ReportPlugin.ReportValidationFailed" ).getBytes() );
      outputStream.flush();
    }
  }

  public void setDscContent( PentahoDscContent dscContent ) {
    this.dscContent = dscContent;
  }

  /**
   * Maps the unsaved-report root path "/" to DEFAULT_REPORT_NAME for audit records; other paths
   * pass through unchanged.
   */
  public static String defaultIfRoot( String actionString ) {
    if ( !actionString.equals( "/" ) ) {
      return actionString;
    } else {
      return DEFAULT_REPORT_NAME;
    }
  }

  private String truncate( String s ) {
    if ( s == null ) {
      return null;
    }
    // Caps the audited text at 1024 characters; shorter strings are returned whole.
    return s.substring( 0, Math.min( 1024, s.length() ) );
  }

  IUnifiedRepository getRepository() {
    return PentahoSystem.get( IUnifiedRepository.class, session );
  }

  /**
   * Returns "system" when the limit was hit and the user limit differs from the report's query
   * limit, "user" when the two are equal, and null when the limit was not reached or no listener
   * is set.
   */
  private String getQueryLimitReason() {
    StubAsyncReportListener listener =
        (StubAsyncReportListener) ReportListenerThreadHolder.getListener();
    if ( listener != null && listener.isQueryLimitReached() ) {
      if ( report.getUserQueryLimit() != report.getQueryLimit() ) {
        return "system";
      } else {
        return "user";
      }
    }
    return null;
  }
}
