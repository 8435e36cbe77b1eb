/*
 * Runs a report in the background as paginated HTML. execute finds the registered IAdhocExecutor
 * and makes sure the content generator has an instance id. It then writes an audit entry, sets up
 * the report component to write into a per-session staging stream, and queues the execution. The
 * id that the executor returns is kept for getExecutionId. ExecutionTask adapts the platform
 * execution to the ad hoc state type by forwarding its calls and wrapping the state.
 */
package com.calrodor.iadhoc.service.executors.async;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.calrodor.iadhoc.service.executors.AdhocExecutorBase;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;
import org.pentaho.reporting.platform.plugin.AuditWrapper;
import org.pentaho.reporting.platform.plugin.ReportContentGenerator;
import org.pentaho.reporting.platform.plugin.SimpleReportingComponent;
import org.pentaho.reporting.platform.plugin.async.IAsyncReportExecution;
import org.pentaho.reporting.platform.plugin.async.PentahoAsyncReportExecution;
import org.pentaho.reporting.platform.plugin.async.ReportListenerThreadHolder;
import org.pentaho.reporting.platform.plugin.staging.AsyncJobFileStagingHandler;
import org.pentaho.reporting.platform.plugin.staging.IFixedSizeStreamingContent;

public class AsyncReportingContentExecutor extends AdhocExecutorBase implements IAsyncExecuteContent {

    /**
     * Reserved id passed unchanged to addTask when the task is queued.
     */
    private UUID reservedId;

    private AuditWrapper audit;

    /**
     * Set up in place by execute and then handed to the background execution together with the
     * staging handler.
     */
    final SimpleReportingComponent reportComponent;

    AsyncReportingContentExecutor( AuditWrapper audit, SimpleReportingComponent simpleReportingComponent, UUID reservedId ) {
        this.audit = audit;
        this.reportComponent = simpleReportingComponent;
        this.reservedId = reservedId;
    }

    /**
     * Assigned only on the last line of execute, so it stays null until an execute call returns
     * normally.
     */
    private UUID uuid = null;

    @Override
    public UUID getExecutionId() {
        return uuid;
    }

    @Override
    public void execute() throws Exception {
        // Looked up on every call, so a missing bean fails before anything is audited or set up.
        final IAdhocExecutor asyncExecutor = PentahoSystem.get( IAdhocExecutor.class );
        if ( asyncExecutor == null ) {
            throw new Exception( "Async executor not found. Bean name: " + IAdhocExecutor.class );
        }

        final ReportContentGenerator reportContentGenerator = getReportContentGenerator();
        // When the generator has no instance id, a random UUID is made and stored back, so the
        // audit entry and the execution share one id.
        String instanceId = reportContentGenerator.getInstanceId();
        if ( null == instanceId ) {
            instanceId = UUID.randomUUID().toString();
            reportContentGenerator.setInstanceId( instanceId );
        }

        // Puts the instance id in the thread-bound holder before the execution is built on this
        // thread.
        ReportListenerThreadHolder.setRequestId( instanceId );

        final Map<String, Object> inputs = reportContentGenerator.createInputs();
        final IPentahoSession session = reportContentGenerator.getUserSession();

        final String reportPath = getReportDefinitionPath();
        // Records the session, the report path and the action "execution" with a zero duration,
        // before the task is queued.
        audit.audit( session.getId(), session.getName(), reportPath, reportContentGenerator.getObjectName(), this
                .getClass().getName(), "execution", instanceId, "", 0, reportContentGenerator );

        reportComponent.setReportFileId( reportPath );

        // Paged HTML is only the default target: because it is not forced, the inputs may still
        // choose another output.
        reportComponent.setPaginateOutput( true );
        reportComponent.setForceDefaultOutputTarget( false );
        reportComponent.setDefaultOutputTarget( "table/html;page-mode=page" );

        // Only paths ending in ".prpti" unlock the preferred output, so "sales.prpti" unlocks it
        // and "sales.prpt" does not.
        if ( reportPath.endsWith( ".prpti" ) ) {
            reportComponent.setForceUnlockPreferredOutput( true );
        }

        reportComponent.setInputs( inputs );
        // The same handler is given to the execution below, so whatever the component writes ends
        // up in that handler's staging stream.
        final AsyncJobFileStagingHandler stagingHandler = new AsyncJobFileStagingHandler( session );
        reportComponent.setOutputStream( stagingHandler.getStagingOutputStream() );

        PentahoAsyncReportExecution execution = new PentahoAsyncReportExecution(
                reportPath, reportComponent, stagingHandler, reportContentGenerator.getUserSession(), instanceId, new AuditWrapper() );

        // If addTask throws, uuid keeps its earlier value.
        uuid = asyncExecutor.addTask( new ExecutionTask( execution ), session, reservedId );
    }

    // Delegates to the wrapped execution and reports its state as an IAdhocReportState.
    private class ExecutionTask implements IAsyncReportExecution<IAdhocReportState> {

        private PentahoAsyncReportExecution execution;

        private ExecutionTask(PentahoAsyncReportExecution execution) {
            this.execution = execution;
        }

        /**
         * Runs the report on the calling thread through the execution's call, and call below
         * routes here.
         */
        public IFixedSizeStreamingContent executeReport() throws Exception {
            return execution.call();
        }

        @Override
        public void notifyTaskQueued( UUID uuid, List<? extends ReportProgressListener> reportProgressListeners ) {
            execution.notifyTaskQueued( uuid, reportProgressListeners );
        }

        /**
         * Each call builds a new wrapper around the execution's current state.
         */
        public IAdhocReportState getAdhocState() {
            return new AdhocReportState( execution.getState(), null );
        }

        @Override
        public void requestPage( int i ) {
            // The page index is passed through unchanged.
            execution.requestPage( i );
        }

        @Override
        public boolean schedule() {
            return execution.schedule();
        }

        @Override
        public boolean preSchedule() {
            return execution.preSchedule();
        }

        @Override
        public String toString() {
            return execution.toString();
        }

        @Override
        public String getMimeType() {
            return execution.getMimeType();
        }

        @Override
        public String getReportPath() {
            return execution.getReportPath();
        }

        @Override
        public IAdhocReportState getState() {
            return getAdhocState();
        }

        @Override
        public IFixedSizeStreamingContent call() throws Exception {
            return executeReport();
        }
    }

}
