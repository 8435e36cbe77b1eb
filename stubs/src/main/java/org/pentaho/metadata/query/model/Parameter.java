// Stand-in for the query model's parameter: a name, a type and a default value (one value or an Object[]).
package org.pentaho.metadata.query.model;

import java.io.Serializable;

import org.pentaho.metadata.model.concept.types.DataType;

public class Parameter implements Serializable {
  private final String name;
  private final DataType type;
  private final Object defaultValue;

  public Parameter( final String name, final DataType type, final Object defaultValue ) {
    this.name = name;
    this.type = type;
    this.defaultValue = defaultValue;
  }

  public String getName() {
    return name;
  }

  public DataType getType() {
    return type;
  }

  public Object getDefaultValue() {
    return defaultValue;
  }
}
