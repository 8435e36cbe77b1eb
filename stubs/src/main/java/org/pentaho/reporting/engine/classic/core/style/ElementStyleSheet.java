// Stand-in for the reporting engine's element style sheet: local style values over a parent sheet.
package org.pentaho.reporting.engine.classic.core.style;

import java.util.HashMap;
import java.util.Map;

public class ElementStyleSheet extends AbstractStyleSheet {
  private static final long serialVersionUID = 1L;

  private final Map<StyleKey, Object> values = new HashMap<StyleKey, Object>();
  private ElementStyleSheet parent;

  public ElementStyleSheet getParent() {
    return parent;
  }

  public void setParent( final ElementStyleSheet parent ) {
    this.parent = parent;
  }

  public Object getStyleProperty( final StyleKey key, final Object defaultValue ) {
    final Object value = values.get( key );
    return value != null ? value : defaultValue;
  }

  public void setStyleProperty( final StyleKey key, final Object value ) {
    if ( value == null ) {
      values.remove( key );
    } else {
      values.put( key, value );
    }
  }

  public void setBooleanStyleProperty( final StyleKey key, final boolean value ) {
    setStyleProperty( key, Boolean.valueOf( value ) );
  }

  public boolean isLocalKey( final StyleKey key ) {
    return values.containsKey( key );
  }

  public Map<StyleKey, Object> getLocalValues() {
    return new HashMap<StyleKey, Object>( values );
  }
}
