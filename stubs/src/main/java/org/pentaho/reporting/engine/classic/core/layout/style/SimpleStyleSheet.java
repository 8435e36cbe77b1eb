// Stand-in for the reporting engine's resolved, read-only style sheet.
package org.pentaho.reporting.engine.classic.core.layout.style;

import java.util.HashMap;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.style.AbstractStyleSheet;
import org.pentaho.reporting.engine.classic.core.style.StyleKey;

public class SimpleStyleSheet extends AbstractStyleSheet {
  private static final long serialVersionUID = 1L;

  private final Map<StyleKey, Object> values;

  public SimpleStyleSheet( final Map<StyleKey, Object> values ) {
    this.values = new HashMap<StyleKey, Object>( values );
  }

  public Object getStyleProperty( final StyleKey key, final Object defaultValue ) {
    final Object value = values.get( key );
    return value != null ? value : defaultValue;
  }
}
