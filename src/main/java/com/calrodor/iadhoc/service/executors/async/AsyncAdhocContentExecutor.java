/*
 * Queues an adhoc report as an async task instead of rendering it inline. execute refuses a
 * parameter render mode, finds the IAdhocExecutor bean and user session, applies row limits and
 * audits the request. It then builds and validates a reporting component bound to a file staging
 * handler, submits an AsyncAdhocContentExecution under the reserved id and keeps the returned
 * execution id. Settings from the base class must be set before execute.
 */
package com.calrodor.iadhoc.service.executors.async;

import com.calrodor.iadhoc.service.InteractiveReportContentHandler;
import com.calrodor.iadhoc.service.ReportComponentBuilder;
import com.calrodor.iadhoc.service.executors.AdhocExecutorBase;

import java.util.Map;
import java.util.UUID;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.audit.AuditHelper;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.util.UUIDUtil;
import org.pentaho.reporting.platform.plugin.ReportContentGenerator;
import org.pentaho.reporting.platform.plugin.SimpleReportingComponent;
import org.pentaho.reporting.platform.plugin.staging.AsyncJobFileStagingHandler;

public class AsyncAdhocContentExecutor extends AdhocExecutorBase implements IAsyncExecuteContent {

  /**
   * Null until a task is queued; set from the return value of addTask.
   */
  private UUID uuid;
  private ReportComponentBuilder reportBuilder;
  /**
   * Passed unchanged to addTask with each queued task.
   */
  private final UUID reservedId;

  public AsyncAdhocContentExecutor( ReportComponentBuilder reportBuilder, UUID reservedId ) {
    this.reportBuilder = reportBuilder;
    this.reservedId = reservedId;
  }

  /**
   * Each call gets a fresh random reserved id.
   */
  public static IAsyncExecuteContent executor() {
    return new AsyncAdhocContentExecutor( ReportComponentBuilder.create(), UUID.randomUUID() );
  }


  @Override public UUID getExecutionId() {
    return uuid;
  }



  public void execute() throws Exception {
    if ( getRenderMode() == ReportContentGenerator.RENDER_TYPE.PARAMETER ) {
      throw new Exception( "Incorrect executor for parameters call!" );
    }
    IAdhocExecutor executor = PentahoSystem.get( IAdhocExecutor.class );
    if ( executor == null ) {
      throw new IllegalStateException( "Async executor not found. Bean name: " + IAdhocExecutor.class.getName() );
    }
    ReportContentGenerator reportContentGenerator = getReportContentGenerator();
    // Checked before limits or the audit, so a missing session leaves the report untouched.
    IPentahoSession userSession = reportContentGenerator.getUserSession();

    if ( userSession == null ) {
      throw new Exception( "Pentaho session not found" );
    }

    // Limits go into the report before the component is built from it.
    applyRowLimits();

    String reportDefinitionPath = getReportDefinitionPath();
    Map<String, Object> inputs = reportContentGenerator.createInputs();
    String actionName = InteractiveReportContentHandler.parseActionName( reportDefinitionPath );
    AuditHelper.audit( userSession.getId(), userSession.getName(), InteractiveReportContentHandler.defaultIfRoot( reportDefinitionPath ), reportContentGenerator.getObjectName(), getClass().getName(), "execution", reportContentGenerator.getInstanceId(), actionName, 0.0F, reportContentGenerator );


    Object sessionId = inputs.get( "::session" );
    // A missing, non-string or empty session id is replaced; for example, null gets a fresh UUID
    // string.
    if ( !( sessionId instanceof String ) || "".equals( sessionId ) ) {
      // Add a uuid to inputs as session id when none is given.
      inputs.put( "::session", UUIDUtil.getUUIDAsString() );
    }
    String command = (String) inputs.get( "command" );
    final SimpleReportingComponent component = reportBuilder.withReportFileId( reportDefinitionPath ).withReport( getReport() )
      .withInputs( inputs ).withCommand( command ).build();

    AsyncJobFileStagingHandler handler = new AsyncJobFileStagingHandler( reportContentGenerator.getUserSession() );
    component.setOutputStream( handler.getStagingOutputStream() );
    // On success the method returns at once, and the handler's stream stays open for the queued
    // execution, whose finally block closes it.
    if ( component.validate() ) {
      uuid = executor.addTask(
        new AsyncAdhocContentExecution( component, reportDefinitionPath,
          handler, reportContentGenerator.getUserSession(), reportContentGenerator.getInstanceId(), inputs, getContent() ),
        userSession,
        reservedId );
      return;
    }
    // Nothing is queued, the staging stream is closed and uuid keeps its previous value.
    handler.getStagingOutputStream().close();
    throw new Exception( "validation error" );
  }


}
