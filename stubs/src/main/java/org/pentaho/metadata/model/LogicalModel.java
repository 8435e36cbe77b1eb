// Stand-in for the metadata model's logical model: columns and categories over one physical model.
package org.pentaho.metadata.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogicalModel implements Serializable {
  private final String id;
  private final SqlPhysicalModel physicalModel;
  private final List<Category> categories = new ArrayList<Category>();
  private final List<LogicalColumn> logicalColumns = new ArrayList<LogicalColumn>();
  private final Map<String, Object> properties = new HashMap<String, Object>();

  public LogicalModel( final String id, final SqlPhysicalModel physicalModel ) {
    this.id = id;
    this.physicalModel = physicalModel;
  }

  public String getId() {
    return id;
  }

  public SqlPhysicalModel getPhysicalModel() {
    return physicalModel;
  }

  /** Adds the column to the model and to the category, adding the category if it is new. */
  public void addLogicalColumn( final Category category, final LogicalColumn column ) {
    if ( !categories.contains( category ) ) {
      categories.add( category );
    }
    category.getLogicalColumns().add( column );
    logicalColumns.add( column );
  }

  public LogicalColumn findLogicalColumn( final String columnId ) {
    for ( final LogicalColumn column : logicalColumns ) {
      if ( column.getId().equals( columnId ) ) {
        return column;
      }
    }
    return null;
  }

  public LogicalColumn findLogicalColumnInCategories( final String columnId ) {
    for ( final Category category : categories ) {
      final LogicalColumn column = category.findLogicalColumn( columnId );
      if ( column != null ) {
        return column;
      }
    }
    return null;
  }

  public Category findCategory( final String categoryId ) {
    for ( final Category category : categories ) {
      if ( category.getId().equals( categoryId ) ) {
        return category;
      }
    }
    return null;
  }

  public Object getProperty( final String key ) {
    return properties.get( key );
  }

  public void setProperty( final String key, final Object value ) {
    properties.put( key, value );
  }
}
