// Stand-in for the reporting engine's label element type: shows its value attribute.
package org.pentaho.reporting.engine.classic.core.filter.types;

public class LabelType extends AbstractElementType {
  private static final long serialVersionUID = 1L;

  public static final LabelType INSTANCE = new LabelType();

  public LabelType() {
    super( "label" );
  }
}
