// Stand-in for the reporting engine's element type: names the type and computes an element's shown value from a data row.
package org.pentaho.reporting.engine.classic.core.metadata;

import java.io.Serializable;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.Element;

public interface ElementType extends Serializable {
  ElementMetaData getMetaData();

  Object getValue( Map<String, Object> row, Element element );
}
