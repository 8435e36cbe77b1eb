/*
 * Each test boots a fresh host. The first test starts the sample report through the async executor
 * under an id reserved beforehand and waits on the executor's future. It then fetches the finished
 * content once from AdHocJobManager and checks its headers and body. A second fetch of the same id
 * gives 404, so a result is handed out only once. The other two tests cover ids that are malformed
 * or unknown, and the headers built from a stubbed report state.
 */
package com.calrodor.iadhoc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrodor.iadhoc.Samples;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.service.executors.ExecutionMode;
import com.calrodor.iadhoc.service.executors.async.AsyncExecutionFactory;
import com.calrodor.iadhoc.service.executors.async.IAdhocExecutor;
import com.calrodor.iadhoc.service.executors.async.IAdhocReportState;
import com.calrodor.iadhoc.service.executors.async.IAsyncExecuteContent;
import com.calrodor.iadhoc.service.style.SpecificationJsonConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.junit.Before;
import org.junit.Test;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.reporting.platform.plugin.ReportContentGenerator;

/**
 * A report runs in the background and its content is fetched once with its headers; then the job
 * resource's answers.
 */
public class BackgroundJobTest {
  private File root;

  @Before
  public void setUp() throws Exception {
    root = Samples.host();
  }

  @Test
  public void backgroundRunIsFetchedOnceWithItsHeaders() throws Exception {
    // The system limit is 3 of the four sample rows. The query sorts by AMOUNT descending, so
    // Carla, Ann and Bert are kept and Dieter, with the smallest amount, is cut.
    Samples.setSetting( root, "query-limit", "3" );
    final ThinSpecification spec = Samples.salesSpec();
    final AdhocReportContentGenerator generator = Samples.generator( new AdhocReportContentGenerator(),
      "json", SpecificationJsonConverter.INSTANCE.toJson( spec, Samples.licensed() ), "sequenceNumber", "5" );
    // The id is chosen up front and passed to the factory; the assert after execute checks that
    // the executor kept it.
    final UUID reserved = UUID.randomUUID();
    final IAsyncExecuteContent executor = new AsyncExecutionFactory().getExecutor( ExecutionMode.ADHOC_REPORT, reserved );
    // The row limit here is 10, but the system limit of 3 is lower, and the headers below report
    // that the system limit was reached.
    executor.pentahoDscContent( Samples.licensed() ).reportDefinitionPath( "/" ).rowLimit( 10L )
      .renderMode( ReportContentGenerator.RENDER_TYPE.REPORT ).outputStream( new ByteArrayOutputStream() )
      .report( Samples.build( root, spec ) ).reportContentGenerator( generator );
    executor.execute();
    assertEquals( reserved, executor.getExecutionId() );
    // Waits up to 30 seconds on the background job, so the content exists before it is fetched; a
    // timeout makes the test fail.
    PentahoSystem.get( IAdhocExecutor.class ).getFuture( reserved, PentahoSessionHolder.getSession() ).get( 30, TimeUnit.SECONDS );

    final Response response = new AdHocJobManager().getContent( reserved.toString() );
    assertEquals( 200, response.getStatus() );
    assertEquals( "1", response.getHeaderString( "Page-Count" ) );
    assertEquals( "3", response.getHeaderString( "Query-Limit-System" ) );
    assertEquals( "system", response.getHeaderString( "Query-Limit-Reached" ) );
    final ByteArrayOutputStream body = new ByteArrayOutputStream();
    ( (StreamingOutput) response.getEntity() ).write( body );
    final String content = body.toString( "UTF-8" );
    assertTrue( content, content.contains( "Bert" ) && !content.contains( "Dieter" ) );
    // The report body is followed by a metadata section that begins with a marker and ends with
    // the sequence number 5 as JSON.
    assertTrue( content, content.contains( "@@PIR_METADATA_BEGIN@@" ) && content.endsWith( "\"sequenceNumber\":5}" ) );

    // The content was handed out by the first fetch, so the same id is now unknown.
    assertEquals( 404, new AdHocJobManager().getContent( reserved.toString() ).getStatus() );
  }

  @Test
  public void malformedOrUnknownJobsAreNotFound() throws Exception {
    // A string that does not parse as a UUID gets the same 404 as a well-formed id that no job
    // has.
    assertEquals( 404, new AdHocJobManager().getContent( "not-a-uuid" ).getStatus() );
    assertEquals( 404, new AdHocJobManager().getContent( UUID.randomUUID().toString() ).getStatus() );
  }

  @Test
  public void limitReachedHeaderOnlyWhenALimitWasHit() {
    // The proxy answers only two methods: getTotalPages returns 2 and getIsQueryLimitReached
    // returns false. Every other method returns null.
    final IAdhocReportState state = (IAdhocReportState) Proxy.newProxyInstance( getClass().getClassLoader(),
      new Class[] { IAdhocReportState.class }, ( proxy, method, args ) ->
        "getTotalPages".equals( method.getName() ) ? 2 : "getIsQueryLimitReached".equals( method.getName() ) ? false : null );
    final Response response = AdHocJobManager.calculateRowLimitHeaders( Response.ok(), state ).build();
    assertEquals( "2", response.getHeaderString( "Page-Count" ) );
    // Query-Limit-System still reads 5000 here, although the stubbed state offers no limit value
    // of its own.
    assertEquals( "5000", response.getHeaderString( "Query-Limit-System" ) );
    assertNull( response.getHeaderString( "Query-Limit-Reached" ) );
    // Beyond a null value, the header must be absent from the response entirely when no limit was
    // reached.
    assertFalse( response.getHeaders().containsKey( "Query-Limit-Reached" ) );
  }
}
