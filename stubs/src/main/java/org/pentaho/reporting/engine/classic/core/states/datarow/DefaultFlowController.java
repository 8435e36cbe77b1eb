// Stand-in for the reporting engine's flow controller: parameter values, and after a design-time query its result's schema and row count.
package org.pentaho.reporting.engine.classic.core.states.datarow;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.ReportDataFactoryException;
import org.pentaho.reporting.engine.classic.core.layout.output.DefaultProcessingContext;
import org.pentaho.reporting.engine.classic.core.states.PerformanceMonitorContext;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;
import org.pentaho.reporting.engine.classic.core.wizard.DataSchema;
import org.pentaho.reporting.engine.classic.core.wizard.DataSchemaDefinition;

public class DefaultFlowController {
  private final DefaultProcessingContext processingContext;
  private final DataSchemaDefinition schemaDefinition;
  private final ReportParameterValues parameters;
  private final PerformanceMonitorContext monitorContext;
  private final TableModel data;
  private final MasterRow masterRow;

  public DefaultFlowController( final DefaultProcessingContext processingContext,
                                final DataSchemaDefinition schemaDefinition,
                                final ReportParameterValues parameters,
                                final PerformanceMonitorContext monitorContext ) {
    this( processingContext, schemaDefinition, parameters, monitorContext, null, null );
  }

  private DefaultFlowController( final DefaultProcessingContext processingContext,
                                 final DataSchemaDefinition schemaDefinition,
                                 final ReportParameterValues parameters,
                                 final PerformanceMonitorContext monitorContext,
                                 final TableModel data, final Object resourceBundleFactory ) {
    this.processingContext = processingContext;
    this.schemaDefinition = schemaDefinition;
    this.parameters = parameters;
    this.monitorContext = monitorContext;
    this.data = data;
    this.masterRow = new MasterRow( data == null ? 0 : data.getRowCount(), resourceBundleFactory );
  }

  /**
   * Runs the query with the parameter values and the row limit (DataFactory.QUERY_LIMIT); the timeout is not
   * passed on. A null query gives a controller without data.
   */
  public DefaultFlowController performDesignTimeQuery( final DataFactory dataFactory, final String query,
                                                       final int limit, final int timeout,
                                                       final Object resourceBundleFactory )
    throws ReportDataFactoryException {
    TableModel result = null;
    if ( query != null ) {
      final Map<String, Object> values = new HashMap<String, Object>();
      for ( final String name : parameters.getColumnNames() ) {
        values.put( name, parameters.get( name ) );
      }
      values.put( DataFactory.QUERY_LIMIT, Integer.valueOf( limit ) );
      result = dataFactory.queryData( query, values );
    }
    return new DefaultFlowController( processingContext, schemaDefinition, parameters, monitorContext, result,
      resourceBundleFactory );
  }

  /** The columns of the design-time result; empty before a query. */
  public DataSchema getDataSchema() {
    return new DataSchema( data );
  }

  public MasterRow getMasterRow() {
    return masterRow;
  }

  /** The master data row: its row count and the resource bundle factory it was given (none by default). */
  public static final class MasterRow {
    private final int rowCount;
    private final Object resourceBundleFactory;

    MasterRow( final int rowCount, final Object resourceBundleFactory ) {
      this.rowCount = rowCount;
      this.resourceBundleFactory = resourceBundleFactory;
    }

    public int getRowCount() {
      return rowCount;
    }

    public Object getResourceBundleFactory() {
      return resourceBundleFactory;
    }
  }
}
