package com.calrodor.iadhoc;

import com.calrodor.commons.dsc.PentahoDscContent;
import com.calrodor.iadhoc.example.ExampleHost;
import com.calrodor.iadhoc.model.ThinDataSource;
import com.calrodor.iadhoc.model.ThinDetailField;
import com.calrodor.iadhoc.model.ThinLength;
import com.calrodor.iadhoc.model.ThinPmdDataSource;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.service.AdhocReportContentGenerator;
import com.calrodor.iadhoc.service.InteractiveReportingConstants;
import com.calrodor.iadhoc.service.report.AdhocReportBuilder;
import com.calrodor.iadhoc.service.report.ReportLoader;

import java.awt.print.PageFormat;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.reporting.engine.classic.core.MasterReport;

/**
 * Shared set-up for the tests: the example's host, the sample specification over the sample domain, and
 * a licence content with a holder (only tests build one, to start behind the licence check).
 */
public final class Samples {

  /**
   * Selects CUSTOMER, AMOUNT and ORDER_DATE from domain "sample", model "SALES", ordered by AMOUNT
   * descending. The ids must match those ExampleHost.createSampleDomain defines.
   */
  public static final String QUERY = "<mql><domain_id>sample</domain_id><model_id>SALES</model_id>"
    + "<options><disable_distinct>false</disable_distinct></options><selections>"
    + "<selection><view>ORDERS</view><column>CUSTOMER</column></selection>"
    + "<selection><view>ORDERS</view><column>AMOUNT</column></selection>"
    + "<selection><view>ORDERS</view><column>ORDER_DATE</column></selection>"
    + "</selections><orders><order><direction>DESC</direction><view_id>ORDERS</view_id>"
    + "<column_id>AMOUNT</column_id></order></orders></mql>";

  private Samples() {
  }

  /** Boots the example's host and returns its solution root. */
  public static File host() throws Exception {
    return ExampleHost.setUp();
  }

  public static PentahoDscContent licensed() {
    return new PentahoDscContent( "test holder", 1 );
  }

  /** Rewrites one element of the deployed plug-in's settings.xml. */
  public static void setSetting( final File root, final String key, final String value ) throws Exception {
    final Path settings = root.toPath().resolve( "system/" + InteractiveReportingConstants.PLUGIN_NAME + "/settings.xml" );
    final String text = new String( Files.readAllBytes( settings ), StandardCharsets.UTF_8 );
    // Replaces every element with this name whose body has no '<'. A missing element is left as
    // is, without error. replaceAll treats '$' and '\' in the value specially, so values must not
    // contain them.
    Files.write( settings, text.replaceAll( "<" + key + ">[^<]*</" + key + ">", "<" + key + ">" + value + "</" + key + ">" )
      .getBytes( StandardCharsets.UTF_8 ) );
  }

  public static ThinDetailField field( final String id, final String name, final String format ) {
    final ThinDetailField field = new ThinDetailField();
    field.setField( id );
    field.setDisplayName( name );
    field.setDataFormat( format );
    final ThinLength width = new ThinLength();
    width.setLengthUnit( "PERCENTAGE" );
    // Each field takes 30 percent, so the three fields of salesSpec use 90 percent.
    width.setValue( 30 );
    field.setWidth( width );
    return field;
  }

  /** Three fields (text, number with a format, date), a title, A4 landscape, over the sample domain. */
  public static ThinSpecification salesSpec() {
    final ThinSpecification spec = new ThinSpecification();
    spec.setTemplateName( "basic.prpt" );
    spec.setReportTitle( "Sales" );
    spec.setPageFormat( "A4" );
    spec.setOrientation( PageFormat.LANDSCAPE );
    spec.setDataSources( new ThinDataSource[] { new ThinPmdDataSource( "default", "sample", "SALES", "sample", QUERY ) } );
    // Field ids match the selections of QUERY. The customer field has no data format.
    spec.setFields( new ThinDetailField[] { field( "CUSTOMER", "Customer", null ), field( "AMOUNT", "Amount", "#,##0.00" ),
      field( "ORDER_DATE", "Order date", "yyyy-MM-dd" ) } );
    return spec;
  }

  /** The report the plug-in builds from the specification on the shipped template. */
  public static MasterReport build( final File root, final ThinSpecification spec ) throws Exception {
    // Loads the template from the copy deployed under root, so host() must have run first.
    final MasterReport template = ReportLoader.INSTANCE.load(
      new File( root, "system/" + InteractiveReportingConstants.PLUGIN_NAME + "/resources/templates/basic.prpt" ) );
    return AdhocReportBuilder.INSTANCE.generateReport( template, spec, PentahoSessionHolder.getSession() );
  }

  /** A content generator holding the given request parameters and the session, as the host hands it over. */
  public static <T extends AdhocReportContentGenerator> T generator( final T generator, final Object... nameValues ) {
    final Map<String, Object> request = new HashMap<String, Object>();
    // Arguments are read as name/value pairs. An odd count throws on the last name, and a name
    // that is not a String throws ClassCastException.
    for ( int i = 0; i < nameValues.length; i += 2 ) {
      request.put( (String) nameValues[ i ], nameValues[ i + 1 ] );
    }
    // These are the same providers as ExampleHost.runContentGenerator, but createContent is not
    // called.
    final Map<String, IParameterProvider> providers = new HashMap<String, IParameterProvider>();
    providers.put( "request", new SimpleParameterProvider( request ) );
    providers.put( "path", new SimpleParameterProvider() );
    generator.setParameterProviders( providers );
    generator.setSession( PentahoSessionHolder.getSession() );
    return generator;
  }
}
