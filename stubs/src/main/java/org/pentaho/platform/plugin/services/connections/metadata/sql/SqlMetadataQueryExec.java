// Stand-in for the host's metadata query executor: the database and connection a metadata query runs on.
package org.pentaho.platform.plugin.services.connections.metadata.sql;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.metadata.repository.IMetadataDomainRepository;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.plugin.services.connections.sql.SQLConnection;
import org.pentaho.reporting.platform.plugin.connection.PentahoPmdConnectionProvider;

public class SqlMetadataQueryExec {
  /** Values for the query's parameters by name; none are set here. */
  protected Map<String, Object> parameters = new HashMap<String, Object>();

  public SqlMetadataQueryExec() {
  }

  protected DatabaseMeta getActiveDatabaseMeta( final DatabaseMeta databaseMeta ) {
    return databaseMeta;
  }

  /** A connection to the database; one that is not initialized when it cannot be opened. */
  protected SQLConnection getConnection( final DatabaseMeta databaseMeta ) {
    try {
      return new SQLConnection( new PentahoPmdConnectionProvider().createConnection( databaseMeta ) );
    } catch ( SQLException e ) {
      return new SQLConnection( null );
    }
  }

  public IMetadataDomainRepository getMetadataDomainRepository() {
    return PentahoSystem.get( IMetadataDomainRepository.class, PentahoSessionHolder.getSession() );
  }
}
