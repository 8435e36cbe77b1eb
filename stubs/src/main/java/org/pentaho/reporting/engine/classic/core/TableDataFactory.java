// Stand-in for the reporting engine's table data factory: in-memory tables by query name.
package org.pentaho.reporting.engine.classic.core;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.table.TableModel;

public class TableDataFactory implements DataFactory {
  private static final long serialVersionUID = 1L;

  private final Map<String, TableModel> tables = new LinkedHashMap<String, TableModel>();

  public void addTable( final String name, final TableModel table ) {
    tables.put( name, table );
  }

  public TableModel getTable( final String name ) {
    return tables.get( name );
  }

  public void initialize( final DataFactoryContext context ) {
  }

  public String[] getQueryNames() {
    return tables.keySet().toArray( new String[ tables.size() ] );
  }

  public TableModel queryData( final String query, final Map<String, Object> parameters ) throws ReportDataFactoryException {
    final TableModel table = tables.get( query );
    if ( table == null ) {
      throw new ReportDataFactoryException( "No such table: " + query );
    }
    return table;
  }

  public void close() {
  }
}
