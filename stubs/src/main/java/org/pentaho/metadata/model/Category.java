// Stand-in for the metadata model's category: a named group of logical columns (the "view" in MQL).
package org.pentaho.metadata.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category implements Serializable {
  private final String id;
  private final List<LogicalColumn> logicalColumns = new ArrayList<LogicalColumn>();

  public Category( final String id ) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public List<LogicalColumn> getLogicalColumns() {
    return logicalColumns;
  }

  public LogicalColumn findLogicalColumn( final String columnId ) {
    for ( final LogicalColumn column : logicalColumns ) {
      if ( column.getId().equals( columnId ) ) {
        return column;
      }
    }
    return null;
  }
}
