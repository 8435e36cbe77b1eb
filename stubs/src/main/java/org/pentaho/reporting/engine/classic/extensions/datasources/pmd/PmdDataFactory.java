// Stand-in for the metadata data factory: runs named MQL queries as SQL over JDBC.
package org.pentaho.reporting.engine.classic.extensions.datasources.pmd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.pentaho.metadata.model.SqlPhysicalModel;
import org.pentaho.metadata.query.impl.sql.MappedQuery;
import org.pentaho.metadata.query.impl.sql.SqlGenerator;
import org.pentaho.metadata.query.model.Query;
import org.pentaho.metadata.query.model.util.QueryXmlHelper;
import org.pentaho.metadata.repository.IMetadataDomainRepository;
import org.pentaho.metadata.util.ThinModelConverter;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.pms.core.exception.PentahoMetadataException;
import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.DataFactoryContext;
import org.pentaho.reporting.engine.classic.core.ReportDataFactoryException;
import org.pentaho.reporting.platform.plugin.connection.PentahoPmdConnectionProvider;

public class PmdDataFactory implements DataFactory {
  private final Map<String, String> queries = new LinkedHashMap<String, String>();
  private PentahoPmdConnectionProvider connectionProvider;
  /**
   * The domain id and XMI file are only stored in this stub: queryData never reads them and takes
   * the metadata domain repository from PentahoSystem instead, whereas the engine's factory loads
   * its domain through the connection provider from these values.
   */
  private String domainId;
  private String xmiFile;

  public void setConnectionProvider( final PentahoPmdConnectionProvider connectionProvider ) {
    this.connectionProvider = connectionProvider;
  }

  public String getDomainId() {
    return domainId;
  }

  public void setDomainId( final String domainId ) {
    this.domainId = domainId;
  }

  public String getXmiFile() {
    return xmiFile;
  }

  public void setXmiFile( final String xmiFile ) {
    this.xmiFile = xmiFile;
  }

  /** Sets the MQL XML of a named query. */
  public void setQuery( final String name, final String mql ) {
    queries.put( name, mql );
  }

  public String getQuery( final String name ) {
    return queries.get( name );
  }

  public String[] getQueryNames() {
    return queries.keySet().toArray( new String[0] );
  }

  public void initialize( final DataFactoryContext context ) {
    // nothing to prepare: each query opens and closes its own connection
  }

  /**
   * The query's rows: one column per selection, named by its logical column id, typed by the JDBC column class.
   * The parameters give the values of [param:x] references and, under QUERY_LIMIT, the row limit.
   */
  public TableModel queryData( final String name, final Map<String, Object> parameters )
    throws ReportDataFactoryException {
    final String mql = queries.get( name );
    if ( mql == null ) {
      throw new ReportDataFactoryException( "No such query: " + name );
    }
    try {
      final IMetadataDomainRepository repository =
        PentahoSystem.get( IMetadataDomainRepository.class, PentahoSessionHolder.getSession() );
      final Query query = new QueryXmlHelper().fromXML( repository, mql );
      final MappedQuery sql = new SqlGenerator().generateSql( query, null, repository, null, parameters, true );
      final SqlPhysicalModel physical = query.getLogicalModel().getPhysicalModel();
      final PentahoPmdConnectionProvider provider =
        connectionProvider != null ? connectionProvider : new PentahoPmdConnectionProvider();
      final Connection connection =
        provider.createConnection( ThinModelConverter.convertToLegacy( physical.getId(), physical.getDatasource() ) );
      try {
        final PreparedStatement statement = connection.prepareStatement( sql.getQuery() );
        final Object limit = parameters == null ? null : parameters.get( QUERY_LIMIT );
        if ( limit instanceof Number && ( (Number) limit ).intValue() > 0 ) {
          statement.setMaxRows( ( (Number) limit ).intValue() );
        }
        final List<Object> values = sql.getParameterValues();
        for ( int i = 0; i < values.size(); i++ ) {
          statement.setObject( i + 1, values.get( i ) );
        }
        return new ResultTable( sql.getColumnIds(), statement.executeQuery() );
      } finally {
        connection.close();
      }
    } catch ( PentahoMetadataException | SQLException e ) {
      throw new ReportDataFactoryException( "Query " + name + " failed: " + e.getMessage(), e );
    }
  }

  public void close() {
    // nothing is held open between queries
  }

  /** The rows of a result set, read whole. */
  private static class ResultTable extends AbstractTableModel {
    private final String[] names;
    private final Class<?>[] types;
    private final List<Object[]> rows = new ArrayList<Object[]>();

    ResultTable( final String[] names, final ResultSet result ) throws SQLException {
      this.names = names;
      final ResultSetMetaData meta = result.getMetaData();
      types = new Class<?>[names.length];
      for ( int i = 0; i < names.length; i++ ) {
        try {
          types[i] = Class.forName( meta.getColumnClassName( i + 1 ) );
        } catch ( ClassNotFoundException e ) {
          types[i] = Object.class;
        }
      }
      while ( result.next() ) {
        final Object[] row = new Object[names.length];
        for ( int i = 0; i < row.length; i++ ) {
          row[i] = result.getObject( i + 1 );
        }
        rows.add( row );
      }
    }

    public String getColumnName( final int column ) {
      return names[column];
    }

    public Class<?> getColumnClass( final int column ) {
      return types[column];
    }

    public int getColumnCount() {
      return names.length;
    }

    public int getRowCount() {
      return rows.size();
    }

    public Object getValueAt( final int row, final int column ) {
      return rows.get( row )[column];
    }
  }
}
