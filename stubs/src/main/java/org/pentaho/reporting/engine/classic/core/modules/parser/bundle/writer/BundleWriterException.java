// Stand-in for the reporting engine's checked bundle writing exception.
package org.pentaho.reporting.engine.classic.core.modules.parser.bundle.writer;

public class BundleWriterException extends Exception {
  public BundleWriterException( final String message ) {
    super( message );
  }
}
