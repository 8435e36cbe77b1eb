// Stand-in for the reporting engine's group header band.
package org.pentaho.reporting.engine.classic.core;

public class GroupHeader extends RootLevelBand {
  private static final long serialVersionUID = 1L;
}
