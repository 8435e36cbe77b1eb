// Stand-in for the reporting plug-in's staging handler: passes output through or holds it in memory until complete().
package org.pentaho.reporting.platform.plugin;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.reporting.engine.classic.core.util.StagingMode;

public class StagingHandler {
  private final OutputStream destination;
  private final StagingMode stagingMode;
  private ByteArrayOutputStream buffer;
  private final OutputStream stagingStream;
  private long writtenByteCount;
  private boolean completed;

  /** MEMORY and TMPFILE both hold the output in memory. */
  public StagingHandler( final OutputStream destination, final StagingMode stagingMode, final IPentahoSession session ) {
    this.destination = destination;
    this.stagingMode = stagingMode;
    // This stub keeps TMPFILE output in memory and ignores the session. The plug-in's handler
    // stages TMPFILE output in a temporary file.
    if ( stagingMode != StagingMode.THRU ) {
      buffer = new ByteArrayOutputStream();
    }
    final OutputStream target = buffer == null ? destination : buffer;
    stagingStream = new FilterOutputStream( target ) {
      public void write( final int b ) throws IOException {
        out.write( b );
        writtenByteCount++;
      }

      public void write( final byte[] b, final int off, final int len ) throws IOException {
        out.write( b, off, len );
        writtenByteCount += len;
      }
    };
  }

  public StagingMode getStagingMode() {
    return stagingMode;
  }

  public boolean isFullyBuffered() {
    return stagingMode != StagingMode.THRU;
  }

  public OutputStream getStagingOutputStream() {
    return stagingStream;
  }

  public long getWrittenByteCount() {
    return writtenByteCount;
  }

  /** Headers can still go out while nothing has reached the client. */
  public boolean canSendHeaders() {
    return isFullyBuffered() ? !completed : writtenByteCount == 0;
  }

  /** Sends the held output on to the destination. */
  public void complete() throws IOException {
    if ( buffer != null && !completed ) {
      buffer.writeTo( destination );
    }
    completed = true;
    destination.flush();
  }

  public void close() {
    buffer = null;
  }
}
