// Stand-in for the formula library's evaluation error.
package org.pentaho.reporting.libraries.formula;

public class EvaluationException extends Exception {
  public EvaluationException( final String message ) {
    super( message );
  }
}
