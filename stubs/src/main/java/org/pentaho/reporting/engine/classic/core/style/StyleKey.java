// Stand-in for the reporting engine's style key: a named style property with its default, inherited from the parent band or not.
package org.pentaho.reporting.engine.classic.core.style;

import java.io.Serializable;

public final class StyleKey implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String name;
  private final boolean inherited;
  private final Object defaultValue;

  public StyleKey( final String name, final boolean inherited ) {
    this( name, inherited, null );
  }

  public StyleKey( final String name, final boolean inherited, final Object defaultValue ) {
    this.name = name;
    this.inherited = inherited;
    this.defaultValue = defaultValue;
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  public String getName() {
    return name;
  }

  public boolean isInheritable() {
    return inherited;
  }

  public boolean equals( final Object o ) {
    return o instanceof StyleKey && ( (StyleKey) o ).name.equals( name );
  }

  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
    return name;
  }
}
