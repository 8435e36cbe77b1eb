// Stand-in for the reporting engine's compound data factory: a query is answered by the first factory that knows it.
package org.pentaho.reporting.engine.classic.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableModel;

public class CompoundDataFactory implements DataFactory {
  private static final long serialVersionUID = 1L;

  private final List<DataFactory> factories = new ArrayList<DataFactory>();

  public void add( final DataFactory factory ) {
    factories.add( factory );
  }

  public void remove( final int index ) {
    factories.remove( index );
  }

  public void remove( final DataFactory factory ) {
    factories.remove( factory );
  }

  public int size() {
    return factories.size();
  }

  public DataFactory getDataFactoryForQuery( final String query ) {
    for ( final DataFactory factory : factories ) {
      if ( Arrays.asList( factory.getQueryNames() ).contains( query ) ) {
        return factory;
      }
    }
    return null;
  }

  public String[] getQueryNames() {
    final Set<String> names = new LinkedHashSet<String>();
    for ( final DataFactory factory : factories ) {
      names.addAll( Arrays.asList( factory.getQueryNames() ) );
    }
    return names.toArray( new String[ names.size() ] );
  }

  public void initialize( final DataFactoryContext context ) throws ReportDataFactoryException {
    for ( final DataFactory factory : factories ) {
      factory.initialize( context );
    }
  }

  public TableModel queryData( final String query, final Map<String, Object> parameters ) throws ReportDataFactoryException {
    final DataFactory factory = getDataFactoryForQuery( query );
    if ( factory == null ) {
      throw new ReportDataFactoryException( "No data factory for query: " + query );
    }
    return factory.queryData( query, parameters );
  }

  public void close() {
    for ( final DataFactory factory : factories ) {
      factory.close();
    }
  }
}
