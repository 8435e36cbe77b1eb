// Stand-in for the metadata model's logical column: a named, typed view of one physical table column.
package org.pentaho.metadata.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.pentaho.metadata.model.concept.types.DataType;
import org.pentaho.metadata.model.concept.types.FieldType;

public class LogicalColumn implements Serializable {
  private final String id;
  private final String tableName;
  private final String columnName;
  private final DataType dataType;
  private String name;
  private FieldType fieldType = FieldType.OTHER;
  private final Map<String, Object> properties = new HashMap<String, Object>();

  /** A column with the given id and type over tableName.columnName in the database; its name is its id. */
  public LogicalColumn( final String id, final String tableName, final String columnName, final DataType dataType ) {
    this.id = id;
    this.tableName = tableName;
    this.columnName = columnName;
    this.dataType = dataType;
    this.name = id;
  }

  public String getId() {
    return id;
  }

  /** The display name; one name serves every locale. */
  public String getName( final String locale ) {
    return name;
  }

  public void setName( final String name ) {
    this.name = name;
  }

  public String getTableName() {
    return tableName;
  }

  public String getColumnName() {
    return columnName;
  }

  public DataType getDataType() {
    return dataType;
  }

  public FieldType getFieldType() {
    return fieldType;
  }

  public void setFieldType( final FieldType fieldType ) {
    this.fieldType = fieldType;
  }

  public Object getProperty( final String key ) {
    return properties.get( key );
  }

  public void setProperty( final String key, final Object value ) {
    properties.put( key, value );
  }
}
