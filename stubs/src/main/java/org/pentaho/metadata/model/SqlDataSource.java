// Stand-in for the metadata model's SQL data source: how to reach the database over JDBC.
package org.pentaho.metadata.model;

import java.io.Serializable;

public class SqlDataSource implements Serializable {
  private final String url;
  private final String driverClass;
  private final String username;
  private final String password;

  public SqlDataSource( final String url, final String driverClass, final String username, final String password ) {
    this.url = url;
    this.driverClass = driverClass;
    this.username = username;
    this.password = password;
  }

  public String getUrl() {
    return url;
  }

  public String getDriverClass() {
    return driverClass;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }
}
