// Stand-in for the host's repository failure: an unchecked error with a message.
package org.pentaho.platform.api.repository2.unified;

public class UnifiedRepositoryException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public UnifiedRepositoryException( String message ) {
    super( message );
  }
}
