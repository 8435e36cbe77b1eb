/*
 * Boots a minimal Pentaho platform in a fresh temporary solution folder with the plug-in copied
 * in, then runs one request named on the command line against it. setUp must run first: it
 * reinitialises PentahoSystem, binds a session for USER, and registers the beans the plug-in
 * fetches from PentahoSystem. These are an in-memory repository holding one saved report, a
 * metadata domain over an H2 table, the ad hoc executor, a content converter and a MIME resolver.
 * main then chooses among content, service, jobs and action requests by the first argument and
 * prints what the plug-in wrote or returned.
 */
package com.calrodor.iadhoc.example;

import com.calrodor.iadhoc.service.AdHocJobManager;
import com.calrodor.iadhoc.service.InteractiveAdhocService;
import com.calrodor.iadhoc.service.InteractiveReportingAction;
import com.calrodor.iadhoc.service.InteractiveReportingConstants;
import com.calrodor.iadhoc.service.executors.async.IAdhocExecutor;
import com.calrodor.iadhoc.service.executors.async.PentahoAdHocExecutor;

import flexjson.JSONSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.pentaho.metadata.model.Category;
import org.pentaho.metadata.model.Domain;
import org.pentaho.metadata.model.LogicalColumn;
import org.pentaho.metadata.model.LogicalModel;
import org.pentaho.metadata.model.SqlDataSource;
import org.pentaho.metadata.model.SqlPhysicalModel;
import org.pentaho.metadata.model.concept.types.DataType;
import org.pentaho.metadata.model.concept.types.FieldType;
import org.pentaho.metadata.repository.IMetadataDomainRepository;
import org.pentaho.metadata.repository.InMemoryMetadataDomainRepository;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.repository2.unified.IRepositoryContentConverterHandler;
import org.pentaho.platform.api.repository2.unified.IUnifiedRepository;
import org.pentaho.platform.api.repository2.unified.RepositoryFile;
import org.pentaho.platform.api.repository2.unified.SimpleRepositoryFileData;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.core.system.StandaloneSession;
import org.pentaho.platform.engine.services.solution.SimpleContentGenerator;
import org.pentaho.platform.plugin.services.importer.NameBaseMimeResolver;
import org.pentaho.platform.repository2.unified.InMemoryUnifiedRepository;
import org.pentaho.platform.repository2.unified.SimpleContentConverterHandler;
import org.pentaho.platform.repository2.unified.fileio.RepositoryFileInputStream;

/**
 * Does the host's part of a start: boots the host stand-in with this plug-in deployed, then hands it one
 * request and prints what the plug-in wrote or returned.
 *
 * <pre>
 * content &lt;generator class&gt; name=value ...   (name=@file reads the value from a file)
 * service &lt;InteractiveAdhocService method&gt; [argument or @file]
 * jobs &lt;job id&gt;
 * action &lt;repository path of a saved report&gt;
 * </pre>
 */
public final class ExampleHost {

  /**
   * USER names both the session owner and the home folder that setUp creates, so SAMPLE_REPORT
   * points at the report stored there.
   */
  public static final String USER = "admin";
  public static final String SAMPLE_REPORT = "/home/" + USER + "/sample.prpti";
  /**
   * DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive after its last connection
   * closes, so the table filled in createSampleDomain still exists when the metadata model later
   * connects with the same URL.
   */
  public static final String JDBC_URL = "jdbc:h2:mem:sample;DB_CLOSE_DELAY=-1";

  private ExampleHost() {
  }

  /**
   * Deploys the plug-in folder into a new solution root, boots the host with it and registers the beans
   * the plug-in looks up. Returns the solution root.
   */
  public static File setUp() throws Exception {
    // A new temporary folder on every call gives each setUp, and so each test, an unmodified copy
    // of the plug-in's settings.
    final Path root = Files.createTempDirectory( "solution" );
    final Path system = root.resolve( "system" );
    // The source is the relative folder "plugin", so the process must start in a directory that
    // contains it; the copy lands under system, named after the plug-in.
    copyFolder( Paths.get( "plugin" ), system.resolve( InteractiveReportingConstants.PLUGIN_NAME ) );
    Files.write( system.resolve( "pentaho.xml" ),
      "<pentaho-system><kiosk-mode>false</kiosk-mode></pentaho-system>".getBytes( StandardCharsets.UTF_8 ) );

    // Shutting down before init lets setUp run many times in one JVM, as each test's @Before does,
    // without carrying over the previous boot's state.
    PentahoSystem.shutdown();
    PentahoSystem.init( root.toFile() );
    // The session is bound to the current thread; runContentGenerator and the tests read it back
    // through PentahoSessionHolder.
    PentahoSessionHolder.setSession( new StandaloneSession( USER ) );

    final InMemoryUnifiedRepository repository = new InMemoryUnifiedRepository();
    // Builds /home/USER under the root folder, which matches the folder part of SAMPLE_REPORT.
    final RepositoryFile home = repository.createFolder( repository.getFile( "/" ).getId(),
      new RepositoryFile.Builder( "home" ).folder( true ).build(), "home" );
    final RepositoryFile userHome = repository.createFolder( home.getId(),
      new RepositoryFile.Builder( USER ).folder( true ).build(), USER );
    // one stored report for the action request: the shipped template is a valid report file
    repository.createFile( userHome.getId(), new RepositoryFile.Builder( "sample.prpti" ).build(),
      new SimpleRepositoryFileData( Files.readAllBytes( Paths.get( "plugin/resources/templates/basic.prpt" ) ),
        "UTF-8", "application/prpti" ), "sample" );
    // Registered under the interface so that RepositoryFileInputStream in the action request and
    // the plug-in's own lookups resolve paths in this repository.
    PentahoSystem.registerObject( IUnifiedRepository.class, repository );

    final InMemoryMetadataDomainRepository domains = new InMemoryMetadataDomainRepository();
    // The domain id "sample" and model id "SALES" are what the sample MQL query in the tests
    // names.
    domains.storeDomain( createSampleDomain() );
    PentahoSystem.registerObject( IMetadataDomainRepository.class, domains );
    // This executor runs reports in the background; BackgroundJobTest gets it back with
    // PentahoSystem.get to wait on a job's future.
    PentahoSystem.registerObject( IAdhocExecutor.class, new PentahoAdHocExecutor() );
    PentahoSystem.registerObject( IRepositoryContentConverterHandler.class, new SimpleContentConverterHandler() );
    PentahoSystem.registerObject( NameBaseMimeResolver.class, new NameBaseMimeResolver() );
    return root.toFile();
  }

  /**
   * Domain "sample", model "SALES" over one H2 table of orders: a text, a number and a date column.
   */
  private static Domain createSampleDomain() throws Exception {
    // Each row lists its values in the table's column order, so they line up with the four
    // placeholders of the INSERT.
    final Object[][] rows = {
      { "Ann", "USA", new BigDecimal( "1250.50" ), java.sql.Date.valueOf( "2024-01-15" ) },
      { "Bert", "Japan", new BigDecimal( "980.00" ), java.sql.Date.valueOf( "2024-02-03" ) },
      { "Carla", "France", new BigDecimal( "2100.25" ), java.sql.Date.valueOf( "2024-03-21" ) },
      { "Dieter", "USA", new BigDecimal( "450.75" ), java.sql.Date.valueOf( "2024-04-09" ) } };
    try ( Connection connection = DriverManager.getConnection( JDBC_URL, "sa", "" ) ) {
      // The named database outlives connections, so without the drop a second setUp in the same
      // JVM would fail on CREATE TABLE.
      connection.createStatement().execute( "DROP TABLE IF EXISTS ORDERS" );
      connection.createStatement().execute(
        "CREATE TABLE ORDERS (CUSTOMER VARCHAR(50), COUNTRY VARCHAR(50), AMOUNT DECIMAL(10,2), ORDER_DATE DATE)" );
      try ( PreparedStatement insert = connection.prepareStatement( "INSERT INTO ORDERS VALUES (?, ?, ?, ?)" ) ) {
        for ( final Object[] row : rows ) {
          for ( int i = 0; i < row.length; i++ ) {
            // JDBC parameters are 1-based, so row[0] binds to placeholder 1, the CUSTOMER column.
            insert.setObject( i + 1, row[ i ] );
          }
          insert.executeUpdate();
        }
      }
    }
    // The physical model uses the same URL and driver as the connection above, so queries through
    // the model read the table just filled.
    final LogicalModel model = new LogicalModel( "SALES",
      new SqlPhysicalModel( "sample", new SqlDataSource( JDBC_URL, "org.h2.Driver", "sa", "" ) ) );
    final Category orders = new Category( "ORDERS" );
    model.addLogicalColumn( orders, column( "CUSTOMER", "Customer", DataType.STRING, FieldType.DIMENSION ) );
    model.addLogicalColumn( orders, column( "COUNTRY", "Country", DataType.STRING, FieldType.DIMENSION ) );
    model.addLogicalColumn( orders, column( "AMOUNT", "Amount", DataType.NUMERIC, FieldType.FACT ) );
    model.addLogicalColumn( orders, column( "ORDER_DATE", "Order date", DataType.DATE, FieldType.DIMENSION ) );
    final Domain domain = new Domain( "sample" );
    domain.addLogicalModel( model );
    return domain;
  }

  private static LogicalColumn column( final String id, final String name, final DataType type, final FieldType fieldType ) {
    // The id serves as both the logical column id and its physical column name in ORDERS; for
    // example "AMOUNT" maps to ORDERS.AMOUNT.
    final LogicalColumn column = new LogicalColumn( id, "ORDERS", id, type );
    column.setName( name );
    // Only AMOUNT is marked FACT; the other three columns are DIMENSION.
    column.setFieldType( fieldType );
    return column;
  }

  private static void copyFolder( final Path from, final Path to ) throws IOException {
    try ( Stream<Path> paths = Files.walk( from ) ) {
      // Files.walk yields the start folder first and each directory before its contents, so every
      // target directory exists before files are copied into it.
      for ( final Path path : (Iterable<Path>) paths::iterator ) {
        // For the start folder itself the relative path is empty, so the target resolves to the
        // destination folder.
        final Path target = to.resolve( from.relativize( path ).toString() );
        if ( Files.isDirectory( path ) ) {
          Files.createDirectories( target );
        } else {
          // REPLACE_EXISTING lets the copy overwrite files already present at the destination.
          Files.copy( path, target, StandardCopyOption.REPLACE_EXISTING );
        }
      }
    }
  }

  /**
   * Hands the request to a content generator the way the host does: request and path parameter providers,
   * the session, then createContent. Returns what it wrote.
   */
  public static String runContentGenerator( final SimpleContentGenerator generator, final Map<String, Object> request )
    throws Exception {
    // The host hands parameters over by provider name: "request" carries the request map, while
    // "path" is given empty.
    final Map<String, IParameterProvider> providers = new HashMap<String, IParameterProvider>();
    providers.put( "request", new SimpleParameterProvider( request ) );
    providers.put( "path", new SimpleParameterProvider() );
    generator.setParameterProviders( providers );
    generator.setSession( PentahoSessionHolder.getSession() );
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    generator.createContent( out );
    // The generator's output is collected in memory and decoded as UTF-8.
    return new String( out.toByteArray(), StandardCharsets.UTF_8 );
  }

  private static String readArgument( final String argument ) throws IOException {
    // An argument such as "@spec.json" is replaced by that file's whole text read as UTF-8; any
    // other argument comes back unchanged.
    if ( argument.startsWith( "@" ) ) {
      return new String( Files.readAllBytes( Paths.get( argument.substring( 1 ) ) ), StandardCharsets.UTF_8 );
    }
    return argument;
  }

  public static void main( final String[] args ) throws Exception {
    setUp();
    // With no arguments the kind is empty and falls through to the usage message.
    final String kind = args.length > 0 ? args[ 0 ] : "";
    if ( "content".equals( kind ) ) {
      final Map<String, Object> request = new HashMap<String, Object>();
      // The name=value pairs start at index 2 because args[1] holds the generator class; each pair
      // splits at its first '=', so "json=@spec.json" stores the text of spec.json under "json".
      for ( int i = 2; i < args.length; i++ ) {
        final int eq = args[ i ].indexOf( '=' );
        request.put( args[ i ].substring( 0, eq ), readArgument( args[ i ].substring( eq + 1 ) ) );
      }
      // The class is loaded by its fully qualified name and needs a public no-argument
      // constructor; the cast requires a SimpleContentGenerator subclass.
      final SimpleContentGenerator generator = (SimpleContentGenerator) Class.forName( args[ 1 ] ).newInstance();
      System.out.println( runContentGenerator( generator, request ) );
    } else if ( "service".equals( kind ) ) {
      final InteractiveAdhocService service = new InteractiveAdhocService();
      try {
        final Object result;
        // With a third argument the method must take exactly one String; otherwise a no-argument
        // method is looked up, as in "service getPageFormatListJson".
        if ( args.length > 2 ) {
          final Method method = InteractiveAdhocService.class.getMethod( args[ 1 ], String.class );
          result = method.invoke( service, readArgument( args[ 2 ] ) );
        } else {
          result = InteractiveAdhocService.class.getMethod( args[ 1 ] ).invoke( service );
        }
        // A String result prints as it is; any other result prints as deep-serialized JSON.
        System.out.println( result instanceof String ? result : new JSONSerializer().deepSerialize( result ) );
      } catch ( InvocationTargetException e ) {
        // The reflection wrapper is dropped and its cause printed, so the service method's own
        // exception shows. A missing method is not caught and propagates out of main.
        System.out.println( "refused: " + e.getCause() );
      }
    } else if ( "jobs".equals( kind ) ) {
      final Response response = new AdHocJobManager().getContent( args[ 1 ] );
      // Status and headers print first; a body prints only when the entity is a StreamingOutput.
      System.out.println( response.getStatus() + " " + response.getStringHeaders() );
      if ( response.getEntity() instanceof StreamingOutput ) {
        ( (StreamingOutput) response.getEntity() ).write( System.out );
        System.out.println();
      }
    } else if ( "action".equals( kind ) ) {
      final InteractiveReportingAction action = new InteractiveReportingAction();
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The path is resolved through the registered repository, for example SAMPLE_REPORT.
      action.setInputStream( new RepositoryFileInputStream( args[ 1 ] ) );
      action.setOutputStream( out );
      action.execute();
      System.out.println( new String( out.toByteArray(), StandardCharsets.UTF_8 ) );
    } else {
      System.out.println( "usage: content <generator class> name=value... | service <method> [argument]"
        + " | jobs <job id> | action <repository path>" );
    }
    // System.exit ends the JVM even if other non-daemon threads are still running.
    System.exit( 0 );
  }
}
