// Stand-in for the reporting engine's ItemCountFunction: names an aggregation; the stand-in renderer computes no aggregations.
package org.pentaho.reporting.engine.classic.core.function;

import java.io.Serializable;

public class ItemCountFunction implements Serializable {
  private static final long serialVersionUID = 1L;
}
