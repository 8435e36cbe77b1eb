// Stand-in for the reporting engine's data attributes of one field: meta attributes by namespace and name.
package org.pentaho.reporting.engine.classic.core.wizard;

import java.util.HashMap;
import java.util.Map;

public class DataAttributes {
  private final Map<String, Object> metaAttributes = new HashMap<String, Object>();

  void setMetaAttribute( final String namespace, final String name, final Object value ) {
    metaAttributes.put( namespace + '#' + name, value );
  }

  /** The value when it is of the given type, else null. */
  public Object getMetaAttribute( final String namespace, final String name, final Class<?> type,
                                  final DataAttributeContext context ) {
    final Object value = metaAttributes.get( namespace + '#' + name );
    return type.isInstance( value ) ? value : null;
  }

  public Object getMetaAttribute( final String namespace, final String name, final Class<?> type,
                                  final DataAttributeContext context, final Object defaultValue ) {
    final Object value = getMetaAttribute( namespace, name, type, context );
    return value == null ? defaultValue : value;
  }
}
