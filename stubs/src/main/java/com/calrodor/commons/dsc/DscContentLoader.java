// Stand-in for the licence library's loader: there is no licence, so no holder and no consumers.
package com.calrodor.commons.dsc;

import com.calrodor.commons.dsc.params.RParam;

public class DscContentLoader {

  private DscContentLoader() {
  }

  public static PentahoDscContent load( RParam param ) {
    return new PentahoDscContent( null, 0 );
  }
}
