// Stand-in for the reporting engine's plain parameter: a value typed in, with no list of choices.
package org.pentaho.reporting.engine.classic.core.parameters;

public class PlainParameter extends AbstractParameter {
  private static final long serialVersionUID = 1L;

  public PlainParameter( final String name ) {
    this( name, String.class );
  }

  public PlainParameter( final String name, final Class<?> valueType ) {
    super( name, valueType );
  }
}
