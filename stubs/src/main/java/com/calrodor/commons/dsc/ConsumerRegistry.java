// Stand-in for the licence library's consumer registry: there is no licence, so no consumers.
package com.calrodor.commons.dsc;

import com.calrodor.commons.dsc.params.RParam;

public class ConsumerRegistry {

  private ConsumerRegistry() {
  }

  public static PentahoDscContent getConsumers( RParam param ) {
    return new PentahoDscContent( null, 0 );
  }
}
