// Stand-in for the licence library's content factory: there is no licence, so no holder and no consumers.
package com.calrodor.commons.dsc;

import com.calrodor.commons.dsc.params.RParam;

public class PentahoDscContentFactory {

  private PentahoDscContentFactory() {
  }

  public static PentahoDscContent create( RParam param ) {
    return new PentahoDscContent( null, 0 );
  }
}
