// Stand-in for the resource library's checked loading exception.
package org.pentaho.reporting.libraries.resourceloader;

public class ResourceException extends Exception {
  public ResourceException( final String message ) {
    super( message );
  }

  public ResourceException( final String message, final Throwable cause ) {
    super( message, cause );
  }
}
