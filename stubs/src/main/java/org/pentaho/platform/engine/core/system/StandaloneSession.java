// Stand-in for the host's plain session: a user name, a random id and attributes in a map.
package org.pentaho.platform.engine.core.system;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.pentaho.platform.api.engine.IPentahoSession;

public class StandaloneSession implements IPentahoSession {

  private final String id = UUID.randomUUID().toString();
  private final String name;
  private final Map<String, Object> attributes = Collections.synchronizedMap( new HashMap<String, Object>() );

  public StandaloneSession( String name ) {
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public Object getAttribute( String name ) {
    return attributes.get( name );
  }

  public void setAttribute( String name, Object value ) {
    attributes.put( name, value );
  }
}
