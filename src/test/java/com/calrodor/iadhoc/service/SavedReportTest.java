/*
 * Stores a report built from the sales sample as /home/admin/sales.prpti before each test. That
 * stored file is then run as it is in REPORT mode, and also reloaded, turned back into a
 * specification and exported through the ADHOC_REPORT executor. Neither run may append the
 * metadata block. Template title reading and template sorting by name are checked separately.
 */
package com.calrodor.iadhoc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrodor.iadhoc.Samples;
import com.calrodor.iadhoc.model.TemplateInfo;
import com.calrodor.iadhoc.service.executors.DefaultExecutorFactory;
import com.calrodor.iadhoc.service.executors.ExecutionMode;
import com.calrodor.iadhoc.service.report.ReportLoader;
import com.calrodor.iadhoc.service.report.ReportSpecificationBuilder;
import com.calrodor.iadhoc.service.style.SpecificationJsonConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.pentaho.platform.api.repository2.unified.IUnifiedRepository;
import org.pentaho.platform.api.repository2.unified.RepositoryFile;
import org.pentaho.platform.api.repository2.unified.SimpleRepositoryFileData;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.repository2.unified.fileio.RepositoryFileInputStream;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.platform.plugin.ReportContentGenerator;

/**
 * A saved report run as it is, the scheduled export of a stored report and template titles.
 */
public class SavedReportTest {
  private File root;

  @Before
  public void setUp() throws Exception {
    root = Samples.host();
    final IUnifiedRepository repository = PentahoSystem.get( IUnifiedRepository.class );
    // The built report is serialised with ReportLoader.toBytes and created under /home/admin,
    // whose id is looked up first, so that folder must exist; "test" is the version message passed
    // to createFile.
    repository.createFile( repository.getFile( "/home/admin" ).getId(), new RepositoryFile.Builder( "sales.prpti" ).build(),
      new SimpleRepositoryFileData( ReportLoader.INSTANCE.toBytes( Samples.build( root, Samples.salesSpec() ) ), "UTF-8",
        "application/prpti" ), "test" );
  }

  @Test
  public void savedReportRunsAsItIs() throws Exception {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // REPORT mode gets only an output stream, the stored path and a generator without parameters,
    // so the report comes from the repository path instead of an in-memory object.
    new DefaultExecutorFactory().getExecutor( ExecutionMode.REPORT, UUID.randomUUID() ).outputStream( out )
      .reportDefinitionPath( "/home/admin/sales.prpti" )
      .reportContentGenerator( Samples.generator( new AdhocReportContentGenerator() ) ).execute();
    final String html = out.toString( "UTF-8" );
    assertTrue( html, html.contains( "Customer" ) && html.contains( "Carla" ) && html.contains( "450.75" ) );
    assertFalse( html, html.contains( "@@PIR_METADATA_BEGIN@@" ) );
  }

  @Test
  public void storedReportIsExportedAsAWholeDocument() throws Exception {
    final InteractiveReportingAction action = new InteractiveReportingAction();
    // A null argument to getMimeType is expected to give text/html.
    assertEquals( "text/html", action.getMimeType( null ) );
    // The stored file is read back through a repository stream. It is converted into a
    // specification with an empty parameter map and then into JSON, which the export run receives
    // along with command "export", rowLimit "-1" and renderMode "REPORT".
    final MasterReport report = action.loadReport( new RepositoryFileInputStream( "/home/admin/sales.prpti" ) );
    final String json = SpecificationJsonConverter.INSTANCE.toJson(
      ReportSpecificationBuilder.INSTANCE.buildSpecification( report, new HashMap<String, Object>(), Samples.licensed() ),
      Samples.licensed() );
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    new DefaultExecutorFactory().getExecutor( ExecutionMode.ADHOC_REPORT, UUID.randomUUID() )
      .pentahoDscContent( Samples.licensed() ).reportDefinitionPath( "/" ).rowLimit( -1L )
      .renderMode( ReportContentGenerator.RENDER_TYPE.REPORT ).outputStream( out ).report( report )
      .reportContentGenerator( Samples.generator( new AdhocReportContentGenerator(), "command", "export", "rowLimit", "-1",
        "json", json, "renderMode", "REPORT" ) ).execute();
    final String html = out.toString( "UTF-8" );
    // An export must be a whole HTML document: it starts with <html>, carries the title in <title>
    // and contains every row, down to Dieter.
    assertTrue( html, html.startsWith( "<html>" ) && html.contains( "<title>Sales</title>" ) && html.contains( "Dieter" ) );
    assertFalse( html, html.contains( "@@PIR_METADATA_BEGIN@@" ) );
  }

  @Test
  public void templateTitlesAreReadFromTheirFiles() {
    final File templates = new File( root, "system/" + InteractiveReportingConstants.PLUGIN_NAME + "/resources/templates" );
    assertEquals( "Basic", ThinSpecReportLoader.INSTANCE.readTemplateTitle( new File( templates, "basic.prpt" ) ) );
    // A path that leaves the templates folder for settings.xml, which is no template, must give
    // null instead of a title.
    assertNull( ThinSpecReportLoader.INSTANCE.readTemplateTitle( new File( templates, "../../settings.xml" ) ) );
  }

  @Test
  public void templatesSortByName() {
    final List<TemplateInfo> templates = Arrays.asList( template( "Plain" ), template( "Banded" ), template( "Cards" ) );
    // Names sort alphabetically, so Banded comes first and Plain last out of the three.
    templates.sort( new TemplateInfoNameComparator() );
    assertEquals( "Banded", templates.get( 0 ).getName() );
    assertEquals( "Plain", templates.get( 2 ).getName() );
  }

  private static TemplateInfo template( final String name ) {
    final TemplateInfo info = new TemplateInfo();
    info.setName( name );
    return info;
  }
}
