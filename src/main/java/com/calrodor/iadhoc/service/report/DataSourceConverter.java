/*
 * Turns the client's thin data-source models back into Pentaho reporting data factories, the
 * reverse of the thick-to-thin conversion. convertDataSource dispatches on the runtime subclass.
 * Metadata (PMD) sources become a PmdDataFactory or QuerylessDataFactory wired to a platform
 * connection provider. Static sources become a TableDataFactory holding one in-memory table. Any
 * other subclass is logged and yields null. Both builders throw on incomplete input before the
 * factory is configured.
 */
package com.calrodor.iadhoc.service.report;

import com.calrodor.iadhoc.localization.LocalizedMessages;
import com.calrodor.iadhoc.model.ThinDataSource;
import com.calrodor.iadhoc.model.ThinPmdDataSource;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.model.ThinStaticDataSource;

import java.io.Serializable;

import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.ReportDataFactoryException;
import org.pentaho.reporting.engine.classic.core.TableDataFactory;
import org.pentaho.reporting.engine.classic.core.designtime.datafactory.DesignTimeDataFactoryContext;
import org.pentaho.reporting.engine.classic.extensions.datasources.pmd.PmdDataFactory;
import org.pentaho.reporting.platform.plugin.connection.PentahoPmdConnectionProvider;
import org.pentaho.reporting.platform.plugin.datasources.QuerylessDataFactory;

/**
 * We convert from thin 'ThinDataSource' classes to full-blown mDataFactory implementations
 */
public class DataSourceConverter implements Serializable {
  private static final long serialVersionUID = -6127076739122475208L;

  public DataFactory convertDataSource(final ThinSpecification thinSpec,
                                       final ThinDataSource dataSource, 
                                       final IPentahoSession session)
      throws ReportDataFactoryException {
    if (dataSource instanceof ThinPmdDataSource) {
      return convertPmdDataSource(thinSpec, (ThinPmdDataSource) dataSource, session);
    } else if (dataSource instanceof ThinStaticDataSource) {
      return convertStaticDataSource((ThinStaticDataSource) dataSource);
    } else {
      // Unsupported subclasses are not treated as an error: the warning names the concrete class
      // and null is returned, so callers must check for null before using the factory.
      Log log = LogFactory.getLog(DataSourceConverter.class);
      if (log.isWarnEnabled()) {
        log.warn(LocalizedMessages.getMessageWith1Arg("DataSourceConverter.ERROR_0001_UNSUPPORTED_DATA_SOURCE_TYPE", dataSource.getClass().getName()));
      }
      return null;
    }
  }

  private PmdDataFactory convertPmdDataSource(final ThinSpecification thinSpec,
                                              final ThinPmdDataSource dataSource,
                                              final IPentahoSession session) throws ReportDataFactoryException {
    // All four fields are required; a missing one fails with a bare NullPointerException before
    // any factory is created.
    if (dataSource.getName() == null ||
        dataSource.getDomainId() == null ||
        dataSource.getQuery() == null ||
        dataSource.getXmi() == null) {
      throw new NullPointerException();
    }

    // The queryless flag only chooses the subclass, and both get the same PmdDataFactory
    // configuration below. The query is registered under the source's name, so a report asking for
    // that name runs it.
    PmdDataFactory df = (dataSource.isQueryless() ? new QuerylessDataFactory() : new PmdDataFactory());
    PentahoPmdConnectionProvider connProvider = new PentahoPmdConnectionProvider();
    df.setConnectionProvider(connProvider);
    df.setDomainId(dataSource.getDomainId());
    df.setQuery(dataSource.getName(), dataSource.getQuery());
    String xmi = dataSource.getXmi();
    
    if (xmi != null) {
      if (!xmi.endsWith(".xmi")) { //$NON-NLS-1$
        xmi += "/" + "metadata.xmi"; //$NON-NLS-1$ //$NON-NLS-2$
      }
      xmi = "pentaho2://" + xmi; //$NON-NLS-1$
    }
    df.initialize(new DesignTimeDataFactoryContext());
    df.setXmiFile(xmi);

    return df;
  }

  public TableDataFactory convertStaticDataSource(final ThinStaticDataSource dataSource) {
    TableDataFactory df = new TableDataFactory();

    // Name, column names and rows are required: null fails with NullPointerException, and zero
    // rows or zero columns with IllegalArgumentException, so an empty static table cannot be
    // built.
    if (dataSource.getName() == null ||
        dataSource.getColumnNames() == null ||
        dataSource.getValues() == null) {
      throw new NullPointerException();
    }
    if (dataSource.getValues().length == 0 || dataSource.getColumnNames().length == 0) {
      throw new IllegalArgumentException();
    }
    // Each inner array of values becomes one row, matched to the column names by position; the
    // table is registered under the source name so queries by that name return it.
    DefaultTableModel tableModel = new DefaultTableModel(dataSource.getValues(), dataSource.getColumnNames());
    df.addTable(dataSource.getName(), tableModel);

    return df;
  }
}
