// Stand-in for the reporting engine's design-time data schema: the columns of the report's query, learned from one row.
package org.pentaho.reporting.engine.classic.core.designtime;

import java.util.HashMap;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.AbstractReportDefinition;
import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.designtime.datafactory.DesignTimeDataFactoryContext;
import org.pentaho.reporting.engine.classic.core.states.StateUtilities;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;
import org.pentaho.reporting.engine.classic.core.wizard.DataSchema;

public class DesignTimeDataSchemaModel {
  private final AbstractReportDefinition report;

  public DesignTimeDataSchemaModel( final AbstractReportDefinition report ) {
    this.report = report;
  }

  /** Runs the report's query (parameter defaults, limit 1); no query or a failing one gives an empty schema. */
  public DataSchema getDataSchema() {
    final DataFactory dataFactory = report.getDataFactory();
    if ( dataFactory == null || report.getQuery() == null ) {
      return new DataSchema( null );
    }
    try {
      final Map<String, Object> parameters = new HashMap<String, Object>();
      if ( report instanceof MasterReport ) {
        final ReportParameterValues values = StateUtilities.computeParameterValueSet( (MasterReport) report );
        for ( final String name : values.getColumnNames() ) {
          parameters.put( name, values.get( name ) );
        }
      }
      parameters.put( DataFactory.QUERY_LIMIT, Integer.valueOf( 1 ) );
      dataFactory.initialize( new DesignTimeDataFactoryContext() );
      try {
        // The schema holds only the query's columns, unlike the engine's design-time model, which
        // also lists parameters, expressions and environment fields.
        return new DataSchema( dataFactory.queryData( report.getQuery(), parameters ) );
      } finally {
        dataFactory.close();
      }
    } catch ( ReportProcessingException e ) {
      return new DataSchema( null );
    }
  }
}
