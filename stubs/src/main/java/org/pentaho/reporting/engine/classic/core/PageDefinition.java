// Stand-in for the reporting engine's page definition.
package org.pentaho.reporting.engine.classic.core;

import java.awt.print.PageFormat;
import java.io.Serializable;

public interface PageDefinition extends Serializable {
  PageFormat getPageFormat( int page );

  /** The printable width in points. */
  float getWidth();
}
