// Stand-in for the reporting engine's report element contract: something with attributes and a style.
package org.pentaho.reporting.engine.classic.core;

import org.pentaho.reporting.engine.classic.core.style.ElementStyleSheet;

public interface ReportElement {
  Object getAttribute( String namespace, String name );

  void setAttribute( String namespace, String name, Object value );

  ElementStyleSheet getStyle();

  Section getParentSection();
}
