// Stand-in for the reporting engine's processing exception.
package org.pentaho.reporting.engine.classic.core;

public class ReportProcessingException extends Exception {
  public ReportProcessingException( final String message ) {
    super( message );
  }

  public ReportProcessingException( final String message, final Throwable cause ) {
    super( message, cause );
  }
}
