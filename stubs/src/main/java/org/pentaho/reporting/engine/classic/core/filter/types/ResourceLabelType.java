// Stand-in for the reporting engine's resource-label element type: shows its value attribute.
package org.pentaho.reporting.engine.classic.core.filter.types;

public class ResourceLabelType extends AbstractElementType {
  private static final long serialVersionUID = 1L;

  public static final ResourceLabelType INSTANCE = new ResourceLabelType();

  public ResourceLabelType() {
    super( "resource-label" );
  }
}
