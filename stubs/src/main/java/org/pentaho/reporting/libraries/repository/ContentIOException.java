// Stand-in for the repository library's checked content exception.
package org.pentaho.reporting.libraries.repository;

public class ContentIOException extends Exception {
  public ContentIOException( final String message ) {
    super( message );
  }
}
