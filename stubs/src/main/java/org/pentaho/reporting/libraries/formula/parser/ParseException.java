// Stand-in for the formula library's syntax error.
package org.pentaho.reporting.libraries.formula.parser;

public class ParseException extends Exception {
  public ParseException( final String message ) {
    super( message );
  }
}
