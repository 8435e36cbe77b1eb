// Stand-in for the reporting plug-in's report runner: renders a report's query result as a plain HTML table.
package org.pentaho.reporting.platform.plugin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.owasp.encoder.Encode;
import org.pentaho.reporting.engine.classic.core.Band;
import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.Element;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressEvent;
import org.pentaho.reporting.engine.classic.core.function.ProcessingDataFactoryContext;
import org.pentaho.reporting.engine.classic.core.layout.output.DefaultProcessingContext;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ValidationResult;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;
import org.pentaho.reporting.libraries.docbundle.DocumentBundle;
import org.pentaho.reporting.libraries.resourceloader.ResourceException;
import org.pentaho.reporting.platform.plugin.async.IAsyncReportListener;
import org.pentaho.reporting.platform.plugin.async.ReportListenerThreadHolder;

/**
 * Unlike the plug-in's component, which runs the full reporting engine and can export PDF,
 * spreadsheet, CSV, RTF, text and paged HTML, this stub renders only HTML targets, as one table
 * built from the details header and item band.
 */
public class SimpleReportingComponent {
  private static final Log LOG = LogFactory.getLog( SimpleReportingComponent.class );
  private static final String HTML_PREFIX = "org.pentaho.reporting.engine.classic.core.modules.output.table.html.";

  private String reportFileId;
  private MasterReport report;
  private Map<String, Object> inputs = new HashMap<String, Object>();
  private OutputStream outputStream;
  private boolean paginateOutput;
  private String defaultOutputTarget = "table/html;page-mode=page";
  private boolean forceDefaultOutputTarget;
  private boolean forceUnlockPreferredOutput;
  private int acceptedPage = -1;
  private int pageCount;

  public void setReportFileId( final String reportFileId ) {
    this.reportFileId = reportFileId;
  }

  public void setReport( final MasterReport report ) {
    this.report = report;
  }

  /** Loads the report from its file id when only that was given. */
  public MasterReport getReport() throws ResourceException, IOException {
    if ( report == null && reportFileId != null ) {
      report = ReportCreator.createReport( reportFileId );
    }
    return report;
  }

  public void setInputs( final Map<String, Object> inputs ) {
    this.inputs = inputs == null ? new HashMap<String, Object>() : inputs;
  }

  public Map<String, Object> getInputs() {
    return inputs;
  }

  public void setOutputStream( final OutputStream outputStream ) {
    this.outputStream = outputStream;
  }

  public void setPaginateOutput( final boolean paginateOutput ) {
    this.paginateOutput = paginateOutput;
  }

  public void setDefaultOutputTarget( final String defaultOutputTarget ) {
    this.defaultOutputTarget = defaultOutputTarget;
  }

  public void setForceDefaultOutputTarget( final boolean forceDefaultOutputTarget ) {
    this.forceDefaultOutputTarget = forceDefaultOutputTarget;
  }

  public void setForceUnlockPreferredOutput( final boolean forceUnlockPreferredOutput ) {
    this.forceUnlockPreferredOutput = forceUnlockPreferredOutput;
  }

  /** The default target, unless the inputs name an "output-target" and the default is not forced. */
  public String getComputedOutputTarget() {
    // The report's own preferred output type is never consulted here, unlike in the plug-in, so
    // forceUnlockPreferredOutput has no effect in this stub.
    final Object target = inputs.get( "output-target" );
    if ( forceDefaultOutputTarget || !( target instanceof String ) || ( (String) target ).length() == 0 ) {
      return defaultOutputTarget;
    }
    return (String) target;
  }

  public int getAcceptedPage() {
    return acceptedPage;
  }

  public void setAcceptedPage( final int acceptedPage ) {
    this.acceptedPage = acceptedPage;
  }

  /** Only HTML is rendered; other targets have no renderer here. */
  public String getMimeType() {
    return isHtml() ? "text/html" : "application/octet-stream";
  }

  private boolean isHtml() {
    return getComputedOutputTarget().startsWith( "table/html" );
  }

  public int getPageCount() {
    return pageCount;
  }

  /** A report (or a file id to load it from) and an output stream are there. */
  public boolean validate() {
    try {
      return getReport() != null && outputStream != null;
    } catch ( Exception e ) {
      LOG.error( "Cannot load report " + reportFileId, e );
      return false;
    }
  }

  /** A positive user limit lower than the report's (or when the report has none) wins. */
  protected int checkAndGetUserInputQueryLimit( final Object reportLimitOnInput, final int reportQueryLimit ) {
    int userLimit = 0;
    if ( reportLimitOnInput != null ) {
      try {
        userLimit = Integer.parseInt( String.valueOf( reportLimitOnInput ).trim() );
      } catch ( NumberFormatException e ) {
        LOG.warn( "Ignoring query-limit input: " + reportLimitOnInput );
      }
    }
    if ( userLimit > 0 && ( reportQueryLimit <= 0 || userLimit < reportQueryLimit ) ) {
      return userLimit;
    }
    return reportQueryLimit;
  }

  /** Renders the report into the output stream as one HTML page; false on failure. */
  public boolean execute() {
    try {
      final MasterReport report = getReport();
      if ( report == null || outputStream == null || !isHtml() ) {
        LOG.error( "Cannot run: no report, no output stream or not an HTML target (" + getComputedOutputTarget() + ")" );
        return false;
      }
      final int limit = checkAndGetUserInputQueryLimit( inputs.get( "query-limit" ), report.getQueryLimit() );
      final TableModel data = query( report, limit );
      int rows = data.getRowCount();
      final boolean limitReached = limit > 0 && rows > limit;
      if ( limitReached ) {
        rows = limit;
      }
      final IAsyncReportListener listener = ReportListenerThreadHolder.getListener();
      if ( listener != null ) {
        listener.reportProcessingStarted( new ReportProgressEvent( this, 0, 0, rows ) );
      }
      write( report, data, rows );
      // Always one page here: paginateOutput and acceptedPage are ignored, whereas the plug-in
      // lays out paged HTML, renders the accepted page and reports the real page count.
      pageCount = 1;
      if ( listener != null ) {
        if ( limitReached ) {
          listener.setIsQueryLimitReached( true );
        }
        listener.updateGenerationStatus( pageCount );
        listener.reportProcessingFinished( new ReportProgressEvent( this, pageCount, rows, rows ) );
      }
      return true;
    } catch ( Exception e ) {
      LOG.error( "Report run failed", e );
      return false;
    }
  }

  /** Parameter defaults overlaid with the inputs, asking for one row more than the limit. */
  private TableModel query( final MasterReport report, final int limit ) throws Exception {
    if ( report.getQuery() == null ) {
      return new DefaultTableModel();
    }
    final ValidationResult result = ReportContentUtil.applyInputsToReportParameters( report,
      new DefaultParameterContext( report ), inputs, new ValidationResult() );
    final ReportParameterValues values = result.getParameterValues();
    final Map<String, Object> params = new HashMap<String, Object>();
    for ( final String name : values.getColumnNames() ) {
      params.put( name, values.get( name ) );
    }
    if ( limit > 0 ) {
      params.put( DataFactory.QUERY_LIMIT, limit + 1 );
    }
    final DataFactory factory = report.getDataFactory();
    factory.initialize( new ProcessingDataFactoryContext( new DefaultProcessingContext( report ), factory ) );
    try {
      return factory.queryData( report.getQuery(), params );
    } finally {
      factory.close();
    }
  }

  /**
   * Only the details header and item band are written, and without styles; the page and report
   * headers and footers and the group bands that the real layout engine renders are left out in
   * this stub.
   */
  private void write( final MasterReport report, final TableModel data, final int rows ) throws IOException {
    final String title = title( report );
    final boolean document = "false".equals( report.getReportConfiguration().getConfigProperty( HTML_PREFIX + "BodyFragment" ) );
    final Writer out = new OutputStreamWriter( outputStream, "UTF-8" );
    if ( document ) {
      out.write( "<html><head><title>" + text( title ) + "</title></head><body>" );
    }
    if ( title != null ) {
      out.write( "<h1>" + text( title ) + "</h1>" );
    }
    out.write( "<table><tr>" );
    final Map<String, Object> row = new HashMap<String, Object>();
    for ( final Element label : leaves( report.getDetailsHeader(), new ArrayList<Element>() ) ) {
      out.write( "<th>" + text( label.getElementType().getValue( row, label ) ) + "</th>" );
    }
    out.write( "</tr>" );
    final List<Element> cells = leaves( report.getItemBand(), new ArrayList<Element>() );
    for ( int r = 0; r < rows; r++ ) {
      for ( int c = 0; c < data.getColumnCount(); c++ ) {
        row.put( data.getColumnName( c ), data.getValueAt( r, c ) );
      }
      out.write( "<tr>" );
      for ( final Element cell : cells ) {
        out.write( "<td>" + text( cell.getElementType().getValue( row, cell ) ) + "</td>" );
      }
      out.write( "</tr>" );
    }
    out.write( "</table>" );
    if ( document ) {
      out.write( "</body></html>" );
    }
    out.flush();
  }

  /** The configured HTML title, else the bundle's title. */
  private static String title( final MasterReport report ) {
    final String configured = report.getReportConfiguration().getConfigProperty( HTML_PREFIX + "Title" );
    if ( configured != null ) {
      return configured;
    }
    final DocumentBundle bundle = report.getBundle();
    if ( bundle == null ) {
      return null;
    }
    final Object title = bundle.getMetaData().getBundleAttribute( "http://purl.org/dc/elements/1.1/", "title" );
    return title == null ? null : String.valueOf( title );
  }

  /** The visible elements that hold no others, depth-first. */
  private static List<Element> leaves( final Band band, final List<Element> found ) {
    for ( final Element element : band.getElementArray() ) {
      if ( !element.isVisible() ) {
        continue;
      }
      if ( element instanceof Band ) {
        leaves( (Band) element, found );
      } else {
        found.add( element );
      }
    }
    return found;
  }

  private static String text( final Object value ) {
    return value == null ? "" : Encode.forHtml( String.valueOf( value ) );
  }
}
