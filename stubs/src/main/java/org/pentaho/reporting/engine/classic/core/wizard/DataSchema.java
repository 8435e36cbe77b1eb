// Stand-in for the reporting engine's data schema: the attributes of each column of a query result (its value type).
package org.pentaho.reporting.engine.classic.core.wizard;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

public class DataSchema {
  public static final String META_NAMESPACE = "http://reporting.pentaho.org/namespaces/engine/meta-attributes/core";

  private final Map<String, DataAttributes> attributes = new HashMap<String, DataAttributes>();

  /** A schema of the table's columns; a null table gives an empty schema. */
  public DataSchema( final TableModel table ) {
    if ( table == null ) {
      return;
    }
    for ( int i = 0; i < table.getColumnCount(); i++ ) {
      final DataAttributes column = new DataAttributes();
      column.setMetaAttribute( META_NAMESPACE, "value-type", table.getColumnClass( i ) );
      attributes.put( table.getColumnName( i ), column );
    }
  }

  /** The field's attributes, or null when the field is not in the schema. */
  public DataAttributes getAttributes( final String field ) {
    return attributes.get( field );
  }
}
