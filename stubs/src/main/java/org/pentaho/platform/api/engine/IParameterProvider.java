// Stand-in for the host's request parameter source: raw values by name, read as text or number.
package org.pentaho.platform.api.engine;

import java.util.Iterator;

public interface IParameterProvider {

  Object getParameter( String name );

  Iterator<String> getParameterNames();

  /** A String value as it is, the first of a String[], else the value's text; the default when absent. */
  default String getStringParameter( String name, String defaultValue ) {
    Object value = getParameter( name );
    if ( value instanceof String[] ) {
      String[] values = (String[]) value;
      value = values.length > 0 ? values[ 0 ] : null;
    }
    return value == null ? defaultValue : value.toString();
  }

  /** The string value parsed as a long; the default when absent or not a number. */
  default long getLongParameter( String name, long defaultValue ) {
    String value = getStringParameter( name, null );
    try {
      return value == null ? defaultValue : Long.parseLong( value.trim() );
    } catch ( NumberFormatException e ) {
      return defaultValue;
    }
  }
}
