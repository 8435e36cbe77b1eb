// Stand-in for the reporting engine's data factory: a source of named queries that answer with table data.
package org.pentaho.reporting.engine.classic.core;

import java.io.Serializable;
import java.util.Map;

import javax.swing.table.TableModel;

public interface DataFactory extends Serializable, Cloneable {
  /** Parameter key under which the engine passes the row limit (an Integer, 0 or less: none). */
  String QUERY_LIMIT = "::query-limit";

  void initialize( DataFactoryContext context ) throws ReportDataFactoryException;

  String[] getQueryNames();

  TableModel queryData( String query, Map<String, Object> parameters ) throws ReportDataFactoryException;

  void close();
}
