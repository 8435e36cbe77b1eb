/*
 * Builds a version 2 sales specification with four filters bound to parameter names and one list
 * parameter of its own. It is run in PARAMETER mode for the parameter XML and in REPORT mode for
 * the metadata. The XML checks cut the document between one parameter name and the next, so they
 * rely on the order country, orderDate, minAmount, maxAmount, customer. ParameterEntryBuilder is
 * then checked directly, and building must refuse a filter on a column outside the model.
 */
package com.calrodor.iadhoc.service.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calrodor.iadhoc.Samples;
import com.calrodor.iadhoc.model.ThinFilter;
import com.calrodor.iadhoc.model.ThinListParameter;
import com.calrodor.iadhoc.model.ThinParameter;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.service.AdhocReportContentGenerator;
import com.calrodor.iadhoc.service.executors.DefaultExecutorFactory;
import com.calrodor.iadhoc.service.executors.ExecutionMode;
import com.calrodor.iadhoc.service.style.SpecificationJsonConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterDefinitionEntry;
import org.pentaho.reporting.platform.plugin.ReportContentGenerator;

/**
 * The filters and the specification's own parameters become report parameters, shown as parameter
 * XML; then the rules of the conversion.
 */
public class ParametersTest {
  private File root;

  @Before
  public void setUp() throws Exception {
    root = Samples.host();
  }

  /**
   * A filter on a column with an operator, bound to a parameter name. The varargs become its
   * values, which is an empty array when none are given, as for maxAmount.
   */
  private static ThinFilter filter( final String column, final String operator, final String parameter,
                                    final String... values ) {
    final ThinFilter filter = new ThinFilter();
    filter.setColumn( column );
    filter.setOperator( operator );
    filter.setParameterName( parameter );
    filter.setValue( values );
    return filter;
  }

  private static ThinSpecification parameterSpec() {
    final ThinSpecification spec = Samples.salesSpec();
    spec.setVersion( 2 );
    // Each filter carries a parameter name, and the given values become the parameter's defaults.
    // maxAmount has none, so its section must hold no default-value.
    spec.setFilters( new ThinFilter[] { filter( "COUNTRY", "EQUAL", "country", "USA", "Japan" ),
      filter( "ORDER_DATE", "EQUAL", "orderDate", "2024-01-15" ), filter( "AMOUNT", "GREATER_THAN", "minAmount", "100" ),
      filter( "AMOUNT", "LESS_THAN", "maxAmount" ) } );
    // The specification's own parameter: choices come from the "default" query with CUSTOMER as
    // both key and text, and the default is Ann.
    final ThinListParameter customer = new ThinListParameter();
    customer.setName( "customer" );
    customer.setLabel( "Pick a customer" );
    customer.setValueType( String.class.getName() );
    customer.setQuery( "default" );
    customer.setKeyColumn( "CUSTOMER" );
    customer.setTextColumn( "CUSTOMER" );
    customer.setDefaultValue( new String[] { "Ann" } );
    spec.setParameters( new ThinParameter[] { customer } );
    return spec;
  }

  /**
   * Same flow as a plain report run, but the caller chooses the render mode, and sequenceNumber is
   * fixed at "3".
   */
  private String run( final ThinSpecification spec, final ReportContentGenerator.RENDER_TYPE mode ) throws Exception {
    final MasterReport report = Samples.build( root, spec );
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final AdhocReportContentGenerator generator = Samples.generator( new AdhocReportContentGenerator(),
      "json", SpecificationJsonConverter.INSTANCE.toJson( spec, Samples.licensed() ), "sequenceNumber", "3" );
    new DefaultExecutorFactory().getExecutor( ExecutionMode.ADHOC_REPORT, UUID.randomUUID() )
      .pentahoDscContent( Samples.licensed() ).reportDefinitionPath( "/" ).rowLimit( -1L ).renderMode( mode )
      .outputStream( out ).report( report ).reportContentGenerator( generator ).execute();
    return out.toString( "UTF-8" );
  }

  @Test
  public void filtersAndParametersAreShownAsParameterXml() throws Exception {
    final String xml = run( parameterSpec(), ReportContentGenerator.RENDER_TYPE.PARAMETER );
    // The country section lies between its own name and orderDate's. A filter parameter must be
    // hidden and offer both values as keys, and only the first value, USA, is expected as its
    // default.
    final String country = xml.substring( xml.indexOf( "name=\"country\"" ), xml.indexOf( "name=\"orderDate\"" ) );
    assertTrue( xml, country.contains( "is-hidden=\"true\"" ) );
    assertTrue( xml, country.contains( "key=\"USA\"" ) && country.contains( "key=\"Japan\"" ) );
    assertTrue( xml, country.contains( "<default-value>USA</default-value>" ) );
    final String orderDate = xml.substring( xml.indexOf( "name=\"orderDate\"" ), xml.indexOf( "name=\"minAmount\"" ) );
    // A date column gets a date picker, and a numeric column gets java.math.BigDecimal as its
    // type.
    assertTrue( xml, orderDate.contains( "datepicker" ) && orderDate.contains( "<default-value>2024-01-15</default-value>" ) );
    final String minAmount = xml.substring( xml.indexOf( "name=\"minAmount\"" ), xml.indexOf( "name=\"maxAmount\"" ) );
    assertTrue( xml, minAmount.contains( "java.math.BigDecimal" ) && minAmount.contains( "<default-value>100</default-value>" ) );
    assertFalse( xml, xml.substring( xml.indexOf( "name=\"maxAmount\"" ), xml.indexOf( "name=\"customer\"" ) ).contains( "default-value" ) );
    final String customer = xml.substring( xml.indexOf( "name=\"customer\"" ) );
    // The specification's own parameter stays visible, shows its label, defaults to Ann and lists
    // keys from the data, such as Dieter.
    assertTrue( xml, customer.contains( "is-hidden=\"false\"" ) && customer.contains( "Pick a customer" ) );
    assertTrue( xml, customer.contains( "<default-value>Ann</default-value>" ) && customer.contains( "key=\"Dieter\"" ) );

    // The metadata lists only the specification's own parameter; the four filter parameters are
    // not echoed there.
    final String metadata = run( parameterSpec(), ReportContentGenerator.RENDER_TYPE.REPORT ).split( "@@PIR_METADATA_BEGIN@@" )[ 1 ];
    final JSONArray parameters = new JSONObject( metadata ).getJSONObject( "thinSpec" ).getJSONArray( "parameters" );
    assertEquals( 1, parameters.length() );
    assertEquals( "customer", parameters.getJSONObject( 0 ).getString( "name" ) );
    assertEquals( "Pick a customer", parameters.getJSONObject( 0 ).getString( "label" ) );
  }

  @Test
  public void listParameterDefaultsAreSplitAndTypesChecked() throws Exception {
    final DefaultParameterContext context = new DefaultParameterContext( new MasterReport() );
    final ThinListParameter list = new ThinListParameter();
    list.setName( "countries" );
    list.setValueType( String.class.getName() );
    list.setMultiSelect( true );
    // The single default "USA,Japan" on a multi-select list must be split at the comma into two
    // values, and the entry's type becomes String[].
    list.setDefaultValue( new String[] { "USA,Japan" } );
    final ParameterDefinitionEntry entry = new ParameterEntryBuilder().convert( list, context );
    assertEquals( String[].class, entry.getValueType() );
    assertArrayEquals( new String[] { "USA", "Japan" }, (Object[]) entry.getDefaultValue( context ) );

    final ThinParameter unknown = new ThinParameter();
    unknown.setName( "x" );
    // A value type naming no loadable class must fail with a ReportProcessingException whose
    // message names that type.
    unknown.setValueType( "no.such.Type" );
    try {
      new ParameterEntryBuilder().convert( unknown, context );
      fail();
    } catch ( ReportProcessingException expected ) {
      assertTrue( expected.getMessage().contains( "no.such.Type" ) );
    }
  }

  @Test( expected = IllegalArgumentException.class )
  public void filterOnAColumnOutsideTheModelIsRefused() throws Exception {
    final ThinSpecification spec = Samples.salesSpec();
    // PRICE is not a column of the model, so building the report must throw
    // IllegalArgumentException.
    spec.setFilters( new ThinFilter[] { filter( "PRICE", "EQUAL", "price", "1" ) } );
    Samples.build( root, spec );
  }
}
