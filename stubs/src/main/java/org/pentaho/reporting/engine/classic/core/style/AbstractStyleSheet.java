// Stand-in for the reporting engine's style sheet base: style properties by key.
package org.pentaho.reporting.engine.classic.core.style;

import java.io.Serializable;

public abstract class AbstractStyleSheet implements Serializable {
  private static final long serialVersionUID = 1L;

  public abstract Object getStyleProperty( StyleKey key, Object defaultValue );

  public Object getStyleProperty( final StyleKey key ) {
    return getStyleProperty( key, key.getDefaultValue() );
  }
}
