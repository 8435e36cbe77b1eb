/*
 * Brings up the sample host, then checks four things: SQL generated by InteractiveAdhocService
 * from the example MQL, the JSON reply of the formula validator, the flattening of AND/OR formulas
 * by FormulaFilterParser, and the reading of negated and IN conditions by createFilter.
 */
package com.calrodor.iadhoc.service.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrodor.iadhoc.Samples;
import com.calrodor.iadhoc.model.ThinFilter;
import com.calrodor.iadhoc.model.ThinFilterExpression;
import com.calrodor.iadhoc.service.InteractiveAdhocService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * MQL to SQL, formula syntax and the filter rules they rest on.
 */
public class MetadataQueryTest {

  @Before
  public void setUp() throws Exception {
    // Only the host setup is needed here, so the returned root is not kept.
    Samples.host();
  }

  @Test
  public void sqlIsGeneratedFromTheMetadataQuery() throws Exception {
    // The MQL is read from example/sample-query.xml, relative to the working directory.
    final String mql = new String( Files.readAllBytes( Paths.get( "example/sample-query.xml" ) ), StandardCharsets.UTF_8 );
    final String sql = new InteractiveAdhocService().getSqlQuery( mql );
    assertTrue( sql, sql.startsWith( "SELECT DISTINCT ORDERS.CUSTOMER" ) );
    assertTrue( sql, sql.contains( "ORDERS.AMOUNT" ) && sql.contains( "ORDERS.ORDER_DATE" ) );
    // Filter values are bound as "?" placeholders, which is why the literal USA never appears in
    // the SQL.
    assertTrue( sql, sql.contains( "ORDERS.COUNTRY = ?" ) && sql.contains( "ORDERS.AMOUNT > ?" ) );
    assertTrue( sql, sql.contains( "ORDER BY" ) && sql.endsWith( "DESC" ) );
    assertFalse( sql, sql.contains( "USA" ) );

    // Renaming AMOUNT to PRICE, a column the model lacks, makes getSqlQuery return a message
    // naming PRICE instead of SQL. getSqlQueryjson wraps successful SQL in a JSON object under
    // "sql".
    final String unknown = new InteractiveAdhocService().getSqlQuery( mql.replace( "<column>AMOUNT", "<column>PRICE" ) );
    assertTrue( unknown, unknown.contains( "PRICE" ) && !unknown.startsWith( "SELECT" ) );
    assertTrue( new InteractiveAdhocService().getSqlQueryjson( mql ).startsWith( "{\"sql\":\"SELECT" ) );
  }

  @Test
  public void formulaSyntaxIsChecked() {
    final InteractiveAdhocService service = new InteractiveAdhocService();
    // A valid formula yields code "OK" with message "true"; a formula whose closing parenthesis is
    // missing yields text naming ParseException.
    assertEquals( "{\"code\":\"OK\",\"message\":\"true\"}", service.validateMQLFormula( "AND([a.b]=\"x\";[a.c]>2)" ) );
    assertTrue( service.validateMQLFormula( "AND([a.b]=\"x\"" ).contains( "ParseException" ) );
  }

  @Test
  public void logicalCombinationsAreFlattenedIntoLinkedExpressions() throws Exception {
    assertFalse( FormulaFilterParser.isLogicalCombination( "[ORDERS.COUNTRY] = \"USA\"" ) );
    final String formula = "AND([ORDERS.COUNTRY] = \"USA\"; [ORDERS.AMOUNT] > 100)";
    assertTrue( FormulaFilterParser.isLogicalCombination( formula ) );
    // AND of two conditions flattens into three expressions. The two conditions come first, in
    // formula order, and the AND combination comes last; each condition's parent has the
    // combination's id.
    final List<ThinFilterExpression> expressions = FormulaFilterParser.parseFilter( formula );
    assertEquals( 3, expressions.size() );
    final ThinFilterExpression combination = expressions.get( 2 );
    assertEquals( ThinFilterExpression.ExpressionType.COMBINATION, combination.getType() );
    assertEquals( "AND", combination.getValue() );
    for ( final ThinFilterExpression expression : expressions.subList( 0, 2 ) ) {
      assertEquals( ThinFilterExpression.ExpressionType.EXPRESSION, expression.getType() );
      assertEquals( combination.getId(), expression.getParent().getId() );
    }
    assertEquals( "[ORDERS.AMOUNT] > 100", expressions.get( 1 ).getValue() );
  }

  @Test
  public void negatedAndListConditionsBecomeFilters() {
    // NOT around EQUALS becomes an EQUAL filter on COUNTRY, and " NOT" is appended to the given
    // "AND" combination type.
    final ThinFilter negated = ReportSpecificationBuilder.INSTANCE.createFilter( "NOT(EQUALS([ORDERS.COUNTRY];\"USA\"))", "AND" );
    assertEquals( "COUNTRY", negated.getColumn() );
    assertEquals( "AND NOT", negated.getCombinationType() );
    assertEquals( "EQUAL", negated.getOperator() );
    assertArrayEquals( new String[] { "USA" }, negated.getValue() );

    // IN keeps the given "OR" and every listed value in order; with no aggregation in the column
    // reference, the aggregation type stays null.
    final ThinFilter list = ReportSpecificationBuilder.INSTANCE.createFilter( "IN([ORDERS.COUNTRY];\"USA\";\"Japan\")", "OR" );
    assertEquals( "OR", list.getCombinationType() );
    assertEquals( "IN", list.getOperator() );
    assertArrayEquals( new String[] { "USA", "Japan" }, list.getValue() );
    assertNull( list.getSelectedAggType() );
  }
}
