/*
 * Builds ad hoc specifications into reports with Samples.build and runs them through the
 * ADHOC_REPORT executor into an in-memory buffer. The output is split at the metadata marker into
 * an HTML part and a JSON part, and each part is checked. setUp gives each test a fresh root from
 * Samples.host(). The run helper serves the first three tests. The remaining tests call single
 * pieces directly: the limit arithmetic of getQueryLimitToApply, createKey, landscape margins and
 * buildFileNames.
 */
package com.calrodor.iadhoc.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrodor.iadhoc.Samples;
import com.calrodor.iadhoc.model.ThinDataSource;
import com.calrodor.iadhoc.model.ThinFilter;
import com.calrodor.iadhoc.model.ThinFilterExpression;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.model.ThinStaticDataSource;
import com.calrodor.iadhoc.service.executors.DefaultExecutorFactory;
import com.calrodor.iadhoc.service.executors.ExecutionMode;
import com.calrodor.iadhoc.service.report.AdhocReportBuilder;
import com.calrodor.iadhoc.service.report.ReportLoader;
import com.calrodor.iadhoc.service.style.SpecificationJsonConverter;

import java.awt.Insets;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.pentaho.platform.api.repository2.unified.IUnifiedRepository;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.util.PageFormatFactory;
import org.pentaho.reporting.engine.classic.wizard.model.DefaultGroupDefinition;
import org.pentaho.reporting.engine.classic.wizard.model.DefaultWizardSpecification;
import org.pentaho.reporting.engine.classic.wizard.model.GroupDefinition;
import org.pentaho.reporting.platform.plugin.ReportContentGenerator;

/**
 * A specification is built into a report on the template, run to HTML, and followed by its metadata
 * block; then the rules the run rests on.
 */
public class RunReportTest {
  /**
   * Root directory from Samples.host(), reset before each test; Samples.build and
   * Samples.setSetting take it, and the template path below is resolved against it.
   */
  private File root;

  @Before
  public void setUp() throws Exception {
    root = Samples.host();
  }

  /**
   * Runs one specification end to end: it is built into a MasterReport and executed in REPORT
   * render mode, and the bytes written to the buffer come back decoded as UTF-8. A rowLimit of -1
   * is passed where every row is wanted, and 2 where the cut is tested. The parameters carried by
   * the generator decide what ends up in the metadata block.
   */
  private String run( final ThinSpecification spec, final long rowLimit, final AdhocReportContentGenerator generator )
    throws Exception {
    final MasterReport report = Samples.build( root, spec );
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Each run gets its own random executor UUID; the built report object is passed in directly,
    // next to a definition path of "/", and execute() writes into out.
    new DefaultExecutorFactory().getExecutor( ExecutionMode.ADHOC_REPORT, UUID.randomUUID() )
      .pentahoDscContent( Samples.licensed() ).reportDefinitionPath( "/" ).rowLimit( rowLimit )
      .renderMode( ReportContentGenerator.RENDER_TYPE.REPORT ).outputStream( out ).report( report )
      .reportContentGenerator( generator ).execute();
    return out.toString( "UTF-8" );
  }

  @Test
  public void specificationRunsToHtmlWithItsMetadata() throws Exception {
    final ThinSpecification spec = Samples.salesSpec();
    final String json = SpecificationJsonConverter.INSTANCE.toJson( spec, Samples.licensed() );
    // Besides the specification JSON, the generator gets sequenceNumber "7", which must come back
    // as the int 7 in the metadata; the row-limit test passes none and expects null.
    final String output = run( spec, -1L,
      Samples.generator( new AdhocReportContentGenerator(), "json", json, "sequenceNumber", "7" ) );

    // Exactly one marker is expected, so the split must give two parts: HTML before it and a JSON
    // object after it.
    final String[] parts = output.split( "@@PIR_METADATA_BEGIN@@" );
    assertEquals( 2, parts.length );
    final String html = parts[ 0 ];
    assertTrue( html, html.contains( "Sales" ) );
    // Column headers must follow the specification's field order: Customer, then Amount, then
    // Order date.
    assertTrue( html, html.indexOf( "Customer" ) < html.indexOf( "Amount" ) && html.indexOf( "Amount" ) < html.indexOf( "Order date" ) );
    // "2,100.25" shows the "#,##0.00" data format applied to AMOUNT; the same format is checked in
    // the metadata below.
    assertTrue( html, html.contains( "Carla" ) && html.contains( "2,100.25" ) && html.contains( "2024-03-21" ) );
    // Rows are checked for a fixed order, not only for presence.
    assertTrue( html, html.indexOf( "Carla" ) < html.indexOf( "Ann" ) && html.indexOf( "Ann" ) < html.indexOf( "Dieter" ) );

    // The metadata echoes the specification under "thinSpec": title, A4 page, orientation, three
    // fields with AMOUNT second, and the first data source's model id and query.
    final JSONObject metadata = new JSONObject( parts[ 1 ] );
    assertEquals( 7, metadata.getInt( "sequenceNumber" ) );
    final JSONObject thinSpec = metadata.getJSONObject( "thinSpec" );
    assertEquals( "Sales", thinSpec.getString( "reportTitle" ) );
    assertEquals( "A4", thinSpec.getString( "pageFormat" ) );
    // Orientation is stored as the java.awt.print int constant, so LANDSCAPE compares as 0.
    assertEquals( PageFormat.LANDSCAPE, thinSpec.getInt( "orientation" ) );
    final JSONArray fields = thinSpec.getJSONArray( "fields" );
    assertEquals( 3, fields.length() );
    assertEquals( "AMOUNT", fields.getJSONObject( 1 ).getString( "field" ) );
    assertEquals( "Amount", fields.getJSONObject( 1 ).getString( "displayName" ) );
    assertEquals( "#,##0.00", fields.getJSONObject( 1 ).getString( "dataFormat" ) );
    final JSONObject source = thinSpec.getJSONArray( "dataSources" ).getJSONObject( 0 );
    assertEquals( "SALES", source.getString( "modelId" ) );
    assertEquals( Samples.QUERY, source.getString( "query" ) );
  }

  @Test
  public void rowLimitCutsTheRowsAndIsReported() throws Exception {
    final ThinSpecification spec = Samples.salesSpec();
    final AdhocReportContentGenerator generator = Samples.generator( new AdhocReportContentGenerator(),
      "json", SpecificationJsonConverter.INSTANCE.toJson( spec, Samples.licensed() ) );
    final Map<String, String> headers = new HashMap<String, String>();
    // A dynamic proxy stands in as HttpServletResponse. It records every setHeader call into
    // headers and returns null for every other method, so the executor's headers can be read back
    // without a servlet container.
    final HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance( getClass().getClassLoader(),
      new Class[] { HttpServletResponse.class }, ( proxy, method, args ) -> {
        if ( "setHeader".equals( method.getName() ) ) {
          headers.put( (String) args[ 0 ], (String) args[ 1 ] );
        }
        return null;
      } );
    final SimpleParameterProvider path = new SimpleParameterProvider();
    path.setParameter( "httpresponse", response );
    // The response is registered under the "path" provider with key "httpresponse", which is where
    // the generator is expected to look for it.
    generator.getParameterProviders().put( "path", path );

    // With a row limit of 2, only the first two rows (Carla, Ann) may appear, and Bert and Dieter
    // are cut. No sequenceNumber was given, so the metadata holds null for it.
    final String[] parts = run( spec, 2L, generator ).split( "@@PIR_METADATA_BEGIN@@" );
    final String html = parts[ 0 ];
    assertTrue( new JSONObject( parts[ 1 ] ).isNull( "sequenceNumber" ) );
    assertTrue( html, html.contains( "Carla" ) && html.contains( "Ann" ) );
    assertFalse( html, html.contains( "Bert" ) || html.contains( "Dieter" ) );
    // A request limit of 2 is expected to be reported as "user" under Query-Limit-Reached, with
    // 5000 sent as the system value.
    assertEquals( "user", headers.get( "Query-Limit-Reached" ) );
    assertEquals( "5000", headers.get( "Query-Limit-System" ) );
  }

  @Test
  public void reportIsBuiltOnAStaticSourceOrOnTemplateGroupsTheSpecificationLacks() throws Exception {
    final ThinSpecification staticSpec = Samples.salesSpec();
    final ThinStaticDataSource source = new ThinStaticDataSource( "default" );
    source.setColumnNames( new String[] { "CUSTOMER", "AMOUNT", "ORDER_DATE" } );
    source.setValues( new String[][] { { "Zoe", "5", "2024-01-01" } } );
    // Replacing the data sources with one static source named "default" makes the report render
    // the given row, so Zoe must appear as a plain table cell.
    staticSpec.setDataSources( new ThinDataSource[] { source } );
    final String html = run( staticSpec, -1L, Samples.generator( new AdhocReportContentGenerator(),
      "json", SpecificationJsonConverter.INSTANCE.toJson( staticSpec, Samples.licensed() ) ) );
    assertTrue( html, html.contains( "<td>Zoe</td>" ) );

    // The basic.prpt template from the plug-in's templates folder is given a wizard specification
    // with one COUNTRY group through AdhocWizardProcessorUtil before the sales specification is
    // applied. Generation must still succeed, and the title must come from the specification.
    final MasterReport template = ReportLoader.INSTANCE.load(
      new File( root, "system/" + InteractiveReportingConstants.PLUGIN_NAME + "/resources/templates/basic.prpt" ) );
    final DefaultGroupDefinition group = new DefaultGroupDefinition();
    group.setField( "COUNTRY" );
    group.setDisplayName( "Country" );
    final DefaultWizardSpecification wizard = new DefaultWizardSpecification();
    wizard.setGroupDefinitions( new GroupDefinition[] { group } );
    AdhocWizardProcessorUtil.INSTANCE.setWizardSpecification( template, wizard );
    final MasterReport grouped =
      AdhocReportBuilder.INSTANCE.generateReport( template, Samples.salesSpec(), PentahoSessionHolder.getSession() );
    assertEquals( "Sales", AdhocWizardProcessorUtil.INSTANCE.getReportTitle( grouped ) );
  }

  @Test
  public void requestLimitIsCappedByTheSystemLimit() throws Exception {
    final AdhocReportContentGenerator generator = new AdhocReportContentGenerator();
    // Traced: with a system limit of 1000, a request of 5000 is capped to 1000, 500 stays 500, and
    // -1 (no request limit) becomes 1000.
    Samples.setSetting( root, "query-limit", "1000" );
    assertEquals( 1000, generator.getQueryLimitToApply( 5000L ) );
    assertEquals( 500, generator.getQueryLimitToApply( 500L ) );
    assertEquals( 1000, generator.getQueryLimitToApply( -1L ) );
    // With the setting at 0, a request of 5000 passes unchanged and a null request gives -1, so 0
    // imposes no system cap.
    Samples.setSetting( root, "query-limit", "0" );
    assertEquals( 5000, generator.getQueryLimitToApply( 5000L ) );
    assertEquals( -1, generator.getQueryLimitToApply( null ) );
  }

  @Test
  public void cacheKeyIgnoresFilterIds() {
    final ThinSpecification first = Samples.salesSpec();
    final ThinSpecification second = Samples.salesSpec();
    // Both copies get an otherwise identical COUNTRY filter with a different random id, so equal
    // keys show that the ids take no part in the key.
    for ( final ThinSpecification spec : new ThinSpecification[] { first, second } ) {
      final ThinFilter filter = new ThinFilter();
      filter.setColumn( "COUNTRY" );
      filter.setId( UUID.randomUUID().toString() );
      filter.setExpression( new ThinFilterExpression() );
      spec.setFilters( new ThinFilter[] { filter } );
    }
    assertEquals( AdhocReportContentGenerator.createKey( first ), AdhocReportContentGenerator.createKey( second ) );
    // createKey also clears the ids on the specification it is given, on the filter and on its
    // expression, so the call changes its argument. A bare ThinSpecification yields a null key.
    assertNull( first.getFilters()[ 0 ].getId() );
    assertNull( first.getFilters()[ 0 ].getExpression().getId() );
    assertNull( AdhocReportContentGenerator.createKey( new ThinSpecification() ) );
  }

  @Test
  public void landscapeMarginsAreRotatedOntoThePaper() throws Exception {
    final ThinSpecification spec = Samples.salesSpec();
    // Margins are set as top 10, right 20, bottom 30, left 40.
    spec.setMarginTop( 10 );
    spec.setMarginRight( 20 );
    spec.setMarginBottom( 30 );
    spec.setMarginLeft( 40 );
    final PageFormat format = Samples.build( root, spec ).getPageDefinition().getPageFormat( 0 );
    assertEquals( PageFormat.LANDSCAPE, format.getOrientation() );
    // On the landscape page, the paper's imageable x is expected to equal the top margin (10) and
    // its imageable y the right margin (20).
    assertEquals( 10, format.getPaper().getImageableX(), 0.01 );
    assertEquals( 20, format.getPaper().getImageableY(), 0.01 );
    // Read back relative to the rotated page, Insets(top 10, left 40, bottom 30, right 20) must
    // give the values exactly as set.
    assertEquals( new Insets( 10, 40, 30, 20 ), PageFormatFactory.getInstance().getPageMargins( format ) );
  }

  @Test
  public void fileNamesComeFromTheTitleOrTheSavedFile() throws Exception {
    final MasterReport report = Samples.build( root, Samples.salesSpec() );
    final IUnifiedRepository repository = PentahoSystem.get( IUnifiedRepository.class );
    // With path "/", both names come from the report title: "Sales" plus the extension for
    // text/html, and the bare "Sales". With a saved file path, they come from the file:
    // "sample.html" and the full "sample.prpti".
    assertArrayEquals( new String[] { "Sales.html", "Sales" },
      InteractiveReportContentHandler.buildFileNames( "/", report, "text/html", repository ) );
    assertArrayEquals( new String[] { "sample.html", "sample.prpti" },
      InteractiveReportContentHandler.buildFileNames( "/home/admin/sample.prpti", report, "text/html", repository ) );
  }
}
