// Stand-in for the reporting engine's group footer band.
package org.pentaho.reporting.engine.classic.core;

public class GroupFooter extends RootLevelBand {
  private static final long serialVersionUID = 1L;
}
