// Stand-in for the reporting engine's page format factory: the usual paper sizes in points.
package org.pentaho.reporting.engine.classic.core.util;

import java.awt.Insets;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PageFormatFactory {
  private static final PageFormatFactory INSTANCE = new PageFormatFactory();

  private final Map<String, int[]> papers = new LinkedHashMap<String, int[]>();

  private PageFormatFactory() {
    papers.put( "LETTER", new int[] { 612, 792 } );
    papers.put( "LEGAL", new int[] { 612, 1008 } );
    papers.put( "EXECUTIVE", new int[] { 522, 756 } );
    papers.put( "TABLOID", new int[] { 792, 1224 } );
    papers.put( "A3", new int[] { 842, 1191 } );
    papers.put( "A4", new int[] { 595, 842 } );
    papers.put( "A5", new int[] { 420, 595 } );
    papers.put( "A6", new int[] { 298, 420 } );
    papers.put( "B4", new int[] { 709, 1001 } );
    papers.put( "B5", new int[] { 499, 709 } );
    papers.put( "POSTCARD", new int[] { 284, 419 } );
  }

  public static PageFormatFactory getInstance() {
    return INSTANCE;
  }

  /**
   * Only the eleven sizes put in the constructor are listed, in that order; the engine's factory
   * knows many more paper names.
   */
  public String[] getPageFormats() {
    return papers.keySet().toArray( new String[ papers.size() ] );
  }

  /**
   * The named paper with one-inch margins, or null for an unknown name.
   */
  public Paper createPaper( final String name ) {
    final int[] size = papers.get( name );
    if ( size == null ) {
      return null;
    }
    final Paper paper = new Paper();
    paper.setSize( size[ 0 ], size[ 1 ] );
    paper.setImageableArea( 72, 72, size[ 0 ] - 144, size[ 1 ] - 144 );
    return paper;
  }

  public String getPageFormatName( final double width, final double height ) {
    for ( final Map.Entry<String, int[]> entry : papers.entrySet() ) {
      if ( Math.round( width ) == entry.getValue()[ 0 ] && Math.round( height ) == entry.getValue()[ 1 ] ) {
        return entry.getKey();
      }
    }
    return null;
  }

  public PageFormat createPageFormat( final Paper paper, final int orientation ) {
    final PageFormat format = new PageFormat();
    format.setPaper( paper );
    format.setOrientation( orientation );
    return format;
  }

  /**
   * Sets the margins on the paper itself, in the paper's own (portrait) coordinates.
   */
  public void setPageMargins( final PageFormat format, final Insets margins ) {
    final Paper paper = format.getPaper();
    paper.setImageableArea( margins.left, margins.top, paper.getWidth() - margins.left - margins.right,
      paper.getHeight() - margins.top - margins.bottom );
    format.setPaper( paper );
  }

  /**
   * The margins as seen on the page, that is after the orientation is applied.
   */
  public Insets getPageMargins( final PageFormat format ) {
    final int left = (int) Math.round( format.getImageableX() );
    final int top = (int) Math.round( format.getImageableY() );
    final int right = (int) Math.round( format.getWidth() - format.getImageableX() - format.getImageableWidth() );
    final int bottom = (int) Math.round( format.getHeight() - format.getImageableY() - format.getImageableHeight() );
    return new Insets( top, left, bottom, right );
  }
}
