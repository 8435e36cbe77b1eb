// Stand-in for the reporting engine's band: an ordered list of child elements.
package org.pentaho.reporting.engine.classic.core;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.reporting.engine.classic.core.filter.types.BandType;

public class Band extends Section {
  private static final long serialVersionUID = 1L;

  private final List<Element> elements = new ArrayList<Element>();

  public Band() {
    setElementType( new BandType() );
  }

  public void addElement( final Element element ) {
    registerAsChild( element );
    elements.add( element );
  }

  public void clear() {
    elements.clear();
  }

  public Element[] getElementArray() {
    return elements.toArray( new Element[ elements.size() ] );
  }

  public int getElementCount() {
    return elements.size();
  }

  public Element getElement( final int index ) {
    return elements.get( index );
  }
}
