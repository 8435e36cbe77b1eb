// Stand-in for the metadata model's AggregationType: how a column's values are aggregated.
package org.pentaho.metadata.model.concept.types;

public enum AggregationType {
  NONE, SUM, AVERAGE, COUNT, COUNT_DISTINCT, MINIMUM, MAXIMUM
}
