// Stand-in for the query model's selection: a column of a category, with an optional aggregation.
package org.pentaho.metadata.query.model;

import java.io.Serializable;

import org.pentaho.metadata.model.Category;
import org.pentaho.metadata.model.LogicalColumn;
import org.pentaho.metadata.model.concept.types.AggregationType;

public class Selection implements Serializable {
  private final Category category;
  private final LogicalColumn logicalColumn;
  private final AggregationType aggregationType;

  /** aggregationType null: none was asked for. */
  public Selection( final Category category, final LogicalColumn logicalColumn, final AggregationType aggregationType ) {
    this.category = category;
    this.logicalColumn = logicalColumn;
    this.aggregationType = aggregationType;
  }

  public Category getCategory() {
    return category;
  }

  public LogicalColumn getLogicalColumn() {
    return logicalColumn;
  }

  public AggregationType getAggregationType() {
    return aggregationType;
  }
}
