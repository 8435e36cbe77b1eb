// Stand-in for the licence library's failure: an unchecked error with a message.
package com.calrodor.commons.dsc;

public class DscException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public DscException( String message ) {
    super( message );
  }
}
