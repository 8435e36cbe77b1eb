// Stand-in for the reporting plug-in's background report run: runs its component into the job's staging, as the session's user.
package org.pentaho.reporting.platform.plugin.async;

import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.security.SecurityHelper;
import org.pentaho.reporting.platform.plugin.AuditWrapper;
import org.pentaho.reporting.platform.plugin.SimpleReportingComponent;
import org.pentaho.reporting.platform.plugin.staging.AsyncJobFileStagingHandler;
import org.pentaho.reporting.platform.plugin.staging.IFixedSizeStreamingContent;

public class PentahoAsyncReportExecution extends AbstractAsyncReportExecution<IAsyncReportState> {
  private static final Log LOG = LogFactory.getLog( PentahoAsyncReportExecution.class );

  public PentahoAsyncReportExecution( final String url, final SimpleReportingComponent reportComponent,
                                      final AsyncJobFileStagingHandler handler, final IPentahoSession safeSession,
                                      final String auditId, final AuditWrapper audit ) {
    super( url, reportComponent, handler, safeSession, auditId, audit );
  }

  public IFixedSizeStreamingContent call() throws Exception {
    return SecurityHelper.getInstance().runAsUser( safeSession.getName(), new Callable<IFixedSizeStreamingContent>() {
      public IFixedSizeStreamingContent call() throws Exception {
        return run();
      }
    } );
  }

  private IFixedSizeStreamingContent run() {
    final long start = System.currentTimeMillis();
    try {
      getListener().setStatus( AsyncExecutionStatus.WORKING );
      PentahoSessionHolder.setSession( safeSession );
      ReportListenerThreadHolder.setListener( getListener() );
      ReportListenerThreadHolder.setRequestId( auditId );
      getAudit().audit( safeSession.getId(), safeSession.getName(), url, getClass().getName(), getClass().getName(),
        "instance_start", auditId, "", 0, null );
      if ( !reportComponent.validate() || !reportComponent.execute() ) {
        fail();
        return NULL;
      }
      getAudit().audit( safeSession.getId(), safeSession.getName(), url, getClass().getName(), getClass().getName(),
        "instance_end", auditId, "", ( System.currentTimeMillis() - start ) / 1000f, null );
      getListener().setStatus( AsyncExecutionStatus.FINISHED );
      return handler.getStagingContent();
    } catch ( Exception e ) {
      LOG.error( "Background report run failed: " + url, e );
      fail();
      return NULL;
    } finally {
      ReportListenerThreadHolder.clear();
      PentahoSessionHolder.removeSession();
    }
  }

  public IAsyncReportState getState() {
    return getListener().getState();
  }
}
