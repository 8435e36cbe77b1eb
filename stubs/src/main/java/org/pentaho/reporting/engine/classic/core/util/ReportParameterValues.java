// Stand-in for the reporting engine's parameter values: parameter names to values, in the order put.
package org.pentaho.reporting.engine.classic.core.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportParameterValues implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Map<String, Object> values = new LinkedHashMap<String, Object>();

  public void put( final String name, final Object value ) {
    values.put( name, value );
  }

  public Object get( final String name ) {
    return values.get( name );
  }

  public String[] getColumnNames() {
    return values.keySet().toArray( new String[ values.size() ] );
  }
}
