// Stand-in for the reporting engine's band element type: a container, shows no value of its own.
package org.pentaho.reporting.engine.classic.core.filter.types;

public class BandType extends AbstractElementType {
  private static final long serialVersionUID = 1L;

  public BandType() {
    super( "band" );
  }
}
