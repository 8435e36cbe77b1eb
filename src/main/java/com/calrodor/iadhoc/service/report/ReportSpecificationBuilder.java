/*
 * Turns a Pentaho MasterReport back into a ThinSpecification that the interactive reporting model
 * can edit. buildSpecification drives the work. It reads the data sources and parses the default
 * source's metadata query into sorts, filters, the distinct flag and per-column aggregations. It
 * then reads parameters, labels, detail fields, groups, timeout and page setup from the report's
 * bands and attributes. The version read from the report is stored first because createParameters
 * consults it, and it is overwritten with the current constant near the end. The aggregation map
 * from collectAggregations is consumed field by field by applyAggregation, and
 * resolveFilterParameter fills parameter-bound filter values from query or report parameter
 * defaults.
 */
package com.calrodor.iadhoc.service.report;

import com.calrodor.commons.dsc.PentahoDscContent;
import com.calrodor.iadhoc.model.ThinDataSource;
import com.calrodor.iadhoc.model.ThinDetailField;
import com.calrodor.iadhoc.model.ThinFilter;
import com.calrodor.iadhoc.model.ThinFilterExpression;
import com.calrodor.iadhoc.model.ThinFormat;
import com.calrodor.iadhoc.model.ThinGroupDefinition;
import com.calrodor.iadhoc.model.ThinLabel;
import com.calrodor.iadhoc.model.ThinLength;
import com.calrodor.iadhoc.model.ThinParameter;
import com.calrodor.iadhoc.model.ThinPmdDataSource;
import com.calrodor.iadhoc.model.ThinSorts;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.model.ThinSpecificationUtils;
import com.calrodor.iadhoc.model.ThinSummaryFormat;
import com.calrodor.iadhoc.service.AdhocWizardProcessorUtil;
import com.calrodor.iadhoc.service.InteractiveReportingConstants;
import com.calrodor.iadhoc.service.QueryLimitSettings;
import com.calrodor.iadhoc.service.SqlQueryGenerator;
import com.calrodor.iadhoc.service.StatusMessage;
import com.calrodor.iadhoc.localization.LocalizedMessages;

import java.awt.Insets;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.LogFactory;
import org.pentaho.commons.metadata.mqleditor.Operator;
import org.pentaho.commons.metadata.mqleditor.editor.service.util.FormulaParser;
import org.pentaho.metadata.model.LogicalColumn;
import org.pentaho.metadata.model.LogicalModel;
import org.pentaho.metadata.model.concept.types.AggregationType;
import org.pentaho.metadata.query.model.Constraint;
import org.pentaho.metadata.query.model.Order;
import org.pentaho.metadata.query.model.Parameter;
import org.pentaho.metadata.query.model.Query;
import org.pentaho.metadata.query.model.Selection;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.util.messages.LocaleHelper;
import org.pentaho.pms.core.exception.PentahoMetadataException;
import org.pentaho.reporting.engine.classic.core.Band;
import org.pentaho.reporting.engine.classic.core.CompoundDataFactory;
import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.Element;
import org.pentaho.reporting.engine.classic.core.Group;
import org.pentaho.reporting.engine.classic.core.GroupFooter;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.RelationalGroup;
import org.pentaho.reporting.engine.classic.core.ReportElement;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.SimplePageDefinition;
import org.pentaho.reporting.engine.classic.core.filter.types.LabelType;
import org.pentaho.reporting.engine.classic.core.filter.types.MessageType;
import org.pentaho.reporting.engine.classic.core.function.FormulaExpression;
import org.pentaho.reporting.engine.classic.core.layout.style.SimpleStyleSheet;
import org.pentaho.reporting.engine.classic.core.parameters.AbstractParameter;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultListParameter;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterContextWrapper;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterDefinitionEntry;
import org.pentaho.reporting.engine.classic.core.parameters.ReportParameterDefinition;
import org.pentaho.reporting.engine.classic.core.parameters.ReportParameterValidator;
import org.pentaho.reporting.engine.classic.core.parameters.ValidationResult;
import org.pentaho.reporting.engine.classic.core.style.ElementStyleKeys;
import org.pentaho.reporting.engine.classic.core.style.resolver.SimpleStyleResolver;
import org.pentaho.reporting.engine.classic.core.util.PageFormatFactory;
import org.pentaho.reporting.engine.classic.core.util.beans.BeanException;
import org.pentaho.reporting.libraries.resourceloader.ResourceException;
import org.pentaho.reporting.platform.plugin.ParameterXmlContentHandler;
import org.pentaho.reporting.platform.plugin.ReportContentUtil;

/**
 * This class builds a thin specification from a master report.
 */
public class ReportSpecificationBuilder extends ReportBuilderBase {

  /**
   * Shared instance; the methods shown keep nothing in fields, so each call works only on its
   * arguments and locals.
   */
  public static final ReportSpecificationBuilder INSTANCE = new ReportSpecificationBuilder();

  /**
   * Reads the interactive-reporting VERSION attribute as an integer and gives null when it is
   * absent or not a decimal number, e.g. "2" gives 2 and "x2" gives null.
   */
  private Integer readVersion(final MasterReport masterReport) {
    String versionStr = (String) masterReport.getAttribute(
        "http://reporting.pentaho.org/namespaces/engine/attributes/pentaho/interactive-reporting", "VERSION");
    if (versionStr == null) {
      return null;
    }
    try {
      // parseInt throws NumberFormatException, a subclass of IllegalArgumentException, so
      // malformed text lands in the catch below rather than escaping.
      return Integer.parseInt(versionStr);
    } catch (final IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * Build a Thin Specification from a Master Report.
   * 
   * @throws PentahoMetadataException
   * @throws IOException
   * @throws ResourceException
   * @throws ReportProcessingException
   * @throws BeanException
   * 
   */
  public ThinSpecification buildSpecification(final MasterReport report,
      final Map<String, Object> reportParams, final PentahoDscContent dscContent) throws ResourceException,
      IOException, ReportProcessingException, PentahoMetadataException, BeanException {

    // The spec is filled step by step; later steps read values set by earlier ones, such as the
    // version used by createParameters.
    ThinSpecification spec = new ThinSpecification();

    // set version before anything that may use it
    spec.setVersion(readVersion(report));

    // Stays null when there is no default data source, and applyAggregation then leaves each
    // field's aggregation unset.
    Map<String, List<AggregationType>> fieldsToAggregations = null;
    spec.setDataSources(loadDataSources(report));

    // When present, the default source's metadata query supplies sorts, filters, the distinct flag
    // and aggregations; without it, sorts, filters and aggregations stay unset and distinct comes
    // from a system setting.
    ThinPmdDataSource thinDataSource = ThinSpecificationUtils.INSTANCE.getDefaultDataSource(spec);
    LogicalModel model = null;

    if (thinDataSource != null) {
      // The stored query string is parsed into a metadata Query, and its logical model is kept for
      // the missing-field check and the group display names below.
      Query query = SqlQueryGenerator.INSTANCE.parseQuery(thinDataSource.getQuery());
      model = query.getLogicalModel();
      applySorts(report, spec, query);

      // Set selectDistinct
      spec.setDisableDistinct(query.getDisableDistinct());
      // Each query constraint becomes one or more ThinFilters; combined formulas are flattened
      // into a list linked by id and parent id.
      spec.setFilters(createFilters(spec, report, query).toArray(new ThinFilter[] {}));
      // Maps each logical column id to the aggregation types its selections use, in selection
      // order.
      fieldsToAggregations = collectAggregations(query);
    } else {
      EmptyHandler.noop();
      // default to true if there is any problem getting the default
      String selectDistinctDefault = PentahoSystem.getSystemSetting("pentaho-interactive-reporting/settings.xml",
          "default-select-distinct", "true");
      // Starts as true so a problem reading the setting leaves select distinct on. parseBoolean
      // gives false for any text other than "true" in any case, e.g. "no".
      Boolean defaultSelect = true;
      try {
        defaultSelect = Boolean.parseBoolean(selectDistinctDefault);
      } catch (final Exception e) {
        LogFactory.getLog(ReportSpecificationBuilder.class).warn(
            LocalizedMessages.getMessageWith1Arg("InteractiveAdhocService.ERROR_0005_INVALID_SELECT_DISTINCT_SETTING",
                selectDistinctDefault));
      }
      // The spec stores the inverse: a select-distinct default of true means disableDistinct is
      // false.
      spec.setDisableDistinct(!defaultSelect);
    }

    // Must run after the version is set, because reports with no version or a version below 2 get
    // their parameters marked hidden there.
    spec.setParameters(createParameters(spec, report, reportParams));
    spec.setReportTitle(AdhocWizardProcessorUtil.INSTANCE.getReportTitle(report));

    final int queryLimit = report.getQueryLimit();
    spec.setQueryLimit(queryLimit);

    // Each of the four report bands is turned into its own label list by the base class.
    spec.setPageHeaders(buildLabels(report.getPageHeader().getElementArray()));
    spec.setReportTitles(buildLabels(report.getReportHeader().getElementArray()));
    spec.setReportFooters(buildLabels(report.getReportFooter().getElementArray()));
    spec.setPageFooters(buildLabels(report.getPageFooter().getElementArray()));

    // The detail layout may sit inside a generated inner band; when none is found, the top-level
    // band itself is read.
    Band itemBand = findGeneratedBand(report.getItemBand());
    Band headerBand = findGeneratedBand(report.getDetailsHeader());
    itemBand = (itemBand != null) ? itemBand : report.getItemBand();
    headerBand = (headerBand != null) ? headerBand : report.getDetailsHeader();

    Element[] dataElements = itemBand.getElementArray();
    Element[] headerElements = headerBand.getElementArray();

    // Detail fields are only built when the data and header bands line up
    boolean bandsLineUp = dataElements.length == headerElements.length;
    // With unequal element counts, no fields or missing-field messages are set here, and the
    // fields array is later replaced by an empty one.
    if (bandsLineUp) {

      ThinDetailField[] fields = new ThinDetailField[headerElements.length];
      Element[] footers = null;
      
      
      // Summary cells come from the report footer's generated band and are matched to columns by
      // position.
      Band curSummaryBand = findGeneratedBand(report.getReportFooter());
      if(curSummaryBand != null){
        footers= findGeneratedBand(report.getReportFooter()).getElementArray();
      }

      for (int i = 0; i < headerElements.length; i++) {
        Element footer = null;
        // Columns beyond the number of footer elements get no summary. For example, three columns
        // and two footer cells leave the third with a null footer.
        if ((footers != null) && (footers.length > 0) && (i < footers.length)) {
          footer = footers[i];
        }
        fields[i] = createDetailField(dataElements[i], headerElements[i], footer);
        // Columns sharing a column id take that id's aggregations in order, one per column.
        applyAggregation(fields[i], fieldsToAggregations);
      }
      spec.setFields(fields);

      final List<StatusMessage> messages = new ArrayList<StatusMessage>();
      if (fields != null) {
        for (ThinDetailField field : fields) {
          // Check if the field actually exists in the model
          if (model != null) {
            // A field is reported as MISSING_FIELD when its column is not in the model or cannot
            // be reached through any category. Blank field ids, and a spec built without a model,
            // skip the check.
            if (field != null && StringUtils.isNotBlank(field.getField())) {
              LogicalColumn column = model.findLogicalColumn(field.getField());
              if (column == null || model.findLogicalColumnInCategories(field.getField()) == null) {
                final StatusMessage message = new StatusMessage("MISSING_FIELD", field.getField());
                messages.add(message);
              }
            }
          }
        }
      }
      // Messages are set as an array, which is empty when every field was found.
      StatusMessage[] statuses = new StatusMessage[messages.size()];
      messages.toArray(statuses);
      spec.setMessages(statuses);
    }

    if (dscContent == null) {
      spec = null;
    }

    // Groups are read by index. Only relational groups whose generated header band holds at least
    // one element produce a definition; the others are skipped silently.
    int numGroups = report.getGroupCount();
    List<ThinGroupDefinition> groupList = new ArrayList<ThinGroupDefinition>();
    for (int i = 0; i < numGroups; i++) {
      Group g = report.getRelationalGroup(i);
      if (g instanceof RelationalGroup) {
        RelationalGroup curGroup = (RelationalGroup) g;

        // Collect Header and Footer Bands for the group.
        Band curGroupHeader = findGeneratedBand(curGroup.getHeader());
        GroupFooter groupFooter = curGroup.getFooter();
        Band curGroupFooter = findGeneratedBand(groupFooter);

        if ((curGroupHeader != null) && (curGroupHeader.getElementArray().length > 0)) {

          // Get a list of elements of the header band. We come here only if it has
          // some elements.
          Element curGroupHeaderElement = curGroupHeader.getElementArray()[0];
          // The footer label is the first Label-type element placed directly in the group footer,
          // not in its generated band. When there is none, the footer format stays empty.
          Element footerLabel = null;
          for (Element element : groupFooter.getElementArray()) {

            // We process only those element that are of type Label.
            if (LabelType.INSTANCE.getMetaData().getName().equals(element.getElementTypeName())) {
              footerLabel = element;
              break;
            }
          }
          ThinGroupDefinition groupDef = new ThinGroupDefinition();
          // The first element of the header band supplies the group's null text, data format and
          // manual-formatting flag.
          String nullValue = (String) curGroupHeaderElement.getAttribute(
              "http://reporting.pentaho.org/namespaces/engine/attributes/core", "null-value");
          if (nullValue != null) {
            groupDef.setNullString(nullValue);
          }
          String dataFormat = (String) curGroupHeaderElement.getAttribute(
              "http://reporting.pentaho.org/namespaces/engine/attributes/core", "format-string");
          // Set a default format
          if (dataFormat != null) {
            groupDef.setDataFormat(dataFormat);
          } else {
            // A missing format string never leaves the group's data format null; it falls back to
            // this pattern.
            groupDef.setDataFormat("#");
          }

          Boolean isFormattingSetManually = (Boolean) curGroupHeaderElement.getAttribute(
              "http://reporting.pentaho.org/namespaces/engine/attributes/core", "formatting-set-manually");

          if (isFormattingSetManually != null) {
            groupDef.setFormattingSetManually(isFormattingSetManually);
          }
          ThinFormat groupHeaderFormat = new ThinFormat();
          applyElementStyle(groupHeaderFormat, curGroupHeaderElement);
          groupDef.setHeaderFormat(groupHeaderFormat);
          // Only message-type header elements carry a header label; their "value" attribute holds
          // the message text.
          if (curGroupHeaderElement.getElementType() instanceof MessageType) {
            groupDef.setHeaderLabel((String) curGroupHeaderElement.getAttribute(
                "http://reporting.pentaho.org/namespaces/engine/attributes/core", "value"));
          }
          ThinFormat groupFooterFormat = new ThinFormat();
          if (null != footerLabel) {
            applyStyles(groupFooterFormat, SimpleStyleResolver.resolveOneTime(footerLabel));
          }
          groupDef.setFooterFormat(groupFooterFormat);
          // Only the last group field is kept. For example, fields [REGION, CITY] give CITY, and a
          // group with no fields gets an empty field.
          String[] groupFields = curGroup.getFieldsArray();
          // The last field of the group is the one used.
          String field = "";
          if (groupFields.length > 0) {
            field = groupFields[groupFields.length - 1];
          }
          groupDef.setField(field);

          // This assumes the group footer has an inner band; a null result from findGeneratedBand
          // throws here.
          ThinSummaryFormat[] summaryFormats = new ThinSummaryFormat[curGroupFooter.getElementCount()];
          // One summary format is built per element of the generated footer band. Each carries the
          // group field, the element's "field" attribute, its resolved style and format string,
          // and, for message elements, its label.
          for (int j = 0; j < curGroupFooter.getElementCount(); j++) {
            ThinFormat format = new ThinFormat();
            Element summaryElement = curGroupFooter.getElementArray()[j];
            String fieldFunction = (String) summaryElement.getAttribute(
                "http://reporting.pentaho.org/namespaces/engine/attributes/core", "field");
            applyElementStyle(format, summaryElement);
            summaryFormats[j] = new ThinSummaryFormat();
            summaryFormats[j].setFormat(format);
            summaryFormats[j].setGroup(field);
            summaryFormats[j].setField(fieldFunction);

            String summaryElementDataFormat = (String) summaryElement.getAttribute(
                "http://reporting.pentaho.org/namespaces/engine/attributes/core", "format-string");
            summaryFormats[j].setDataFormat(summaryElementDataFormat);

            if (summaryElement.getElementType() instanceof MessageType) {
              String label = (String) summaryElement.getAttribute(
                  "http://reporting.pentaho.org/namespaces/engine/attributes/core", "value");
              summaryFormats[j].setLabel(label);
            }
          }
          groupDef.setSummaryFormats(summaryFormats);
          // The header's value is kept as the display name only when no model is loaded; with a
          // model it is replaced just below.
          final String displayName = curGroupHeaderElement == null ? "" : (String) curGroupHeaderElement.getAttribute(
              "http://reporting.pentaho.org/namespaces/engine/attributes/core", "value");
          groupDef.setDisplayName(displayName);

          if (model != null) {
            LogicalColumn column = model.findLogicalColumn(field);
            // Uses the column's name in the current locale, or an empty name when the group field
            // is not in the model.
            groupDef.setDisplayName((column != null) ? column.getName(LocaleHelper.getLocale().toString()) : "");
          }

          // Totals settings are fixed for every group: no totals label, right alignment and column
          // group type.
          groupDef.setGroupName(curGroup.getGeneratedName());
          groupDef.setGroupTotalsLabel(null);
          groupDef.setTotalsHorizontalAlignmentStr("RIGHT");
          groupDef.setGroupTypeStr("COLUMN");
          groupList.add(groupDef);
        }
      }
    }
    ThinGroupDefinition[] groupDefinitions = new ThinGroupDefinition[groupList.size()];
    groupList.toArray(groupDefinitions);
    spec.setGroups(groupDefinitions);
    // The template name comes from the wizard attribute namespace and may be null.
    spec.setTemplateName((String) report.getAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard",
        "template"));

    // The timeout is stored as a formula expression whose text must be a plain integer. For
    // example, "30" gives 30; other text makes parseInt throw NumberFormatException out of this
    // method.
    FormulaExpression expr = (FormulaExpression) report.getAttributeExpression(
        "http://reporting.pentaho.org/namespaces/engine/attributes/core", "query-timeout");
    if (expr != null) {
      int queryTimeout = Integer.parseInt(expr.getFormulaExpression());
      spec.setQueryTimeout(queryTimeout);
    }

    // Page settings are read only from a SimplePageDefinition; any other page definition leaves
    // page format, orientation and margins unset.
    if ((report.getPageDefinition() != null) && (report.getPageDefinition() instanceof SimplePageDefinition)) {
      SimplePageDefinition pageDefinition = (SimplePageDefinition) report.getPageDefinition();
      // The format name is looked up from the paper's width and height, while the margins come
      // from the format of page 0.
      spec.setPageFormat(PageFormatFactory.getInstance().getPageFormatName(
          pageDefinition.getPageFormat().getPaper().getWidth(), pageDefinition.getPageFormat().getPaper().getHeight()));

      spec.setOrientation(pageDefinition.getPageFormat().getOrientation());
      Insets pageLimits = PageFormatFactory.getInstance().getPageMargins(report.getPageDefinition().getPageFormat(0));
      spec.setMarginTop(pageLimits.top);
      spec.setMarginRight(pageLimits.right);
      spec.setMarginBottom(pageLimits.bottom);
      spec.setMarginLeft(pageLimits.left);
    }
    /* Set the version of Interactive Reporting */
    spec.setVersion(InteractiveReportingConstants.VERSION);

    // Each array property checked below that is still null is replaced by an empty array. This
    // covers, for example, a report without parameters or one whose detail bands did not line up.
    if (null == spec.getFields()) {
      spec.setFields(new ThinDetailField[0]);
    }
    if (null == spec.getGroups()) {
      spec.setGroups(new ThinGroupDefinition[0]);
    }
    if (null == spec.getReportTitles()) {
      spec.setReportTitles(new ThinLabel[0]);
    }
    if (null == spec.getReportFooters()) {
      spec.setReportFooters(new ThinLabel[0]);
    }
    if (null == spec.getPageHeaders()) {
      spec.setPageHeaders(new ThinLabel[0]);
    }
    if (null == spec.getPageFooters()) {
      spec.setPageFooters(new ThinLabel[0]);
    }
    if (null == spec.getFilters()) {
      spec.setFilters(new ThinFilter[0]);
    }
    if (null == spec.getParameters()) {
      spec.setParameters(new ThinParameter[0]);
    }
    if (null == spec.getFieldSorts()) {
      spec.setFieldSorts(new ThinSorts[0]);
    }
    if (null == spec.getGroupSorts()) {
      spec.setGroupSorts(new ThinSorts[0]);
    }

    // These limits come from system settings, independent of the report's own query limit read
    // above.
    spec.setSystemQueryLimit(QueryLimitSettings.getQueryLimit());
    spec.setDesignQueryLimit(QueryLimitSettings.getDesignQueryLimit());
    return spec;
  }

  /**
   * Create a detail field for a particular element.
   */
  private ThinDetailField createDetailField(final Element dataElement, final Element headerElement,
      final Element footerElement) {

    // Get the field ID, without anything after a colon
    String fieldId = (String) dataElement.getAttribute(
        "http://reporting.pentaho.org/namespaces/engine/attributes/core", "field");
    // Only the text before the first colon is kept, e.g. "SALES:SUM" gives "SALES". Because index
    // must be above zero, a colon at position 0 leaves the id whole.
    if (fieldId != null) {
      int index = fieldId.indexOf(":");
      if (index > 0) {
        fieldId = fieldId.substring(0, index);
      }
    }
    // The data element's resolved style feeds both the item format and the column width.
    SimpleStyleSheet style = SimpleStyleResolver.resolveOneTime(dataElement);
    ThinDetailField field = new ThinDetailField();

    ThinFormat format = new ThinFormat();
    applyStyles(format, style);
    field.setItemFormat(format);

    Float width = (Float) style.getStyleProperty(ElementStyleKeys.MIN_WIDTH);

    field.setField(fieldId);
    ThinLength thinWidth = new ThinLength();
    // The stored minimum width is negated and marked as a percentage, e.g. a stored -25 becomes 25
    // percent.
    thinWidth.setValue(-width);
    thinWidth.setLengthUnit("PERCENTAGE");
    field.setWidth(thinWidth);
    ThinFormat headerFormat = new ThinFormat();
    SimpleStyleSheet headerStyle = SimpleStyleResolver.resolveOneTime(headerElement);
    applyStyles(headerFormat, headerStyle);
    field.setHeaderFormat(headerFormat);

    // Now process the footer band, i.e. the report summary band.
    ThinFormat footerFormat = new ThinFormat();
    // Without a footer element, the summary format stays empty, and no aggregation class, summary
    // label or summary data format is set below.
    if (null != footerElement) {
      SimpleStyleSheet footerSheet = SimpleStyleResolver.resolveOneTime(footerElement);
      applyStyles(footerFormat, footerSheet);
    }
    field.setReportSummaryFormat(footerFormat);

    String nullValue = (String) dataElement.getAttribute(
        "http://reporting.pentaho.org/namespaces/engine/attributes/core", "null-value");
    if (nullValue != null) {
      field.setNullString(nullValue);
    }

    String dataFormat = (String) dataElement.getAttribute(
        "http://reporting.pentaho.org/namespaces/engine/attributes/core", "format-string");
    if (dataFormat != null) {
      field.setDataFormat(dataFormat);
    }

    String labelName = (String) headerElement.getAttribute(
        "http://reporting.pentaho.org/namespaces/engine/attributes/core", "value");
    if (labelName != null) {
      field.setDisplayName(labelName);
    }
    if (null != footerElement) {
      // The wizard attribute holds a Class object, and its fully qualified name is stored on the
      // field.
      Class<?> aggregationType = (Class<?>) footerElement.getAttribute(
          "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "aggregation-type");
      if (aggregationType != null) {
        field.setAggregationFunctionClassname(aggregationType.getName());
      }
      if (footerElement.getElementType() instanceof MessageType) {
        field.setReportSummaryLabel((String) footerElement.getAttribute(
            "http://reporting.pentaho.org/namespaces/engine/attributes/core", "value"));
      }
      String summaryDataFormat = (String) footerElement.getAttribute(
          "http://reporting.pentaho.org/namespaces/engine/attributes/core", "format-string");
      if (summaryDataFormat != null) {
        field.setReportSummaryDataFormat(summaryDataFormat);
      }
    }
    return field;
  }

  /**
   * Groups aggregated selections by logical column id and skips selections without an aggregation
   * type. A repeated id collects its types in selection order, e.g. SALES summed and then averaged
   * gives SALES mapped to [SUM, AVERAGE].
   */
  private Map<String, List<AggregationType>> collectAggregations(final Query query) {
    Map<String, List<AggregationType>> aggregations = new HashMap<String, List<AggregationType>>();
    List<Selection> selections = query.getSelections();
    for (Selection selection : selections) {
      AggregationType aggType = selection.getAggregationType();
      if (aggType != null) {
        String fieldId = selection.getLogicalColumn().getId();
        List<AggregationType> typeList = aggregations.get(fieldId);
        if (typeList == null) {
          typeList = new ArrayList<AggregationType>();
        }
        typeList.add(aggType);
        aggregations.put(fieldId, typeList);
      }
    }
    return aggregations;
  }

  /**
   * Takes the first aggregation for the field's column id and removes the key once its list is
   * empty, so the map is consumed across calls. With SALES mapped to [SUM, AVERAGE], the first
   * SALES column gets SUM, the second AVERAGE, and a third gets none.
   */
  private void applyAggregation(final ThinDetailField field, final Map<String, List<AggregationType>> fieldsToAggregations) {
    if (fieldsToAggregations == null) {
      return;
    }
    List<AggregationType> aggList = fieldsToAggregations.get(field.getField());
    if (aggList != null) {
      String aggStr = aggList.remove(0).toString();
      field.setFieldAggregation(aggStr);
      if (aggList.isEmpty()) {
        fieldsToAggregations.remove(field.getField());
      }
    }
  }

  /**
   * Resolves the element's effective style once and copies it into the target format through the
   * base class.
   */
  void applyElementStyle(final ThinFormat targetFormat, final ReportElement element) {
    final SimpleStyleSheet sheet = SimpleStyleResolver.resolveOneTime(element);
    applyStyles(targetFormat, sheet);
  }

  /**
   * Converts each named query of the report's data factory into a ThinDataSource, passing along
   * the list parameter that reads from the same query, if any.
   */
  protected ThinDataSource[] loadDataSources(final MasterReport masterReport) throws ReportProcessingException,
      BeanException {
    List<ThinDataSource> dataSources = new ArrayList<ThinDataSource>();
    DataFactoryConverter converter = new DataFactoryConverter();
    // The report must use a CompoundDataFactory; otherwise this cast throws ClassCastException.
    CompoundDataFactory factory = (CompoundDataFactory) masterReport.getDataFactory();
    DefaultParameterContext context = new DefaultParameterContext(masterReport);
    try {
      for (String queryName : factory.getQueryNames()) {
        DataFactory dataFactory = factory.getDataFactoryForQuery(queryName);
        if (dataFactory != null) {
          ParameterDefinitionEntry parameter = findListParameter(masterReport, queryName);
          ThinDataSource thinDs = converter.convertDataFactory(queryName, dataFactory, parameter, context);
          // A null conversion result is dropped rather than added to the list.
          if (thinDs != null) {
            dataSources.add(thinDs);
          }
        } else if (!"default".equals(queryName)) {
          throw new ReportProcessingException(
              LocalizedMessages.getMessage("InteractiveAdhocReportUtils.ERROR_0004_UNABLE_TO_LOAD_DATASOURCE_INFORMATION"));
        } else {
          // no data factory for the default query: skip it
          EmptyHandler.noop();
        }
      }
    } finally {
      // The parameter context is closed even when conversion or the missing-factory check throws.
      context.close();
    }
    return dataSources.toArray(new ThinDataSource[dataSources.size()]);
  }

  /**
   * Returns the first DefaultListParameter whose query name equals the given one, or null when no
   * list parameter reads from that query.
   */
  private ParameterDefinitionEntry findListParameter(final MasterReport masterReport, final String queryName) {
    ReportParameterDefinition definition = masterReport.getParameterDefinition();
    for (ParameterDefinitionEntry entry : definition.getParameterDefinitions()) {
      if (entry instanceof DefaultListParameter) {
        DefaultListParameter list = (DefaultListParameter) entry;
        if (queryName.equals(list.getQueryName())) {
          return entry;
        }
      }
    }
    return null;
  }

  /**
   * Splits the metadata query's orders into group sorts and field sorts, keeping their order
   * within each list.
   */
  private void applySorts(final MasterReport report, final ThinSpecification spec, final Query query) {
    List<ThinSorts> fieldSorts = new ArrayList<ThinSorts>();
    List<ThinSorts> groupSorts = new ArrayList<ThinSorts>();

    for (Order order : query.getOrders()) {
      ThinSorts sort = new ThinSorts();
      // The direction is the order type's text in lower case, e.g. ASC becomes "asc".
      sort.setDirection(order.getType().toString().toLowerCase());
      sort.setField(order.getSelection().getLogicalColumn().getId());

      // An order counts as a group sort when its column id is among the fields of any relational
      // group. With a group on REGION, an order on REGION goes to groupSorts and an order on SALES
      // goes to fieldSorts.
      boolean isGroupSort = false;
      for (int i = 0; i < report.getGroupCount(); i++) {
        if (report.getRelationalGroup(i).getFields().contains(sort.getField())) {
          isGroupSort = true;
          break;
        }
      }

      if (isGroupSort) {
        groupSorts.add(sort);
      } else {
        fieldSorts.add(sort);
      }
    }

    spec.setFieldSorts(fieldSorts.toArray(new ThinSorts[] {}));
    spec.setGroupSorts(groupSorts.toArray(new ThinSorts[] {}));
  }

  /**
   * Any failure while converting a constraint, including an unknown expression type, is printed
   * and rethrown as a ReportProcessingException naming that constraint's formula.
   */
  protected List<ThinFilter> createFilters(final ThinSpecification spec, final MasterReport masterReport,
      final Query query) throws BeanException, ReportProcessingException {
    // loop over constraints and convert into thin filters
    List<ThinFilter> filters = new ArrayList<ThinFilter>();
    for (Constraint constraint : query.getConstraints()) {

      try {
        // A combined formula is parsed into a list of expression nodes. Leaves become value
        // filters that always use "AND", and combination nodes become filters holding only their
        // combination type, linked through id and parent id.
        if (FormulaFilterParser.isLogicalCombination(constraint.getFormula())) {
          for (ThinFilterExpression filterExpression : FormulaFilterParser.parseFilter(constraint.getFormula())) {
            ThinFilter filter = null;
            if (filterExpression.getType() == ThinFilterExpression.ExpressionType.EXPRESSION) {
              // We always add logic contraints with "AND" except NOT operation
              String combinationType = "AND";
              String expr = filterExpression.getValue();
              if (StringUtils.contains(expr, "param:")) {
                // If a parameter exists, we remove the enclosing quotes
                expr = StringUtils.remove(expr, "\"");
              }
              filter = createFilter(expr, combinationType);
              // Quotes around the column id are stripped as well.
              filter.setColumn(StringUtils.remove(filter.getColumn(), "\""));

              filter.setId(filterExpression.getId());
              filter.setParentId(filterExpression.getParent() != null ? filterExpression.getParent().getId() : null);
              filter.setExpression(filterExpression);

              // A leaf whose single value references a parameter gets that parameter's name and
              // default value.
              resolveFilterParameter(masterReport, filter, query.getParameters());

              filters.add(filter);
            } else if (filterExpression.getType() == ThinFilterExpression.ExpressionType.COMBINATION) {
              filter = new ThinFilter();
              filter.setCombinationType(filterExpression.getValue());

              filter.setId(filterExpression.getId());
              filter.setParentId(filterExpression.getParent() != null ? filterExpression.getParent().getId() : null);
              filter.setExpression(filterExpression);
              filters.add(filter);
            } else {
              throw new ReportProcessingException("Invalid Expression Type: " + filterExpression.getType());
            }
          }
        } else {
          // A plain constraint becomes one filter that uses the constraint's own combination type.
          ThinFilter filter = createFilter(constraint.getFormula(), constraint.getCombinationType().toString());
          resolveFilterParameter(masterReport, filter, query.getParameters());
          filters.add(filter);
        }
      } catch (Exception e) {
        e.printStackTrace();
        throw new ReportProcessingException("Invalid MQL Expression: " + constraint.getFormula());
      }
    }
    return filters;
  }

  /**
   * Builds one ThinFilter from a single formula term. For example, "(NOT(IN(...)))" with "AND"
   * loses its outer parentheses, then starts with NOT(IN, so the combination type becomes "AND
   * NOT".
   */
  ThinFilter createFilter(String formula, String combinationType) {
    if (StringUtils.startsWith(formula, "(")) {
      formula = StringUtils.removeEnd(StringUtils.removeStart(formula, "("), ")");
    }
    // Only a NOT wrapped around IN or EQUALS is folded into the combination type.
    if (StringUtils.startsWith(formula, "NOT(IN") || StringUtils.startsWith(formula, "NOT(EQUALS")) {
      combinationType += " NOT";
    }
    FormulaParser formulaParser = new FormulaParser(formula);

    ThinFilter filter = new ThinFilter();
    filter.setColumn(formulaParser.getColID());
    // Formula parser returns with quotes. We remove them.
    filter.setSelectedAggType(StringUtils.remove(formulaParser.getAggType(), "\""));
    filter.setCombinationType(combinationType);
    filter.setOperator(toOperatorString(formulaParser.getCondition().getOperator()));
    filter.setValue(formulaParser.getValueAsArray());
    return filter;
  }

  /**
   * IN and EQUAL map to fixed names; any other operator uses its toString() in upper case.
   */
  protected String toOperatorString(final Operator operator) {
    switch (operator) {
    case IN:
      return "IN";
    case EQUAL:
      return "EQUAL";
    default:
      return operator.toString().toUpperCase();
    }
  }

  /**
   * Object arrays are converted element by element, with null elements kept as null. Any other
   * non-null value becomes a one-element array of its toString().
   */
  private String[] toStringArray(final Object array) {
    if (array == null) {
      return null;
    }
    if (array instanceof Object[]) {
      final Object[] objs = (Object[]) array;
      final List<String> out = new ArrayList<String>();
      for (final Object obj : objs) {
        out.add((obj == null) ? null : obj.toString());
      }
      return out.toArray(new String[out.size()]);
    }
    return new String[] { array.toString() };
  }

  /**
   * Fills a filter bound to a parameter with that parameter's name and default value. Filters with
   * no value array or with more than one value return at once, as do values without "[param:".
   */
  private void resolveFilterParameter(final MasterReport masterReport, final ThinFilter filter,
      final List<Parameter> parameters) throws ReportProcessingException, BeanException {
    if ((filter.getValue() == null) || (filter.getValue().length > 1)) {
      return;
    }
    String value = filter.getValue()[0];
    int parameterPosition = (value == null) ? -1 : value.indexOf("[param:");
    if (parameterPosition == -1) {
      return;
    }

    // The name runs from just past the seven characters of "[param:" up to the next "]", e.g.
    // "[param:Region]" gives "Region".
    String paramName = value.substring(parameterPosition + 7, value.indexOf("]", parameterPosition));
    // Query parameters are checked first. A match with a default value ends the lookup; a match
    // without one, or no match, falls through to the report's parameter definitions.
    for (final Parameter parameter : parameters) {
      if (!parameter.getName().equals(paramName)) {
        continue;
      }
      filter.setParameterName(parameter.getName());
      if (parameter.getDefaultValue() != null) {
        filter.setValue(toStringArray(parameter.getDefaultValue()));
        return;
      }
      // without a default value, fall back to the report parameter definitions
      break;
    }

    DefaultParameterContext parameterContext = new DefaultParameterContext(masterReport);

    ReportParameterDefinition reportParameterDefinition = masterReport.getParameterDefinition();
    for (ParameterDefinitionEntry parameterDefinitionEntry : reportParameterDefinition.getParameterDefinitions()) {
      if (!parameterDefinitionEntry.getName().equals(paramName)) {
        continue;
      }

      filter.setParameterName(parameterDefinitionEntry.getName());

      // Array-typed parameters convert each element of the default using the component type, while
      // scalar ones produce a single string.
      Object defaultValue = parameterDefinitionEntry.getDefaultValue(parameterContext);
      Class<?> valueType = parameterDefinitionEntry.getValueType();
      if (parameterDefinitionEntry.getValueType().isArray()) {
        valueType = parameterDefinitionEntry.getValueType().getComponentType();
      }
      if (parameterDefinitionEntry.getValueType().isArray()) {
        int length = Array.getLength(defaultValue);
        String[] strings = new String[length];
        for (int i = 0; i < length; i++) {
          Object anEntry = Array.get(defaultValue, i);
          strings[i] = ParameterXmlContentHandler.convertParameterValueToString(parameterDefinitionEntry,
              parameterContext, anEntry, valueType);
        }
        filter.setValue(strings);
      } else {
        final String[] strings = new String[] { ParameterXmlContentHandler.convertParameterValueToString(
            parameterDefinitionEntry, parameterContext, defaultValue, valueType) };
        filter.setValue(strings);
      }
      return;
    }
    // Reached when the report's definitions have no entry with that name, even if a query
    // parameter of that name had no default.
    throw new IllegalArgumentException(LocalizedMessages.getMessageWith1Arg(
        "InteractiveAdhocReportUtils.ERROR_0001_NO_PARAM_FOR_FILTER", filter.getColumn()));
  }

  /**
   * Returns null when the report defines no parameters or none survive as visible. Otherwise it
   * returns the visible ones in definition order, with the first parameter of each name winning.
   */
  private ThinParameter[] createParameters(final ThinSpecification spec, final MasterReport masterReport,
      final Map<String, Object> params) throws ReportProcessingException, ResourceException, IOException,
      PentahoMetadataException {
    ReportParameterDefinition parameterDefinition = masterReport.getParameterDefinition();
    if (parameterDefinition.getParameterCount() == 0) {
      return null;
    }

    DefaultParameterContext parameterContext = new DefaultParameterContext(masterReport);
    try {
      ValidationResult validationResult = new ValidationResult();
      // Supplied values are applied and then validated, and the converter reads the validated
      // values through the context wrapper.
      validationResult = ReportContentUtil.applyInputsToReportParameters(masterReport, parameterContext, params,
          validationResult);

      ReportParameterValidator validator = parameterDefinition.getValidator();
      validationResult = validator.validate(validationResult, parameterDefinition, parameterContext);

      ParameterContextWrapper parameterContextWrapper = new ParameterContextWrapper(parameterContext,
          validationResult.getParameterValues());

      final Map<String, ThinParameter> thinParameters = new LinkedHashMap<String, ThinParameter>();
      ParameterConverter parameterConverter = new ParameterConverter();
      for (ParameterDefinitionEntry parameterDefinitionEntry : masterReport.getParameterDefinition()
          .getParameterDefinitions()) {

        // For a null version or one below 2, entries that are not AbstractParameter are skipped,
        // and the rest get the core hidden attribute set on the report's own definition entry
        // before conversion.
        if ((spec.getVersion() == null) || (spec.getVersion() < 2)) {
          if (!(parameterDefinitionEntry instanceof AbstractParameter)) {
            continue;
          }
          // reports of a version before 2 get all their parameters hidden
          AbstractParameter absParam = (AbstractParameter) parameterDefinitionEntry;
          absParam.setParameterAttribute("http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core",
              "hidden", String.valueOf(true));
        }

        ThinParameter thinParameter = parameterConverter.convertParameter(parameterDefinitionEntry,
            parameterContextWrapper);
        // Null or hidden conversions are dropped, and a later parameter whose name is already
        // taken is ignored.
        if ((thinParameter != null) && !thinParameter.isHidden()) {
          if (!thinParameters.containsKey(thinParameter.getName())) {
            thinParameters.put(thinParameter.getName(), thinParameter);
          }
        }
      }
      return thinParameters.isEmpty() ? null : thinParameters.values().toArray(new ThinParameter[thinParameters.size()]);
    } finally {
      // The context is closed whether the conversion returns or throws.
      parameterContext.close();
    }
  }
}
