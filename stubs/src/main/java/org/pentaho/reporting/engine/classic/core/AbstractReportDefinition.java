// Stand-in for the reporting engine's report definition: bands, groups, query settings, data factory and pre-processors.
package org.pentaho.reporting.engine.classic.core;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pentaho.reporting.engine.classic.core.wizard.DataSchemaDefinition;

public abstract class AbstractReportDefinition extends Section {
  private static final long serialVersionUID = 1L;

  private static final String INTERNAL_NAMESPACE = "http://reporting.pentaho.org/namespaces/engine/attributes/internal";

  private final RootLevelBand pageHeader = new RootLevelBand();
  private final RootLevelBand reportHeader = new RootLevelBand();
  private final RootLevelBand detailsHeader = new RootLevelBand();
  private final RootLevelBand itemBand = new RootLevelBand();
  private final RootLevelBand detailsFooter = new RootLevelBand();
  private final RootLevelBand reportFooter = new RootLevelBand();
  private final RootLevelBand pageFooter = new RootLevelBand();
  private final List<RelationalGroup> groups = new ArrayList<RelationalGroup>();

  private String query;
  private int queryLimit;
  private int queryTimeout;
  private DataFactory dataFactory = new CompoundDataFactory();
  private PageDefinition pageDefinition;
  private final ModifiableConfiguration reportConfiguration = new ModifiableConfiguration();

  protected AbstractReportDefinition() {
    for ( final Element band : getBands() ) {
      registerAsChild( band );
    }
    final PageFormat letter = new PageFormat();
    letter.setPaper( new Paper() );
    pageDefinition = new SimplePageDefinition( letter );
  }

  private List<Element> getBands() {
    final List<Element> bands = new ArrayList<Element>( Arrays.<Element>asList( pageHeader, reportHeader ) );
    bands.addAll( groups );
    bands.addAll( Arrays.<Element>asList( detailsHeader, itemBand, detailsFooter, reportFooter, pageFooter ) );
    return bands;
  }

  public int getElementCount() {
    return getBands().size();
  }

  public Element getElement( final int index ) {
    return getBands().get( index );
  }

  public RootLevelBand getPageHeader() {
    return pageHeader;
  }

  public RootLevelBand getReportHeader() {
    return reportHeader;
  }

  public RootLevelBand getDetailsHeader() {
    return detailsHeader;
  }

  public RootLevelBand getItemBand() {
    return itemBand;
  }

  public RootLevelBand getDetailsFooter() {
    return detailsFooter;
  }

  public RootLevelBand getReportFooter() {
    return reportFooter;
  }

  public RootLevelBand getPageFooter() {
    return pageFooter;
  }

  public int getGroupCount() {
    return groups.size();
  }

  /** Groups nest in the order they are added: index 0 is the outermost. */
  public RelationalGroup getRelationalGroup( final int index ) {
    return groups.get( index );
  }

  public void addGroup( final RelationalGroup group ) {
    registerAsChild( group );
    groups.add( group );
  }

  public void clearGroups() {
    groups.clear();
  }

  public String getQuery() {
    return query;
  }

  public void setQuery( final String query ) {
    this.query = query;
  }

  public int getQueryLimit() {
    return queryLimit;
  }

  public void setQueryLimit( final int queryLimit ) {
    this.queryLimit = queryLimit;
  }

  public int getQueryTimeout() {
    return queryTimeout;
  }

  public void setQueryTimeout( final int queryTimeout ) {
    this.queryTimeout = queryTimeout;
  }

  public DataFactory getDataFactory() {
    return dataFactory;
  }

  public void setDataFactory( final DataFactory dataFactory ) {
    this.dataFactory = dataFactory;
  }

  public PageDefinition getPageDefinition() {
    return pageDefinition;
  }

  public void setPageDefinition( final PageDefinition pageDefinition ) {
    this.pageDefinition = pageDefinition;
  }

  public ModifiableConfiguration getReportConfiguration() {
    return reportConfiguration;
  }

  /**
   * This stub returns a fresh empty definition on every call, so nothing set on it is kept; the
   * engine returns the definition stored on the report.
   */
  public DataSchemaDefinition getDataSchemaDefinition() {
    return new DataSchemaDefinition();
  }

  /**
   * Pre-processors live in the internal "pre-processors" attribute, as a typed array.
   */
  public ReportPreProcessor[] getPreProcessors() {
    final ReportPreProcessor[] stored = (ReportPreProcessor[]) getAttribute( INTERNAL_NAMESPACE, "pre-processors" );
    if ( stored == null ) {
      return new ReportPreProcessor[ 0 ];
    }
    return stored.clone();
  }

  public void addPreProcessor( final ReportPreProcessor preProcessor ) {
    final List<ReportPreProcessor> list = new ArrayList<ReportPreProcessor>( Arrays.asList( getPreProcessors() ) );
    list.add( preProcessor );
    setAttribute( INTERNAL_NAMESPACE, "pre-processors", list.toArray( new ReportPreProcessor[ list.size() ] ) );
  }
}
