/*
 * Holds one shared instance of helpers that work on report definitions around the wizard
 * pre-processing step. processReport runs the report's query at design time, lets a
 * ReportWizardHelper pre-process the report with the wizard attribute switched on, and resets
 * metadata on the result. The other methods add or strip ReportWizardHelper pre-processors, store
 * a wizard specification, and read or write the title in the report's document bundle metadata.
 */
package com.calrodor.iadhoc.service;

import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.service.report.EmptyHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.engine.core.system.PentahoBase;
import org.pentaho.reporting.engine.classic.core.AbstractReportDefinition;
import org.pentaho.reporting.engine.classic.core.ClassicEngineBoot;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportPreProcessor;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.cache.CachingDataFactory;
import org.pentaho.reporting.engine.classic.core.function.ProcessingDataFactoryContext;
import org.pentaho.reporting.engine.classic.core.layout.output.DefaultProcessingContext;
import org.pentaho.reporting.engine.classic.core.states.PerformanceMonitorContext;
import org.pentaho.reporting.engine.classic.core.states.StateUtilities;
import org.pentaho.reporting.engine.classic.core.states.datarow.DefaultFlowController;
import org.pentaho.reporting.engine.classic.core.wizard.DataSchemaDefinition;
import org.pentaho.reporting.engine.classic.wizard.model.WizardSpecification;
import org.pentaho.reporting.libraries.docbundle.DocumentBundle;
import org.pentaho.reporting.libraries.docbundle.DocumentMetaData;
import org.pentaho.reporting.libraries.docbundle.WriteableDocumentMetaData;

@SuppressWarnings( { "rawtypes" } )
public class AdhocWizardProcessorUtil extends PentahoBase implements Serializable {

  private static final long serialVersionUID = -2546826263031117340L;

  private static final Log LOG = LogFactory.getLog( ReportWizardHelper.class );

  // Shared instance; the private constructor keeps it the only one.
  public static final AdhocWizardProcessorUtil INSTANCE = new AdhocWizardProcessorUtil();

  private AdhocWizardProcessorUtil() {
  }

  public MasterReport processReport( final MasterReport report, final ReportWizardHelper helper ) throws ReportProcessingException {
    ClassicEngineBoot boot = ClassicEngineBoot.getInstance();
    final DefaultProcessingContext processingContext = new DefaultProcessingContext( report );
    final DataSchemaDefinition query = report.getDataSchemaDefinition();
    // The flow controller is set up from the report's processing context, schema and computed
    // parameter values, with the performance monitor taken from the engine's object factory.
    DefaultFlowController dfc =
        new DefaultFlowController( processingContext, query, StateUtilities.computeParameterValueSet( report ),
            (PerformanceMonitorContext) boot.getObjectFactory().get( PerformanceMonitorContext.class ) );

    // Wraps the report's data factory in a cache that is initialized against the same processing
    // context and always closed in the finally block.
    CachingDataFactory cdf = new CachingDataFactory( report.getDataFactory(), true );
    cdf.initialize( new ProcessingDataFactoryContext( processingContext, cdf ) );
    try {
      // The design-time query uses the report's own query, row limit and timeout, and yields a new
      // flow controller that the helper then receives.
      dfc =
          dfc.performDesignTimeQuery( cdf, report.getQuery(), report.getQueryLimit(),
              report
                  .getQueryTimeout(), dfc.getMasterRow().getResourceBundleFactory() );

      // Enable the wizard processing while pre-processing, keeping the old value
      final Object oldValue =
          report
              .getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable" );
      report.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable", Boolean.TRUE );
      // The helper sees the report with wizard processing enabled; the saved old value, which may
      // be null, is written back onto the report the helper returns.
      final MasterReport prereport = helper.performPreProcessing( report, dfc );

      // Resetting values to general state
      prereport
          .setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable", oldValue );
      // The returned report has no name and gets fresh bundle metadata.
      prereport.setName( null );
      applyDocumentMetadata( prereport );
      return prereport;
    } finally {
      cdf.close();
    }
  }

  // Only acts when the bundle's metadata is writeable: the old Dublin Core creator moves to
  // initial-creator, the creator becomes the JVM's user.name, creation-date becomes now, and
  // description, subject, title and keywords are cleared.
  public void applyDocumentMetadata( MasterReport prereport ) {
    final DocumentBundle bundle = prereport.getBundle();
    final DocumentMetaData metaData = bundle.getMetaData();
    if ( metaData instanceof WriteableDocumentMetaData ) {
      final WriteableDocumentMetaData wmd = (WriteableDocumentMetaData) metaData;
      wmd
          .setBundleAttribute( "urn:oasis:names:tc:opendocument:xmlns:meta:1.0", "initial-creator", wmd
              .getBundleAttribute( "http://purl.org/dc/elements/1.1/", "creator" ) );
      // A failure reading user.name leaves the creator at its previous value, and the remaining
      // fields are still set.
      try {
        wmd.setBundleAttribute( "http://purl.org/dc/elements/1.1/", "creator", System.getProperty( "user.name" ) );
      } catch ( Exception e ) {
        // just in case we can not run System.getProperty() ..
        EmptyHandler.noop();
      }
      wmd.setBundleAttribute( "http://purl.org/dc/elements/1.1/", "description", null );
      wmd.setBundleAttribute( "http://purl.org/dc/elements/1.1/", "subject", null );
      wmd.setBundleAttribute( "http://purl.org/dc/elements/1.1/", "title", null );
      wmd.setBundleAttribute( "urn:oasis:names:tc:opendocument:xmlns:meta:1.0", "creation-date", new Date() );
      wmd.setBundleAttribute( "urn:oasis:names:tc:opendocument:xmlns:meta:1.0", "keywords", null );
    }
  }

  // Adds at most one ReportWizardHelper: if any is already present nothing changes, even when a
  // different helper is passed. A null helper is replaced by a new one carrying spec; a given
  // helper is added as is and spec is not applied to it.
  public void addWizardPreProcessor( final AbstractReportDefinition report, ReportWizardHelper helper,
                                     ThinSpecification spec ) {
    boolean found = false;

    final ReportPreProcessor[] preProcessors = report.getPreProcessors();
    for ( ReportPreProcessor r : preProcessors ) {
      if ( r instanceof ReportWizardHelper ) {
        found = true;
      }
    }
    if ( !found ) {
      if ( helper == null ) {
        helper = new ReportWizardHelper();
        helper.setSpecification( spec );
        report.addPreProcessor( helper );
      } else {
        report.addPreProcessor( helper );
      }
    }
  }

  // Copies the current pre-processors, keeps every one that is not a ReportWizardHelper in its
  // original order, and writes the result back through the internal pre-processors attribute.
  public void removeWizardPreProcessors( AbstractReportDefinition report ) {
    ArrayList<ReportPreProcessor> preProcessorState = new ArrayList<ReportPreProcessor>( Arrays.asList( report.getPreProcessors() ) );
    ArrayList<ReportPreProcessor> preProcessorNewState = new ArrayList<ReportPreProcessor>();

    for ( ReportPreProcessor p : preProcessorState ) {
      if ( !( p instanceof ReportWizardHelper ) ) {
        preProcessorNewState.add( p );
      }
    }
    report
        .setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/internal", "pre-processors",
            preProcessorNewState.toArray( new ReportPreProcessor[ preProcessorNewState.size() ] ) );
  }

  // Stores the specification as the wizard-spec attribute in the wizard namespace.
  public void setWizardSpecification( AbstractReportDefinition report, WizardSpecification spec ) {
    report.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "wizard-spec", spec );
  }

  // Returns true only when the bundle attribute is a DocumentBundle whose metadata is writeable;
  // otherwise the title is left unchanged and false is returned.
  public boolean setReportTitle( AbstractReportDefinition report, String titleName ) {
    Object attribute = report.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/core", "bundle" );
    if ( attribute instanceof DocumentBundle ) {
      DocumentBundle bundle = (DocumentBundle) attribute;
      DocumentMetaData metaData = bundle.getMetaData();
      if ( metaData instanceof WriteableDocumentMetaData ) {
        WriteableDocumentMetaData writeableDocumentMetaData = (WriteableDocumentMetaData) metaData;
        writeableDocumentMetaData.setBundleAttribute( "http://purl.org/dc/elements/1.1/", "title", titleName );
        return true;
      }
    }
    return false;
  }

  // Returns null when the bundle attribute is not a DocumentBundle; the stored title is cast to
  // String, so a non-string value throws a ClassCastException.
  public String getReportTitle( AbstractReportDefinition report ) {
    Object attribute = report.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/core", "bundle" );
    if ( attribute instanceof DocumentBundle ) {
      DocumentBundle bundle = (DocumentBundle) attribute;
      DocumentMetaData metaData = bundle.getMetaData();
      return (String) metaData.getBundleAttribute( "http://purl.org/dc/elements/1.1/", "title" );
    } else {
      return null;
    }
  }

  public Log getLogger() {
    return LOG;
  }
}
