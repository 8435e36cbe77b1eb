// Stand-in for the reporting engine's progress event: the page and row a run has reached.
package org.pentaho.reporting.engine.classic.core.event;

import java.util.EventObject;

public class ReportProgressEvent extends EventObject {
  private static final long serialVersionUID = 1L;

  private final int page;
  private final int row;
  private final int maximumRow;

  public ReportProgressEvent( final Object source, final int page, final int row, final int maximumRow ) {
    super( source );
    this.page = page;
    this.row = row;
    this.maximumRow = maximumRow;
  }

  public int getPage() {
    return page;
  }

  public int getRow() {
    return row;
  }

  public int getMaximumRow() {
    return maximumRow;
  }
}
