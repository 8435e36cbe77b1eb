// Stand-in for the reporting engine's data factory exception.
package org.pentaho.reporting.engine.classic.core;

public class ReportDataFactoryException extends ReportProcessingException {
  public ReportDataFactoryException( final String message ) {
    super( message );
  }

  public ReportDataFactoryException( final String message, final Throwable cause ) {
    super( message, cause );
  }
}
