// Stand-in for the metadata model's physical model: the database a logical model reads from.
package org.pentaho.metadata.model;

import java.io.Serializable;

public class SqlPhysicalModel implements Serializable {
  private final String id;
  private final SqlDataSource datasource;

  public SqlPhysicalModel( final String id, final SqlDataSource datasource ) {
    this.id = id;
    this.datasource = datasource;
  }

  public String getId() {
    return id;
  }

  public SqlDataSource getDatasource() {
    return datasource;
  }
}
