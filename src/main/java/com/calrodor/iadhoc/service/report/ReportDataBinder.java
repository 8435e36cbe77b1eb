/*
 * Rebuilds a report's compound data factory from a thin specification. bindDataFactories empties
 * the report's existing CompoundDataFactory in place and adds one factory per convertible data
 * source. It then points the report at the query named default, or, when the specification is
 * empty, adds a placeholder table and points the report at that instead. The singleton INSTANCE
 * holds only constants, so it can be shared.
 */
package com.calrodor.iadhoc.service.report;

import com.calrodor.iadhoc.model.ThinDataSource;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.model.ThinSpecificationUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.reporting.engine.classic.core.CompoundDataFactory;
import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.TableDataFactory;

public class ReportDataBinder {
  public static final ReportDataBinder INSTANCE = new ReportDataBinder();

  private static final String PLACEHOLDER_COLUMN = "placeholder"; //$NON-NLS-1$
  public static final String EMPTY_QUERY_NAME = "default-empty"; //$NON-NLS-1$
  public static final int ROW_COUNT = 10;

  /**
   * Data sources the converter cannot handle come back as null and are skipped, so the list can be
   * shorter than the specification's source list; a null source list gives an empty list.
   */
  private List<DataFactory> buildDataFactories(final ThinSpecification thinSpec, final IPentahoSession session) throws ReportProcessingException {
    final List<DataFactory> dataFactories = new ArrayList<DataFactory>();
    DataSourceConverter dsConverter = new DataSourceConverter();
    if (thinSpec.getDataSources() != null) {
      for (final ThinDataSource ds : thinSpec.getDataSources()) {
        final DataFactory df = dsConverter.convertDataSource(thinSpec, ds, session);
        if (df != null) {
          dataFactories.add(df);
        }
      }
    }
    return dataFactories;
  }

  private TableDataFactory createEmptyFactory() {
    // One column named placeholder with ROW_COUNT (ten) rows whose cells are all null, so an empty
    // specification still has a query that returns rows.
    final TableModel tableModel = new DefaultTableModel(new Object[] { PLACEHOLDER_COLUMN }, ROW_COUNT);
    final TableDataFactory df = new TableDataFactory();
    df.addTable(EMPTY_QUERY_NAME, tableModel);
    return df;
  }

  public CompoundDataFactory bindDataFactories(final ThinSpecification thinSpec,
                                               final MasterReport report, final IPentahoSession session)
      throws ReportProcessingException {
    // The report must already carry a CompoundDataFactory; any other factory type fails with
    // ClassCastException. Removing index 0 until the size is zero clears it in place, so the
    // report keeps the same factory object.
    final CompoundDataFactory cdf = (CompoundDataFactory) report.getDataFactory();

    while (cdf.size() > 0) {
      cdf.remove(0);
    }
    final List<DataFactory> dataFactories = buildDataFactories(thinSpec, session);
    for (final DataFactory df : dataFactories) {
      cdf.add(df);
    }
    // For a non-empty specification any placeholder factory still found is removed and the report
    // runs the query named default.
    if (!ThinSpecificationUtils.INSTANCE.isEmpty(thinSpec)) {
      final DataFactory tempDF = cdf.getDataFactoryForQuery(EMPTY_QUERY_NAME);
      if (tempDF != null) {
        cdf.remove(tempDF);
      }
      report.setQuery("default"); //$NON-NLS-1$
    } else {
      cdf.add(createEmptyFactory());
      report.setQuery(EMPTY_QUERY_NAME);
    }
    return cdf;
  }
}
