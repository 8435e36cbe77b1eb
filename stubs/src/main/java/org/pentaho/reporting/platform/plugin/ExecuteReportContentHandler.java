// Stand-in for the reporting plug-in's report-file runner: loads a stored report and renders it with the request's inputs.
package org.pentaho.reporting.platform.plugin;

import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.platform.plugin.messages.Messages;

public class ExecuteReportContentHandler {
  private static final Log LOG = LogFactory.getLog( ExecuteReportContentHandler.class );

  private final ReportContentGenerator contentGenerator;

  public ExecuteReportContentHandler( final ReportContentGenerator contentGenerator ) {
    this.contentGenerator = contentGenerator;
  }

  /** Reads the report by file id, else by path; a run that fails writes the validation-failed text. */
  public void createReportContent( final OutputStream outputStream, final String fileId, final String path,
                                   final boolean forceDefaultOutput ) throws Exception {
    MasterReport report;
    try {
      report = ReportCreator.createReport( fileId );
    } catch ( Exception e ) {
      LOG.debug( "No report with id " + fileId + ", reading it by path " + path );
      report = ReportCreator.createReportByName( path );
    }
    final SimpleReportingComponent component = new SimpleReportingComponent();
    component.setReportFileId( fileId );
    component.setReport( report );
    component.setInputs( contentGenerator.createInputs() );
    component.setForceDefaultOutputTarget( forceDefaultOutput );
    component.setOutputStream( outputStream );
    if ( !component.validate() || !component.execute() ) {
      outputStream.write( Messages.getInstance().getString( "ReportPlugin.ReportValidationFailed" ).getBytes( "UTF-8" ) );
    }
    outputStream.flush();
  }
}
