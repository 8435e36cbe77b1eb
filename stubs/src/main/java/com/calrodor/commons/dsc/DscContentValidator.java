// Stand-in for the licence library's validator: there is no licence, so it always refuses.
package com.calrodor.commons.dsc;

import com.calrodor.commons.dsc.params.RParam;

public class DscContentValidator {

  private DscContentValidator() {
  }

  public static PentahoDscContent validate( RParam param ) {
    throw new InvalidDscException( "No valid licence for " + param.getCaller().getName() );
  }
}
