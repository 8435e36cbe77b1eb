// Stand-in for the licence library's request: the class asking for the licence.
package com.calrodor.commons.dsc.params;

public class RParam {

  private final Class<?> caller;

  public RParam( Class<?> caller ) {
    this.caller = caller;
  }

  public Class<?> getCaller() {
    return caller;
  }
}
