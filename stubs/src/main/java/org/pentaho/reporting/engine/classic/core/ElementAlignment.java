// Stand-in for the reporting engine's element alignment values.
package org.pentaho.reporting.engine.classic.core;

public enum ElementAlignment {
  LEFT, CENTER, RIGHT, JUSTIFY, TOP, MIDDLE, BOTTOM
}
