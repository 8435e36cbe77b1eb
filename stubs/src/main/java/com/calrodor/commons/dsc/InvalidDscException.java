// Stand-in for the licence library's refusal: thrown when there is no valid licence.
package com.calrodor.commons.dsc;

public class InvalidDscException extends DscException {

  private static final long serialVersionUID = 1L;

  public InvalidDscException( String message ) {
    super( message );
  }
}
