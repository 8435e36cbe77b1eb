// Stand-in for the data-integration layer's database description: a named JDBC connection setting.
package org.pentaho.di.core.database;

import java.io.Serializable;

public class DatabaseMeta implements Serializable {
  private final String name;
  private final String url;
  private final String driverClass;
  private final String username;
  private final String password;

  public DatabaseMeta( final String name, final String url, final String driverClass, final String username,
                       final String password ) {
    this.name = name;
    this.url = url;
    this.driverClass = driverClass;
    this.username = username;
    this.password = password;
  }

  public String getName() {
    return name;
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
