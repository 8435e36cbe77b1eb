// Stand-in for the reporting engine's group: a section with a header and a footer band.
package org.pentaho.reporting.engine.classic.core;

public abstract class Group extends Section {
  private static final long serialVersionUID = 1L;

  private final GroupHeader header = new GroupHeader();
  private final GroupFooter footer = new GroupFooter();

  protected Group() {
    registerAsChild( header );
    registerAsChild( footer );
  }

  public GroupHeader getHeader() {
    return header;
  }

  public GroupFooter getFooter() {
    return footer;
  }

  public int getElementCount() {
    return 2;
  }

  public Element getElement( final int index ) {
    return index == 0 ? header : footer;
  }
}
