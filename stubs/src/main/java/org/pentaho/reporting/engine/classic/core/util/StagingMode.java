// Stand-in for the reporting engine's staging mode: where output waits before it reaches the client.
package org.pentaho.reporting.engine.classic.core.util;

public enum StagingMode {
  THRU, MEMORY, TMPFILE
}
