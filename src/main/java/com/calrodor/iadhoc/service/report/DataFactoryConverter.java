package com.calrodor.iadhoc.service.report;

import com.calrodor.iadhoc.localization.LocalizedMessages;
import com.calrodor.iadhoc.model.ThinDataSource;
import com.calrodor.iadhoc.model.ThinPmdDataSource;
import com.calrodor.iadhoc.model.ThinStaticDataSource;
import com.calrodor.iadhoc.service.SqlQueryGenerator;

import java.io.Serializable;

import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.pms.core.exception.PentahoMetadataException;
import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.TableDataFactory;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterDefinitionEntry;
import org.pentaho.reporting.engine.classic.core.util.beans.BeanException;
import org.pentaho.reporting.engine.classic.extensions.datasources.pmd.PmdDataFactory;
import org.pentaho.reporting.platform.plugin.ParameterXmlContentHandler;
import org.pentaho.reporting.platform.plugin.datasources.QuerylessDataFactory;

/**
 * We convert from thick 'mDataFactory' classes to thin 'ThinDatasource' classes
 */
public class DataFactoryConverter implements Serializable {
  private static final long serialVersionUID = -4566293817332070801L;

  /**
   * Maps a thick factory to its thin counterpart for the client. Unsupported factory types are
   * logged at warn level and return null rather than throwing.
   */
  public ThinDataSource convertDataFactory(final String queryName,
                                           final DataFactory dataFactory,
                                           final ParameterDefinitionEntry cmLookup,
                                           final ParameterContext params)
      throws ReportProcessingException, BeanException {
    if (dataFactory instanceof PmdDataFactory) {
      return convertPmdFactory(queryName, (PmdDataFactory) dataFactory);
    } else if (dataFactory instanceof TableDataFactory) {
      return convertTableFactory(queryName, (TableDataFactory) dataFactory, cmLookup, params);
    } else {
      Log log = LogFactory.getLog(DataFactoryConverter.class);
      if (log.isWarnEnabled()) {
        log.warn(LocalizedMessages.getMessageWith1Arg("DataFactoryConverter.ERROR_0001_UNSUPPORTED_DATA_FACTORY_TYPE", dataFactory.getClass().getName()));
      }
      return null;
    }
  }

  /**
   * Copies the query, XMI location, domain id and name into the thin model. A null query leaves
   * both the query and the logical model id null.
   */
  private ThinPmdDataSource convertPmdFactory(final String queryName, final PmdDataFactory dataFactory) throws ReportProcessingException {
    // copy all of the basic properties: query, xmi, domain id, name
    String logicalModelId = null;
    String query = dataFactory.getQuery(queryName);
    if (query != null) {
      try {
        // the query should give the logical model id, but we aren't sure it is still in the 
        // metadata, so this is an optional property for us
        logicalModelId = SqlQueryGenerator.INSTANCE.parseQuery(query).getLogicalModel().getId();
      } catch (PentahoMetadataException e) {
        throw new ReportProcessingException(LocalizedMessages.getMessage("InteractiveAdhocReportUtils.ERROR_0002_UNABLE_TO_LOAD_REPORT_QUERY"), e);
      }
    }
    String xmi = dataFactory.getXmiFile();

    int index = xmi.indexOf("//");
    if (index != -1) {
      xmi = xmi.substring(index + 2);
    }

    ThinPmdDataSource dataSource = new ThinPmdDataSource(queryName, dataFactory.getDomainId(), logicalModelId, xmi, query);
    // The queryless flag lets DataSourceConverter rebuild the same factory subclass.
    dataSource.setQueryless(dataFactory instanceof QuerylessDataFactory);
    return dataSource;
  }

  /**
   * Convert a TableDataFactory's table into a thin DataSource model for use by the client
   * @param queryName the query name
   * @param tableDataFactory the data factory storing the data
   * @param cmLookup the lookup to convert values into a usable form
   * @param params the data's context
   * @return a new ThinDataSource of type static
   * @throws BeanException when a bean conversion error occurs
   */
  private ThinDataSource convertTableFactory(final String queryName,
                                             final TableDataFactory tableDataFactory,
                                             final ParameterDefinitionEntry cmLookup,
                                             final ParameterContext params) throws BeanException {
    ThinStaticDataSource dataSource = new ThinStaticDataSource(queryName);
    TableModel tableModel = tableDataFactory.getTable(queryName);

    String[] columnNames = new String[tableModel.getColumnCount()];
    for (int i = 0; i < tableModel.getColumnCount(); i++) {
      columnNames[i] = tableModel.getColumnName(i);
    }
    // The array is rows by columns, so an empty table gives an empty array, not null.
    String[][] values = new String[tableModel.getRowCount()][tableModel.getColumnCount()];
    
    Class<?> valueType = null;
    if (cmLookup != null) {
      // For multi-select parameters the value type is an array, so each cell is converted using
      // the component type. For example, String[] becomes String.
      valueType = cmLookup.getValueType().isArray() ? cmLookup.getValueType().getComponentType() : cmLookup.getValueType();
    }
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      for (int j = 0; j < tableModel.getColumnCount(); j++) {
        // if we do not have column metadata, just transform whatever we have. Otherwise, use the metadata as a guideline

        if (cmLookup == null) {
          // Without column metadata, null cells stay null and every other cell uses its
          // toString().
          Object val = tableModel.getValueAt(i, j);
          values[i][j] = (val == null) ? null : val.toString();
        } else {
          values[i][j] = ParameterXmlContentHandler.convertParameterValueToString(cmLookup, params, tableModel.getValueAt(i, j), valueType);
        }
      }
    }
    dataSource.setColumnNames(columnNames);
    dataSource.setValues(values);
    return dataSource;
  }
}
