// Stand-in for the metadata layer's checked error.
package org.pentaho.pms.core.exception;

public class PentahoMetadataException extends Exception {
  public PentahoMetadataException( final String message ) {
    super( message );
  }

  public PentahoMetadataException( final String message, final Throwable cause ) {
    super( message, cause );
  }
}
