// Stand-in for the metadata model's domain: an id and its logical models.
package org.pentaho.metadata.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Domain implements Serializable {
  private final String id;
  private final List<LogicalModel> logicalModels = new ArrayList<LogicalModel>();

  public Domain( final String id ) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void addLogicalModel( final LogicalModel model ) {
    logicalModels.add( model );
  }

  public LogicalModel findLogicalModel( final String modelId ) {
    for ( final LogicalModel model : logicalModels ) {
      if ( model.getId().equals( modelId ) ) {
        return model;
      }
    }
    return null;
  }
}
