// Stand-in for the host's SQL connection wrapper: holds a JDBC connection (none when opening failed).
package org.pentaho.platform.plugin.services.connections.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class SQLConnection {
  private Connection connection;

  public SQLConnection( final Connection connection ) {
    this.connection = connection;
  }

  public boolean initialized() {
    return connection != null;
  }

  public void close() {
    if ( connection != null ) {
      try {
        connection.close();
      } catch ( SQLException e ) {
        // closing is best effort
      }
      connection = null;
    }
  }
}
