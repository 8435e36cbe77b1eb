// Stand-in for the resource library's key: names a resource source (a File, a byte[] or a name).
package org.pentaho.reporting.libraries.resourceloader;

import java.io.Serializable;

public class ResourceKey implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Object identifier;

  public ResourceKey( final Object identifier ) {
    this.identifier = identifier;
  }

  public Object getIdentifier() {
    return identifier;
  }
}
