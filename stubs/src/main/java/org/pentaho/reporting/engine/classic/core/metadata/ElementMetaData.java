// Stand-in for the reporting engine's element type metadata (its name).
package org.pentaho.reporting.engine.classic.core.metadata;

import java.io.Serializable;

public class ElementMetaData implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String name;

  public ElementMetaData( final String name ) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
