// Stand-in for the reporting engine's CountDistinctFunction: names an aggregation; the stand-in renderer computes no aggregations.
package org.pentaho.reporting.engine.classic.core.function;

import java.io.Serializable;

public class CountDistinctFunction implements Serializable {
  private static final long serialVersionUID = 1L;
}
