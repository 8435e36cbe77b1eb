// Stand-in for the reporting engine's configuration: string properties by key.
package org.pentaho.reporting.engine.classic.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ModifiableConfiguration implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Map<String, String> properties = new HashMap<String, String>();

  public String getConfigProperty( final String key ) {
    return properties.get( key );
  }

  public void setConfigProperty( final String key, final String value ) {
    properties.put( key, value );
  }

  public boolean getBoolProperty( final String key ) {
    return "true".equals( properties.get( key ) );
  }
}
