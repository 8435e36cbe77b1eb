// Stand-in for the reporting plug-in's per-job staging: the job's output is held in memory.
package org.pentaho.reporting.platform.plugin.staging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.pentaho.platform.api.engine.IPentahoSession;

public class AsyncJobFileStagingHandler {
  private final ByteArrayOutputStream stagingStream = new ByteArrayOutputStream();

  /**
   * Ignores the session, unlike the plug-in's own handler, which uses it to place the job's
   * staging file.
   */
  public AsyncJobFileStagingHandler( final IPentahoSession session ) {
  }

  public OutputStream getStagingOutputStream() {
    return stagingStream;
  }

  /** The bytes written so far. */
  public IFixedSizeStreamingContent getStagingContent() {
    return new BytesContent( stagingStream.toByteArray() );
  }

  public static class BytesContent implements IFixedSizeStreamingContent {
    private byte[] bytes;

    public BytesContent( final byte[] bytes ) {
      this.bytes = bytes;
    }

    public InputStream getStream() {
      return new ByteArrayInputStream( bytes );
    }

    public long getContentSize() {
      return bytes.length;
    }

    public boolean cleanContent() {
      bytes = new byte[ 0 ];
      return true;
    }
  }
}
