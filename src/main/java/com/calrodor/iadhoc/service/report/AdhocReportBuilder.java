/*
 * Turns a ThinSpecification into a finished MasterReport. buildReport loads a base report through
 * the report loader and hands it to generateReport. generateReport rebuilds the page setup from
 * the spec, binds data factories, converts the spec's fields and groups into a wizard
 * specification, runs wizard pre-processing on the report that processReport returns, and then
 * adds a title, parameters and attributes before it removes the wizard pre-processors. Filter
 * parameters are built from the spec's filters and the metadata query, and list choices come from
 * a TableDataFactory inside the bound compound data factory. Converting the detail fields also
 * writes missing header alignments back onto the spec's own fields.
 */
package com.calrodor.iadhoc.service.report;

import com.calrodor.iadhoc.model.ExtendedDetailField;
import com.calrodor.iadhoc.model.ThinDetailField;
import com.calrodor.iadhoc.model.ThinFilter;
import com.calrodor.iadhoc.model.ThinGroupDefinition;
import com.calrodor.iadhoc.model.ThinLabel;
import com.calrodor.iadhoc.model.ThinLength;
import com.calrodor.iadhoc.model.ThinParameter;
import com.calrodor.iadhoc.model.ThinPmdDataSource;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.model.ThinSpecificationUtils;
import com.calrodor.iadhoc.service.AdhocWizardProcessorUtil;
import com.calrodor.iadhoc.service.PageFormatHelper;
import com.calrodor.iadhoc.service.ReportWizardHelper;
import com.calrodor.iadhoc.service.SqlQueryGenerator;
import com.calrodor.iadhoc.service.ThinSpecReportLoader;
import com.calrodor.iadhoc.service.style.AlignmentConverter;
import com.calrodor.iadhoc.service.style.LengthUnitConverter;
import com.calrodor.iadhoc.localization.LocalizedMessages;

import java.awt.Insets;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.lang.StringUtils;
import org.pentaho.metadata.model.LogicalColumn;
import org.pentaho.metadata.model.LogicalModel;
import org.pentaho.metadata.model.concept.types.Alignment;
import org.pentaho.metadata.model.concept.types.DataType;
import org.pentaho.metadata.model.concept.types.FieldType;
import org.pentaho.metadata.query.model.Query;
import org.pentaho.metadata.repository.IMetadataDomainRepository;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.pms.core.exception.PentahoMetadataException;
import org.pentaho.reporting.engine.classic.core.Band;
import org.pentaho.reporting.engine.classic.core.ClassicEngineBoot;
import org.pentaho.reporting.engine.classic.core.CompoundDataFactory;
import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.ElementAlignment;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.SimplePageDefinition;
import org.pentaho.reporting.engine.classic.core.TableDataFactory;
import org.pentaho.reporting.engine.classic.core.function.FormulaExpression;
import org.pentaho.reporting.engine.classic.core.layout.output.DefaultProcessingContext;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultListParameter;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultParameterDefinition;
import org.pentaho.reporting.engine.classic.core.parameters.ModifiableReportParameterDefinition;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterDefinitionEntry;
import org.pentaho.reporting.engine.classic.core.parameters.PlainParameter;
import org.pentaho.reporting.engine.classic.core.states.PerformanceMonitorContext;
import org.pentaho.reporting.engine.classic.core.states.datarow.DefaultFlowController;
import org.pentaho.reporting.engine.classic.core.util.PageFormatFactory;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;
import org.pentaho.reporting.engine.classic.wizard.model.DefaultGroupDefinition;
import org.pentaho.reporting.engine.classic.wizard.model.DefaultWizardSpecification;
import org.pentaho.reporting.engine.classic.wizard.model.DetailFieldDefinition;
import org.pentaho.reporting.engine.classic.wizard.model.GroupDefinition;
import org.pentaho.reporting.engine.classic.wizard.model.GroupType;
import org.pentaho.reporting.engine.classic.wizard.model.Length;
import org.pentaho.reporting.engine.classic.wizard.model.RootBandDefinition;
import org.pentaho.reporting.engine.classic.wizard.model.WizardSpecification;
import org.pentaho.reporting.libraries.resourceloader.ResourceException;
import org.pentaho.reporting.platform.plugin.ReportContentUtil;

/**
 * The class reaches its collaborators only through the package-private accessors at the end, so a
 * subclass in the same package can replace any of them.
 */
public class AdhocReportBuilder extends ReportBuilderBase {
  /**
   * Singleton instance.
   */
  public static final AdhocReportBuilder INSTANCE = new AdhocReportBuilder();

  /**
   * This prefix is used twice: to name the choice-table query of each list parameter, and to find
   * a TableDataFactory that already sits in the compound data factory.
   */
  public static final String QUERY_FOR_FILTER_PREFIX = "query-for-filter-";

  /**
   * Column names of each choice table, which are also the key and value columns the list
   * parameters read from that table.
   */
  public static final String KEY_NAME = "key";
  public static final String VALUE_NAME = "value";

  /**
   * The loaded report is only a base. generateReport may return a different report object, and
   * that is the one returned here.
   */
  public MasterReport buildReport(final ThinSpecification thinSpec, final IPentahoSession session)
      throws ResourceException, IOException, ClassNotFoundException, ReportProcessingException,
      PentahoMetadataException {
    final MasterReport report = getReportLoader().loadReport(thinSpec);
    return generateReport(report, thinSpec, session);
  }

  /**
   * Creates a page definition.  This is where basic margins, page orientation, etc. information is set up.
   */
  private SimplePageDefinition createPageDefinition(final MasterReport report, final ThinSpecification adhocSpec) {
    // The first page format of the report's current page definition gives the defaults for every
    // page setting the spec leaves unset.
    final SimplePageDefinition pageDefinition =
        buildPageDefinition(adhocSpec, report.getPageDefinition().getPageFormat(0));
    // The report is scaled to the new page width here, after the new definition is built and
    // before the caller installs it.
    PageFormatHelper.scaleToPageWidth(report, pageDefinition);
    return pageDefinition;
  }

  /**
   * A value of -1 for orientation, or a null page format, means "keep what the old page format
   * had". Margins are computed with the final orientation, because landscape rotates them.
   */
  private SimplePageDefinition buildPageDefinition(final ThinSpecification spec, final PageFormat oldPf) {
    final Paper paper = (spec.getPageFormat() == null) ? oldPf.getPaper()
        : PageFormatFactory.getInstance().createPaper(spec.getPageFormat());
    int orientation = oldPf.getOrientation();
    if (spec.getOrientation() != -1) {
      orientation = spec.getOrientation();
    }
    final Insets margins = computeMargins(spec, oldPf, orientation);
    final PageFormat pageFormat = PageFormatFactory.getInstance().createPageFormat(paper, orientation);
    PageFormatFactory.getInstance().setPageMargins(pageFormat, margins);
    return new SimplePageDefinition(pageFormat);
  }

  /**
   * Each margin in the spec replaces the old margin unless it is -1, so a spec can override some
   * sides and keep the rest.
   */
  private Insets computeMargins(final ThinSpecification resultSpec, final PageFormat oldPf, final int orientation) {
    final Insets margins = PageFormatFactory.getInstance().getPageMargins(oldPf);
    if (resultSpec.getMarginTop() != -1) {
      margins.top = resultSpec.getMarginTop();
    }
    if (resultSpec.getMarginBottom() != -1) {
      margins.bottom = resultSpec.getMarginBottom();
    }
    if (resultSpec.getMarginLeft() != -1) {
      margins.left = resultSpec.getMarginLeft();
    }
    if (resultSpec.getMarginRight() != -1) {
      margins.right = resultSpec.getMarginRight();
    }
    // Landscape pages get the margins rotated by a quarter turn.
    if (orientation == PageFormat.LANDSCAPE) {
      // Example: top 10, right 20, bottom 30, left 40 become top 20, right 30, bottom 40, left 10,
      // with each side taking the next one clockwise.
      final int t = margins.top;
      margins.top = margins.right;
      margins.right = margins.bottom;
      margins.bottom = margins.left;
      margins.left = t;
    }
    return margins;
  }

  /**
   * A null array returns null, so the caller keeps the wizard spec's default fields. An empty
   * array returns an empty array. The order of the input fields is kept index for index.
   */
  private DetailFieldDefinition[] convertDetailFields(
      final ThinDetailField[] detailFields, final ThinSpecification thinSpec)
      throws ClassNotFoundException {
    if (detailFields == null) {
      return null;
    }
    if (detailFields.length == 0) {
      return new ExtendedDetailField[0];
    }
    final ExtendedDetailField[] convertedFields = new ExtendedDetailField[detailFields.length];
    int index = 0;
    final ThinPmdDataSource dataSource = getDefaultDataSource(thinSpec);
    final String domainId = (dataSource == null) ? null : dataSource.getDomainId();
    final String modelId = (dataSource == null) ? null : dataSource.getModelId();
    // The logical model is looked up once per call and shared by every field in the loop; without a
    // domain there is none.
    final LogicalModel model = (domainId == null) ? null
        : getMetadataRepository().getDomain(domainId).findLogicalModel(modelId);
    for (final ThinDetailField detailField : detailFields) {
      final ExtendedDetailField newField = new ExtendedDetailField();
      convertedFields[index] = newField;
      newField.setHeaderFormat(detailField.getHeaderFormat());
      newField.setItemFormat(detailField.getItemFormat());
      newField.setReportSummaryFormat(detailField.getReportSummaryFormat());
      newField.setDataFormat(detailField.getDataFormat());
      newField.setDisplayName(detailField.getDisplayName());
      newField.setField(detailField.getField());
      newField.setNullString(detailField.getNullString());
      newField.setAggregationFunctionClassname(detailField.getAggregationFunctionClassname());
      // An alignment is derived only when the field has a header format with no alignment name and
      // both the domain and the model ids are known. The result is written onto the input field's
      // header format, which was already handed to the new field above.
      if (detailField.getHeaderFormat() != null
          && detailField.getHeaderFormat().getHorizontalAlignmentName() == null && domainId != null && modelId != null) {
        final LogicalColumn column = model.findLogicalColumn(detailField.getField());
        final DataType dataType = column.getDataType();
        final FieldType fieldType = column.getFieldType();
        final Object alignment = column.getProperty("alignment");
        // An explicit "alignment" property on the column wins, but only LEFT, RIGHT and CENTERED
        // set anything. Without that property, FACT columns and numeric OTHER columns align right,
        // and every other case aligns left.
        if (alignment instanceof Alignment) {
          if (alignment == Alignment.LEFT) {
            detailField.getHeaderFormat().setHorizontalAlignmentName(ElementAlignment.LEFT.toString());
          } else if (alignment == Alignment.RIGHT) {
            detailField.getHeaderFormat().setHorizontalAlignmentName(ElementAlignment.RIGHT.toString());
          } else if (alignment == Alignment.CENTERED) {
            detailField.getHeaderFormat().setHorizontalAlignmentName(ElementAlignment.CENTER.toString());
          }
        } else if (fieldType == FieldType.FACT) {
          detailField.getHeaderFormat().setHorizontalAlignmentName(ElementAlignment.RIGHT.toString());
        } else if (fieldType == FieldType.OTHER && dataType == DataType.NUMERIC) {
          detailField.getHeaderFormat().setHorizontalAlignmentName(ElementAlignment.RIGHT.toString());
        } else {
          detailField.getHeaderFormat().setHorizontalAlignmentName(ElementAlignment.LEFT.toString());
        }
      }
      // A field with no width keeps the default width of the new field.
      if (detailField.getWidth() != null) {
        newField.setWidth(convertLength(detailField.getWidth()));
      }
      index++;
    }
    return convertedFields;
  }

  /**
   * Only the unit is translated, through LengthUnitConverter. The numeric value is passed through
   * unchanged.
   */
  private Length convertLength(final ThinLength adhocLength) {
    return new Length(LengthUnitConverter.INSTANCE.getLengthUnit(adhocLength.getLengthUnit()), adhocLength.getValue());
  }

  /**
   * The null and empty rules are the same as for detail fields. A null array makes the caller keep
   * the wizard spec's default groups.
   */
  private GroupDefinition[] convertGroups(final ThinGroupDefinition[] groupDefinitions) {
    if (groupDefinitions == null) {
      return null;
    }
    if (groupDefinitions.length == 0) {
      return new GroupDefinition[0];
    }
    final GroupDefinition[] destGroupDefinitions = new GroupDefinition[groupDefinitions.length];
    int index = 0;
    for (final ThinGroupDefinition groupDefinition : groupDefinitions) {
      final DefaultGroupDefinition newGroup = new DefaultGroupDefinition();
      destGroupDefinitions[index] = newGroup;
      newGroup.setDataFormat(groupDefinition.getDataFormat());
      newGroup.setField(groupDefinition.getField());
      newGroup.setDisplayName(groupDefinition.getDisplayName());
      newGroup.setGroupName(groupDefinition.getGroupName());
      newGroup.setGroupTotalsLabel(groupDefinition.getGroupTotalsLabel());
      // The group type is found by comparing each GroupType's type string with the stored string.
      // If none matches, setGroupType is never called and the new group keeps its own default.
      for (final GroupType type : GroupType.values()) {
        if (type.getType().equals(groupDefinition.getGroupTypeStr())) {
          newGroup.setGroupType(type);
        }
      }
      newGroup.setNullString(groupDefinition.getNullString());
      // The totals alignment comes from its stored string through AlignmentConverter.
      newGroup.setTotalsHorizontalAlignment(
          AlignmentConverter.INSTANCE.getAlignment(groupDefinition.getTotalsHorizontalAlignmentStr()));
      index++;
    }
    return destGroupDefinitions;
  }

  /**
   * Band styles are copied only when the spec has those bands. Detail fields and groups replace
   * the defaults only when their arrays are non-null.
   */
  public WizardSpecification createWizardSpecification(final ThinSpecification thinSpec)
      throws ClassNotFoundException {
    final DefaultWizardSpecification spec = new DefaultWizardSpecification();

    if (thinSpec.getColumnFooter() != null) {
      copyBandStyle(thinSpec.getColumnFooter(), spec.getColumnFooter());
    }

    if (thinSpec.getColumnHeader() != null) {
      copyBandStyle(thinSpec.getColumnHeader(), spec.getColumnHeader());
    }

    final DetailFieldDefinition[] detailFieldDefinitions = convertDetailFields(thinSpec.getFields(), thinSpec);
    if (detailFieldDefinitions != null) {
      spec.setDetailFieldDefinitions(detailFieldDefinitions);
    }
    final GroupDefinition[] groupDefinitions = convertGroups(thinSpec.getGroups());
    if (groupDefinitions != null) {
      spec.setGroupDefinitions(groupDefinitions);
    }
    return spec;
  }

  /**
   * Copies the colours, font, alignment, repeat and visibility settings one property at a time.
   * The destination band keeps its own identity.
   */
  private void copyBandStyle(final RootBandDefinition source, final RootBandDefinition destination) {
    destination.setBackgroundColor(source.getBackgroundColor());
    destination.setFontBold(source.getFontBold());
    destination.setFontColor(source.getFontColor());
    destination.setFontItalic(source.getFontItalic());
    destination.setFontName(source.getFontName());
    destination.setFontSize(source.getFontSize());
    destination.setFontStrikethrough(source.getFontStrikethrough());
    destination.setHorizontalAlignment(source.getHorizontalAlignment());
    destination.setRepeat(source.getRepeat());
    destination.setVerticalAlignment(source.getVerticalAlignment());
    destination.setVisible(source.isVisible());
  }

  /**
   * Uses the first non-empty label of the report header as the title.
   */
  private String findReportTitle(final MasterReport generatedResult) {
    // The generated band inside the report header is searched first. If there is none, the labels
    // of the header itself are searched.
    Band band = findGeneratedBand(generatedResult.getReportHeader());
    if (band == null) {
      band = generatedResult.getReportHeader();
    }
    // Labels are checked in element order, and the first one whose value is neither null nor empty
    // becomes the title. If none qualifies, the result is null.
    final ThinLabel[] elementArray = buildLabels(band.getElementArray());
    if (elementArray != null) {
      for (int i = 0; i < elementArray.length; i++) {
        final String value = elementArray[i].getValue();
        if (value != null && !value.isEmpty()) {
          return value;
        }
      }
    }
    return null;
  }

  /**
   * Builds hidden report parameters for the specification's filters, followed by the specification's own
   * parameters. "EQUAL" filters on non-date columns get a list parameter backed by a table query.
   */
  public ModifiableReportParameterDefinition createParameterDefinition(
      final ThinSpecification thinSpec,
      final MasterReport report,
      final CompoundDataFactory cdf)
    throws ReportProcessingException, PentahoMetadataException
  {
    // Filter parameters are added first and the spec's own parameters after them, so the order of
    // entries in the definition follows that sequence.
    DefaultParameterDefinition parameterDefinition = new DefaultParameterDefinition();
    if (thinSpec.getFilters() != null) {

      TableDataFactory tableDataFactory = null;

      Query query = null;
      DefaultParameterContext defaultContext = createParameterContext(report);
      try {
        for (ThinFilter filter : thinSpec.getFilters()) {
          // Filters without a parameter name produce no parameter.
          if (filter.getParameterName() != null) {
            // A filter is skipped when a visible spec parameter has the same name, because
            // addParameters adds that parameter later. A hidden parameter with the same name does
            // not stop the filter from creating its own.
            if (thinSpec.getParameters() != null) {
              boolean matchFound = false;
              for (final ThinParameter generatedReportParameter : thinSpec.getParameters()) {
                if (!generatedReportParameter.isHidden() &&
                    filter.getParameterName().equals(generatedReportParameter.getName())) {
                  matchFound = true;
                  break;
                }
              }
              if (matchFound) {
                continue;
              }
            }

            // The metadata query is parsed once, only when the first filter needs it, and is then
            // shared by all later filters.
            if (query == null) {
              query = loadQuery(getDefaultDataSource(thinSpec).getQuery());
              if (query == null) {
                throw new IllegalArgumentException(
                    LocalizedMessages.getMessage("InteractiveAdhocReportUtils.ERROR_0002_UNABLE_TO_LOAD_REPORT_QUERY"));
              }
            }

            // An unknown column raises the same localized error as a query that fails to load.
            LogicalColumn column = query.getLogicalModel().findLogicalColumn(filter.getColumn());
            if (column == null) {
              throw new IllegalArgumentException(
                  LocalizedMessages.getMessage("InteractiveAdhocReportUtils.ERROR_0002_UNABLE_TO_LOAD_REPORT_QUERY"));
            }
            if ("EQUAL".equals(filter.getOperator())) {

              // Runs once per call. Any query name with the filter prefix whose factory is a
              // TableDataFactory is reused, and a factory of any other type aborts with an
              // exception. If nothing is found, a new factory is created, even when the filter
              // turns out to be a date filter.
              if (tableDataFactory == null) {
                for (String queryName : cdf.getQueryNames()) {
                  if (queryName.startsWith(QUERY_FOR_FILTER_PREFIX)) {
                    DataFactory df = cdf.getDataFactoryForQuery(queryName);
                    if (df instanceof TableDataFactory) {
                      tableDataFactory = (TableDataFactory) df;
                    } else if (df != null) {
                      throw new ReportProcessingException(
                          "Invalid data factory type for filter query: " + df.getClass());
                    }
                  }
                }
                if (tableDataFactory == null) {
                  tableDataFactory = new TableDataFactory();
                }
              }
              // EQUAL filters on date columns become a hidden String parameter rendered as a date
              // picker. Its default is the first filter value, or null when there are none, and it
              // needs no choice table.
              if (column.getDataType() == DataType.DATE) {
                PlainParameter parameter = new PlainParameter(
                    filter.getParameterName(), String.class);
                parameter.setDefaultValue((filter.getValue() == null) || (filter.getValue().length == 0) ?
                    null : filter.getValue()[0]);
                parameter.setParameterAttribute(
                    "http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core",
                    "parameter-render-type",
                    "datepicker");
                parameter.setHidden(true);
                parameterDefinition.addParameterDefinition(parameter);
              } else {
                // Example: a filter parameter named "region" gets the choice query
                // "query-for-filter-region".
                final String queryFilterName = QUERY_FOR_FILTER_PREFIX + filter.getParameterName();
                // The value type is an array class of the column's Java type. A NUMERIC column,
                // for example, gives BigDecimal[], so the parameter holds several selected values.
                DefaultListParameter parameter = new DefaultListParameter(queryFilterName,
                    KEY_NAME,
                    VALUE_NAME,
                    filter.getParameterName(),
                    true,
                    false,
                    Array.newInstance(javaTypeOf(column.getDataType()), 0).getClass());
                // The raw filter values are converted to the parameter's type through a parameter
                // context on the report. That context is closed in the finally block below.
                parameter.setDefaultValue(
                    ReportContentUtil.computeParameterValue(
                        defaultContext, parameter, filter.getValue()));

                parameter.setParameterAttribute(
                    "http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core",
                    "parameter-render-type",
                    "list");
                parameter.setRole("user");
                parameter.setHidden(true);
                // The choice table is built from the computed default value, so the list offers
                // exactly the values currently selected by the filter.
                tableDataFactory.addTable(queryFilterName, buildChoiceTable(parameter.getDefaultValue()));

                parameterDefinition.addParameterDefinition(parameter);
              }
            } else {
              // Filters with any other operator become a hidden plain parameter typed by the
              // column's Java type.
              PlainParameter parameter = new PlainParameter(
                  filter.getParameterName(),
                  javaTypeOf(column.getDataType()));
              // Non-EQUAL operators take only the first filter value as the default, or null when
              // there are none.
              parameter.setDefaultValue(ReportContentUtil.computeParameterValue(
                  defaultContext, parameter, (filter.getValue() == null) || (filter.getValue().length == 0) ?
                      null : filter.getValue()[0]));
              parameter.setRole("user");
              parameter.setHidden(true);
              parameterDefinition.addParameterDefinition(parameter);
            }
          }
        }
      } finally {
        // Closed even when a filter throws, so the context never outlives this loop.
        defaultContext.close();
      }
      // The table factory is attached only when an EQUAL filter was seen. The compound factory is
      // then set as the report's data factory, so the choice queries can be resolved.
      if (tableDataFactory != null) {
        cdf.add(tableDataFactory);
        report.setDataFactory(cdf);
      }
    }
    // The flow parameter layout is set on every call, whether or not there are filters.
    report.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/core", "parameter-layout", "flow");
    // A fresh context is created after the report's data factory may have been replaced, so the
    // spec's parameters are converted against the updated report.
    final DefaultParameterContext parameterContext = createParameterContext(report);
    try {
      addParameters(thinSpec, parameterDefinition, parameterContext);
    } finally {
      parameterContext.close();
    }
    return parameterDefinition;
  }

  /**
   * Each spec parameter is converted by ParameterEntryBuilder. A null result drops that parameter
   * without any error.
   */
  private void addParameters(final ThinSpecification thinSpec,
                             final ModifiableReportParameterDefinition parameterDefinition,
                             final ParameterContext context)
      throws ReportProcessingException {
    final ThinParameter[] generatedReportParameters = thinSpec.getParameters();
    if (generatedReportParameters != null) {
      final ParameterEntryBuilder entryBuilder = new ParameterEntryBuilder();
      for (final ThinParameter reportParameter : generatedReportParameters) {
        final ParameterDefinitionEntry entry = entryBuilder.convert(reportParameter, context);
        if (entry != null) {
          parameterDefinition.addParameterDefinition(entry);
        }
      }
    }
  }

  /**
   * Each value becomes both the key and the label of a row. An array [a, b] gives rows (a, a) and
   * (b, b), and a single value gives one row.
   */
  private TableModel buildChoiceTable(final Object defaultValue) {
    DefaultTableModel filterTable = new DefaultTableModel(new Object[]{KEY_NAME, VALUE_NAME}, 0);
    if(defaultValue.getClass().isArray()) {
      final int length = Array.getLength(defaultValue);
      for (int i = 0; i < length; i++) {
        final Vector vector = new Vector();
        vector.add(Array.get(defaultValue, i));
        vector.add(Array.get(defaultValue, i));
        filterTable.addRow(vector);
      }
    } else {
      final Vector vector = new Vector();
      vector.add(defaultValue);
      vector.add(defaultValue);
      filterTable.addRow(vector);
    }
    return filterTable;
  }
  
  /**
   * BOOLEAN and BINARY both map to Boolean. Any type without a case falls through to String.
   */
  private Class<?> javaTypeOf(DataType dt) {
    switch (dt) {
      case STRING:
        return String.class;
      case BOOLEAN:
      case BINARY:
        return Boolean.class;
      case NUMERIC:
        return BigDecimal.class;
      case DATE:
        return Date.class;
    }
    return String.class;
  }

  /**
   * Creates a report based on the specified ThinSpecification.
   *
   * @param result      the report to build on
   * @param thinSpec    the adhoc report specification
   * @param session     the session
   */
  public MasterReport generateReport(final MasterReport result,
                                     final ThinSpecification thinSpec,
                                     final IPentahoSession session)
      throws ResourceException, IOException, ClassNotFoundException, ReportProcessingException,
      PentahoMetadataException {

    // The page definition is replaced first, using the report's old first page format as the base.
    result.setPageDefinition(createPageDefinition(result, thinSpec));

    result.setQueryTimeout(thinSpec.getQueryTimeout());
    result.setQueryLimit(thinSpec.getQueryLimit());

    // Bind the data and formulas to the master report.
    final CompoundDataFactory cdfs = ReportDataBinder.INSTANCE.bindDataFactories(thinSpec, result, session);

    // The wizard specification is built now but attached only to the prepared report further down.
    final WizardSpecification wizardSpecification = createWizardSpecification(thinSpec);

    // The formula is the literal timeout. A timeout of 30, for example, gives "=30".
    final FormulaExpression expression = new FormulaExpression();
    expression.setFormula("=" + thinSpec.getQueryTimeout());
    result.setAttributeExpression
        ("http://reporting.pentaho.org/namespaces/engine/attributes/core", "query-timeout", expression);
    
    final ReportWizardHelper wizardHelper = createHelper();

    // The helper receives the thin spec before processReport, which works with this helper.
    wizardHelper.setSpecification(thinSpec);
    // Timeout, limit and the timeout expression are applied again to the prepared report, because
    // processReport returns the report that is used from here on.
    MasterReport preparedReport = getProcessorUtil().processReport(result, wizardHelper);
    preparedReport.setQueryTimeout(thinSpec.getQueryTimeout());
    preparedReport.setQueryLimit(thinSpec.getQueryLimit());
    preparedReport.setAttributeExpression
        ("http://reporting.pentaho.org/namespaces/engine/attributes/core", "query-timeout", expression);
    // Document metadata is applied to the prepared report, not to the original one.
    getProcessorUtil().applyDocumentMetadata(preparedReport);

    // The performance monitor context comes from the engine's object factory and is only used by
    // the flow controller below.
    final PerformanceMonitorContext performanceMonitorContext = (PerformanceMonitorContext)
        ClassicEngineBoot.getInstance().getObjectFactory().get(PerformanceMonitorContext.class);

    getProcessorUtil().setWizardSpecification(preparedReport, wizardSpecification);
    getProcessorUtil().addWizardPreProcessor(preparedReport, null, thinSpec);

    // The flow controller starts with empty parameter values. It exists only to drive the wizard
    // pre-processing step.
    final DefaultProcessingContext processingContext = new DefaultProcessingContext();
    final DefaultFlowController flowController =
        new DefaultFlowController(processingContext, preparedReport.getDataSchemaDefinition(),
            new ReportParameterValues(), performanceMonitorContext);

    // The wizard is enabled on the report before performPreProcessing runs on it.
    preparedReport.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable",
        Boolean.TRUE);
    // Runs after the wizard specification and pre-processor are attached, so pre-processing sees
    // both.
    wizardHelper.performPreProcessing(preparedReport, flowController);

    // A non-empty title from the spec wins. Otherwise the title is read from the header labels of
    // the report after pre-processing.
    getProcessorUtil().setReportTitle(preparedReport,
        StringUtils.isNotEmpty(thinSpec.getReportTitle()) ? thinSpec.getReportTitle() :
        findReportTitle(preparedReport));

    // The compound data factory from the binding step is passed on, so the filter choice tables
    // join the same factory the report queries use.
    preparedReport.setParameterDefinition(
        createParameterDefinition(thinSpec, preparedReport, cdfs));

    // HTML output is configured to emit a body fragment instead of a full document.
    preparedReport.getReportConfiguration().setConfigProperty(
        "org.pentaho.reporting.engine.classic.core.modules.output.table.html.BodyFragment", Boolean.toString(true));
    // Whether the preferred output type is locked comes from the engine's extended configuration
    // property.
    preparedReport.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/core",
        "lock-preferred-output-type", ClassicEngineBoot.getInstance()
        .getExtendedConfig().getBoolProperty(
        "com.calrodor.iadhoc.service.util.LockOutputFormatByDefault"));

    // The version attribute is written only when the spec carries a version.
    if (thinSpec.getVersion() != null) {
      preparedReport.setAttribute(
          "http://reporting.pentaho.org/namespaces/engine/attributes/pentaho/interactive-reporting",
          "VERSION", String.valueOf(thinSpec.getVersion()));
    }
    
    // The wizard pre-processors are removed as the last step, after title and parameters are in
    // place, so the returned report no longer carries them.
    getProcessorUtil().removeWizardPreProcessors(preparedReport);
    return preparedReport;
  }

  AdhocWizardProcessorUtil getProcessorUtil() {
    return AdhocWizardProcessorUtil.INSTANCE;
  }

  ReportWizardHelper createHelper() {
    return new ReportWizardHelper();
  }

  ThinSpecReportLoader getReportLoader() {
    return ThinSpecReportLoader.INSTANCE;
  }

  ThinPmdDataSource getDefaultDataSource(ThinSpecification specification) {
    return ThinSpecificationUtils.INSTANCE.getDefaultDataSource(specification);
  }

  /**
   * The repository is looked up for the session held by PentahoSessionHolder, not for the session
   * passed to buildReport.
   */
  IMetadataDomainRepository getMetadataRepository() {
    return PentahoSystem.get(IMetadataDomainRepository.class, PentahoSessionHolder.getSession());
  }
  
  /**
   * A new context is created on each call, and the caller has to close it.
   */
  DefaultParameterContext createParameterContext(final MasterReport report)
      throws ReportProcessingException {
    return new DefaultParameterContext(report);
  }
  
  /**
   * Parses the data source's stored query text with SqlQueryGenerator. createParameterDefinition
   * treats a null result as a load failure.
   */
  Query loadQuery(final String query) throws PentahoMetadataException {
    return SqlQueryGenerator.INSTANCE.parseQuery(query);
  }

}
