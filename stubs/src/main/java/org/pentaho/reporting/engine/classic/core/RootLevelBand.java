// Stand-in for the reporting engine's root-level bands (report/page/details headers and footers, item band).
package org.pentaho.reporting.engine.classic.core;

public class RootLevelBand extends Band {
  private static final long serialVersionUID = 1L;

  private boolean repeat;

  public boolean isRepeat() {
    return repeat;
  }

  public void setRepeat( final boolean repeat ) {
    this.repeat = repeat;
  }
}
