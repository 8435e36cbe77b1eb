// Stand-in for the reporting engine's crosstab group (only told apart from other sections).
package org.pentaho.reporting.engine.classic.core;

public class CrosstabGroup extends Group {
  private static final long serialVersionUID = 1L;
}
