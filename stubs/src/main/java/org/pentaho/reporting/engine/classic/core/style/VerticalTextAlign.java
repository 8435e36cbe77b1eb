// Stand-in for the reporting engine's vertical text alignment values.
package org.pentaho.reporting.engine.classic.core.style;

public enum VerticalTextAlign {
  TOP, MIDDLE, BOTTOM
}
