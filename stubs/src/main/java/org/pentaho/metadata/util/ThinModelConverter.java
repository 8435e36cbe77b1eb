// Stand-in for the metadata model converter: a physical model's data source as a database description.
package org.pentaho.metadata.util;

import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.metadata.model.SqlDataSource;

public class ThinModelConverter {
  private ThinModelConverter() {
  }

  public static DatabaseMeta convertToLegacy( final String id, final SqlDataSource datasource ) {
    return new DatabaseMeta( id, datasource.getUrl(), datasource.getDriverClass(), datasource.getUsername(),
        datasource.getPassword() );
  }
}
