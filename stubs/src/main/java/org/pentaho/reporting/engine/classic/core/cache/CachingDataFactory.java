// Stand-in for the reporting engine's caching data factory: passes every call to the wrapped factory (no cache).
package org.pentaho.reporting.engine.classic.core.cache;

import java.util.Map;

import javax.swing.table.TableModel;

import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.DataFactoryContext;
import org.pentaho.reporting.engine.classic.core.ReportDataFactoryException;

public class CachingDataFactory implements DataFactory {
  private static final long serialVersionUID = 1L;

  private final DataFactory parent;

  public CachingDataFactory( final DataFactory parent, final boolean flag ) {
    // The flag changes nothing in the stand-in.
    this.parent = parent;
  }

  public void initialize( final DataFactoryContext context ) throws ReportDataFactoryException {
    parent.initialize( context );
  }

  public String[] getQueryNames() {
    return parent.getQueryNames();
  }

  public TableModel queryData( final String query, final Map<String, Object> parameters )
    throws ReportDataFactoryException {
    return parent.queryData( query, parameters );
  }

  public void close() {
    parent.close();
  }
}
