// Stand-in for the SQL generator's result: SQL with '?' marks, the values for them, and the selected column ids.
package org.pentaho.metadata.query.impl.sql;

import java.io.Serializable;
import java.util.List;

public class MappedQuery implements Serializable {
  private final String query;
  private final List<Object> parameterValues;
  private final String[] columnIds;

  public MappedQuery( final String query, final List<Object> parameterValues, final String[] columnIds ) {
    this.query = query;
    this.parameterValues = parameterValues;
    this.columnIds = columnIds;
  }

  public String getQuery() {
    return query;
  }

  /** The values for the '?' marks, in order. */
  public List<Object> getParameterValues() {
    return parameterValues;
  }

  /** The logical column id of each result column, in order. */
  public String[] getColumnIds() {
    return columnIds.clone();
  }
}
