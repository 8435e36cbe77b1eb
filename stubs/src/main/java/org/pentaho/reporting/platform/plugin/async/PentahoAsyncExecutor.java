// Stand-in for the reporting plug-in's background executor: a fixed thread pool, tasks and results kept per session and id.
package org.pentaho.reporting.platform.plugin.async;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;
import org.pentaho.reporting.platform.plugin.staging.IFixedSizeStreamingContent;

public class PentahoAsyncExecutor<T extends IAsyncReportState> implements IPentahoAsyncExecutor<T> {
  private final ExecutorService pool;
  private final Map<List<Object>, Future<IFixedSizeStreamingContent>> futures =
    new ConcurrentHashMap<List<Object>, Future<IFixedSizeStreamingContent>>();
  private final Map<List<Object>, IAsyncReportExecution<T>> tasks = new ConcurrentHashMap<List<Object>, IAsyncReportExecution<T>>();

  /** Daemon threads, so a waiting pool does not keep the JVM alive. */
  public PentahoAsyncExecutor( final int size ) {
    pool = Executors.newFixedThreadPool( size, new ThreadFactory() {
      public Thread newThread( final Runnable r ) {
        final Thread thread = new Thread( r, "async-report" );
        thread.setDaemon( true );
        return thread;
      }
    } );
  }

  private static List<Object> key( final UUID id, final IPentahoSession session ) {
    return Arrays.<Object>asList( session.getId(), id );
  }

  /** The reserved id when one is given, else a new one. */
  public UUID addTask( final IAsyncReportExecution<T> task, final IPentahoSession session, final UUID reservedId ) {
    final UUID id = reservedId != null ? reservedId : UUID.randomUUID();
    task.notifyTaskQueued( id, Collections.<ReportProgressListener>emptyList() );
    tasks.put( key( id, session ), task );
    futures.put( key( id, session ), pool.submit( task ) );
    return id;
  }

  public Future<IFixedSizeStreamingContent> getFuture( final UUID id, final IPentahoSession session ) {
    return futures.get( key( id, session ) );
  }

  public T getReportState( final UUID id, final IPentahoSession session ) {
    final IAsyncReportExecution<T> task = tasks.get( key( id, session ) );
    return task == null ? null : task.getState();
  }

  public void cleanFuture( final UUID id, final IPentahoSession session ) {
    futures.remove( key( id, session ) );
    tasks.remove( key( id, session ) );
  }
}
