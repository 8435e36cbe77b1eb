// Stand-in for the reporting engine's relational group: a group over a list of fields.
package org.pentaho.reporting.engine.classic.core;

import java.util.ArrayList;
import java.util.List;

public class RelationalGroup extends Group {
  private static final long serialVersionUID = 1L;

  private final List<String> fields = new ArrayList<String>();

  public List<String> getFields() {
    return new ArrayList<String>( fields );
  }

  public String[] getFieldsArray() {
    return fields.toArray( new String[ fields.size() ] );
  }

  public void addField( final String field ) {
    fields.add( field );
  }

  public String getGeneratedName() {
    return getName() != null ? getName() : "::group-" + fields;
  }
}
