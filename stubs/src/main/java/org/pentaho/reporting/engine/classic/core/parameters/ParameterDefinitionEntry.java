// Stand-in for the reporting engine's parameter definition entry: one named, typed report parameter.
package org.pentaho.reporting.engine.classic.core.parameters;

import java.io.Serializable;

public interface ParameterDefinitionEntry extends Serializable {
  String getName();

  Class<?> getValueType();

  boolean isMandatory();

  Object getDefaultValue( ParameterContext context );

  String[] getParameterAttributeNamespaces();

  String[] getParameterAttributeNames( String namespace );

  String getParameterAttribute( String namespace, String name, ParameterContext context );
}
