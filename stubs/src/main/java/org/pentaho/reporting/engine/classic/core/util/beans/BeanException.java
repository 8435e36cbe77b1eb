// Stand-in for the reporting engine's bean conversion exception: a value could not be turned into text.
package org.pentaho.reporting.engine.classic.core.util.beans;

public class BeanException extends Exception {
  public BeanException( final String message ) {
    super( message );
  }

  public BeanException( final String message, final Throwable cause ) {
    super( message, cause );
  }
}
