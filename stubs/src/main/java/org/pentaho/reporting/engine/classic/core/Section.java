// Stand-in for the reporting engine's section: an element that holds other elements.
package org.pentaho.reporting.engine.classic.core;

public abstract class Section extends Element {
  private static final long serialVersionUID = 1L;

  public abstract int getElementCount();

  public abstract Element getElement( int index );

  protected void registerAsChild( final Element element ) {
    element.setParentSection( this );
  }
}
