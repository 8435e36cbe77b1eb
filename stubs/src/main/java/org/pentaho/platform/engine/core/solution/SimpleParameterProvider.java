// Stand-in for the host's map-backed parameter provider: values set by name, read back as they are.
package org.pentaho.platform.engine.core.solution;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.pentaho.platform.api.engine.IParameterProvider;

public class SimpleParameterProvider implements IParameterProvider {

  private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

  public SimpleParameterProvider() {
  }

  public SimpleParameterProvider( Map<String, ?> parameters ) {
    this.parameters.putAll( parameters );
  }

  public void setParameter( String name, Object value ) {
    parameters.put( name, value );
  }

  public Object getParameter( String name ) {
    return parameters.get( name );
  }

  public Iterator<String> getParameterNames() {
    return parameters.keySet().iterator();
  }
}
