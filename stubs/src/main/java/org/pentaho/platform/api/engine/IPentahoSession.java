// Stand-in for the host's user session: an id, a user name and named attributes.
package org.pentaho.platform.api.engine;

public interface IPentahoSession {

  String getId();

  String getName();

  Object getAttribute( String name );

  void setAttribute( String name, Object value );
}
