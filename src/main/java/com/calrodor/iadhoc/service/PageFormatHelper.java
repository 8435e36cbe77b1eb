/*
 * Picks which paper formats the page setup may offer and rescales a report's element layout when
 * the page width changes. The allowed formats come from the plugin settings file: an optional
 * comma list of names plus a minimum dimension. Those are filtered against the reporting engine's
 * PageFormatFactory catalogue. Scaling walks the report's sections to collect elements and
 * rewrites their min-width and x position relative to the new width.
 */
package com.calrodor.iadhoc.service;

import com.calrodor.iadhoc.localization.LocalizedMessages;

import java.awt.print.Paper;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.util.logging.Logger;
import org.pentaho.reporting.engine.classic.core.Band;
import org.pentaho.reporting.engine.classic.core.CrosstabGroup;
import org.pentaho.reporting.engine.classic.core.Element;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.PageDefinition;
import org.pentaho.reporting.engine.classic.core.RootLevelBand;
import org.pentaho.reporting.engine.classic.core.Section;
import org.pentaho.reporting.engine.classic.core.style.ElementStyleKeys;
import org.pentaho.reporting.engine.classic.core.util.PageFormatFactory;

public class PageFormatHelper implements Serializable {

  private static final long serialVersionUID = 8267965823967861030L;

  /**
   * Settings are read from settings.xml under the plugin's name, e.g.
   * "pentaho-interactive-reporting/settings.xml".
   */
  public static final String SETTINGS_PATH = InteractiveReportingConstants.PLUGIN_NAME + "/settings.xml";
  private static final String ALLOWED_FORMATS_KEY = "allowed-page-formats";
  private static final String MIN_DIMENSION_KEY = "minimum-page-dimension";
  /**
   * 216 points is 3 inches; formats must exceed it in both width and height.
   */
  private static final int DEFAULT_MIN_DIMENSION = 216; // in 1/72 inch

  public static String[] getConfiguredPageFormats() {
    String configuredMinDim =
        PentahoSystem.getSystemSetting( SETTINGS_PATH, MIN_DIMENSION_KEY, Integer
            .toString( PageFormatHelper.DEFAULT_MIN_DIMENSION ) );
    int minDim = DEFAULT_MIN_DIMENSION;
    try {
      // A non-numeric setting is logged as a warning and the 216 default is kept.
      minDim = Integer.valueOf( configuredMinDim );
    } catch ( NumberFormatException nfe ) {
      Logger.warn( PageFormatHelper.class.getName(), LocalizedMessages.getErrorMessageWith1Arg( "ERROR_0001_NOT_A_NUMBER", configuredMinDim ) );
    }
    return getPageFormatsAtLeast( minDim );
  }

  /**
   * An absent or empty allowed-formats list allows every factory format. Names are trimmed, so
   * "A4, LETTER" yields "A4" and "LETTER". The result keeps the factory's order, not the
   * configured order.
   */
  public static String[] getPageFormatsAtLeast( int minDim ) {
    List<String> configuredPageFormats = new ArrayList<String>();
    String configured = PentahoSystem.getSystemSetting( SETTINGS_PATH, ALLOWED_FORMATS_KEY, null );
    if ( configured != null ) {
      StringTokenizer tokens = new StringTokenizer( configured, "," );
      while ( tokens.hasMoreTokens() ) {
        configuredPageFormats.add( tokens.nextToken().trim() );
      }
    }
    PageFormatFactory pageFormatFactory = PageFormatFactory.getInstance();
    String[] pageFormats = pageFormatFactory.getPageFormats();
    List<String> result = new ArrayList<String>();
    for ( String f : pageFormats ) {
      Paper paper = pageFormatFactory.createPaper( f );
      // A format named in the list but unknown to the factory is never returned, since only
      // factory formats are iterated.
      boolean declared = configuredPageFormats.isEmpty() || configuredPageFormats.contains( f );
      // Strictly greater, so with minDim 216 a paper exactly 216 points on a side is excluded.
      if ( declared && paper.getHeight() > minDim && paper.getWidth() > minDim ) {
        result.add( f );
      }
    }
    return result.toArray( new String[] {} );
  }


  /**
   * Positions scale by the ratio of widths: POS_X 50 on a 500-wide page moved to an 800-wide page
   * becomes 50/500*800 = 80. Widths are taken from the report's current page definition, which
   * this method does not replace.
   */
  public static void scaleToPageWidth( MasterReport report, PageDefinition toWidth ) {
    float fromWidth = report.getPageDefinition().getWidth(); // fromPage
    float pageWidth = toWidth.getWidth();
    List<Element> collected = new ArrayList<Element>();
    collectElements( report, collected );
    Element[] elements = collected.toArray( new Element[collected.size()] );
    for ( int i = 0; i < elements.length; i++ ) {
      // scale min-width
      Float minWidth = (Float) elements[i].getStyle().getStyleProperty( ElementStyleKeys.MIN_WIDTH );
      // Only positive widths are rewritten; values already zero or negative (percentages) are left
      // alone.
      if ( minWidth > 0.0f ) {
        // Negative values mean a percentage of the page: a min-width of 100 on a 500-wide page
        // becomes -20, so it no longer depends on the old width.
        minWidth = -( minWidth / fromWidth * 100 ); // convert to percentage
        elements[i].getStyle().setStyleProperty( ElementStyleKeys.MIN_WIDTH, minWidth );
      }
      // scale positions
      if ( elements[i].getStyle().getStyleProperty( ElementStyleKeys.POS_X ) != null ) {
        Float xPercent = (Float) elements[i].getStyle().getStyleProperty( ElementStyleKeys.POS_X ) / fromWidth;
        Float toPageWidth = pageWidth * xPercent;
        elements[i].getStyle().setStyleProperty( ElementStyleKeys.POS_X, toPageWidth );
      }
    }
  }

  /**
   * Collects elements depth-first; a nested section's children are added before the section
   * itself. Crosstab groups and everything under them are skipped.
   */
  private static void collectElements( Section section, List<Element> elements ) {
    if ( section instanceof CrosstabGroup ) {
      // crosstab elements are not collected
      return;
    }
    int elementCount = section.getElementCount();
    // iterate all elements in section
    for ( int i = 0; i < elementCount; i++ ) {
      Element element = section.getElement( i );
      // recurse sub-sections
      if ( element instanceof Section ) {
        collectElements( (Section) element, elements );
      }
      // Root-level bands are recursed into but never collected themselves.
      if ( element instanceof RootLevelBand ) {
        // RootLevelBand is a section
        continue;
      }
      // If it is a section AND NOT a Band, then we have already iterated it
      // for child elements
      if ( element instanceof Band || ( element instanceof Section == false ) ) {
        elements.add( element );
      }
    }
  }


}
