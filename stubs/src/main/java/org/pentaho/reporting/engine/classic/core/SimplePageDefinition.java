// Stand-in for the reporting engine's single-format page definition (the page format is kept as paper, orientation and margins).
package org.pentaho.reporting.engine.classic.core;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

public class SimplePageDefinition implements PageDefinition {
  private static final long serialVersionUID = 1L;

  private final double[] paper;
  private final int orientation;

  public SimplePageDefinition( final PageFormat format ) {
    final Paper p = format.getPaper();
    this.paper = new double[] { p.getWidth(), p.getHeight(), p.getImageableX(), p.getImageableY(),
      p.getImageableWidth(), p.getImageableHeight() };
    this.orientation = format.getOrientation();
  }

  public PageFormat getPageFormat() {
    final Paper p = new Paper();
    p.setSize( paper[ 0 ], paper[ 1 ] );
    p.setImageableArea( paper[ 2 ], paper[ 3 ], paper[ 4 ], paper[ 5 ] );
    final PageFormat format = new PageFormat();
    format.setPaper( p );
    format.setOrientation( orientation );
    return format;
  }

  public PageFormat getPageFormat( final int page ) {
    return getPageFormat();
  }

  public float getWidth() {
    return (float) getPageFormat().getImageableWidth();
  }
}
