// Stand-in for the reporting engine's base parameter: name, type, default, flags and attributes by namespace.
package org.pentaho.reporting.engine.classic.core.parameters;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractParameter implements ParameterDefinitionEntry {
  private static final long serialVersionUID = 1L;

  private static final String CORE_NAMESPACE = "http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core";

  private final String name;
  private Class<?> valueType;
  private Object defaultValue;
  private boolean mandatory;
  private String role;
  private final Map<String, Map<String, String>> attributes = new LinkedHashMap<String, Map<String, String>>();

  protected AbstractParameter( final String name, final Class<?> valueType ) {
    this.name = name;
    this.valueType = valueType;
  }

  public String getName() {
    return name;
  }

  public Class<?> getValueType() {
    return valueType;
  }

  public void setValueType( final Class<?> valueType ) {
    this.valueType = valueType;
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  public Object getDefaultValue( final ParameterContext context ) {
    return defaultValue;
  }

  public void setDefaultValue( final Object defaultValue ) {
    this.defaultValue = defaultValue;
  }

  public boolean isMandatory() {
    return mandatory;
  }

  public void setMandatory( final boolean mandatory ) {
    this.mandatory = mandatory;
  }

  public String getRole() {
    return role;
  }

  public void setRole( final String role ) {
    this.role = role;
  }

  public boolean isHidden() {
    return "true".equals( getParameterAttribute( CORE_NAMESPACE, "hidden" ) );
  }

  public void setHidden( final boolean hidden ) {
    setParameterAttribute( CORE_NAMESPACE, "hidden", String.valueOf( hidden ) );
  }

  public void setParameterAttribute( final String namespace, final String name, final String value ) {
    Map<String, String> names = attributes.get( namespace );
    if ( names == null ) {
      names = new LinkedHashMap<String, String>();
      attributes.put( namespace, names );
    }
    names.put( name, value );
  }

  public String getParameterAttribute( final String namespace, final String name ) {
    final Map<String, String> names = attributes.get( namespace );
    return names == null ? null : names.get( name );
  }

  public String getParameterAttribute( final String namespace, final String name, final ParameterContext context ) {
    return getParameterAttribute( namespace, name );
  }

  public String[] getParameterAttributeNamespaces() {
    return attributes.keySet().toArray( new String[ attributes.size() ] );
  }

  public String[] getParameterAttributeNames( final String namespace ) {
    final Map<String, String> names = attributes.get( namespace );
    return names == null ? new String[ 0 ] : names.keySet().toArray( new String[ names.size() ] );
  }
}
