// Stand-in for the reporting plug-in's metadata connection provider: opens JDBC connections for a database.
package org.pentaho.reporting.platform.plugin.connection;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.pentaho.di.core.database.DatabaseMeta;

public class PentahoPmdConnectionProvider implements Serializable {

  public Connection createConnection( final DatabaseMeta databaseMeta ) throws SQLException {
    if ( databaseMeta.getDriverClass() != null ) {
      try {
        Class.forName( databaseMeta.getDriverClass() );
      } catch ( ClassNotFoundException e ) {
        throw new SQLException( "JDBC driver not found: " + databaseMeta.getDriverClass(), e );
      }
    }
    return DriverManager.getConnection( databaseMeta.getUrl(), databaseMeta.getUsername(), databaseMeta.getPassword() );
  }
}
