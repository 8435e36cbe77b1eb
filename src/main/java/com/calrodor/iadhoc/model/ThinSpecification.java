/*
 * Serializable holder for an interactive report's specification, covering layout and bands, data
 * sources, query limits, labels, sorts, filters, parameters and status messages. Each accessor
 * reads or writes one field with no checks or conversions, so the object carries whatever state
 * its callers set. Array properties are stored and returned as the same references. Changing an
 * element reached through a getter therefore changes this specification too.
 */
package com.calrodor.iadhoc.model;

import com.calrodor.iadhoc.service.StatusMessage;

import java.io.Serializable;

import org.pentaho.reporting.engine.classic.wizard.model.RootBandDefinition;

public class ThinSpecification implements Serializable {

  /**
   * Fixed stream ID; changing it makes instances serialized with the current value fail to
   * deserialize.
   */
  private static final long serialVersionUID = 1973959582370987391L;

  private Integer version;
  private String sourceReport;
  private String reportTitle;

  private RootBandDefinition columnFooter;
  private RootBandDefinition columnHeader;
  private ThinDetailField[] fields;
  private ThinGroupDefinition[] groups;
  
  private String templateName;
  private String pageFormat;
  /**
   * Orientation and the four margins start at -1 and keep that value until a setter is called;
   * nothing here interprets it, so readers of these properties must handle -1 themselves.
   */
  private int orientation = -1;
  private int marginTop = -1;
  private int marginRight = -1;
  private int marginBottom = -1;
  private int marginLeft = -1;
  
  private ThinDataSource[] dataSources;
  /**
   * Timeout and per-report limit are primitives starting at 0, unlike the nullable Integer system
   * and design limits below, which stay null until set.
   */
  private int queryTimeout = 0;
  private int queryLimit = 0;
  
  /** Limit for the whole system */
  private Integer systemQueryLimit;

  /** Default limit for the current report. */
  private Integer designQueryLimit;

  /**
   * Starts as TRUE rather than null; both of its accessors are marked deprecated.
   */
  private Boolean designQueryLimitEnabled = Boolean.TRUE;
  
  private ThinLabel[] reportTitles;
  private ThinLabel[] reportFooters;
  private ThinLabel[] pageHeaders;
  private ThinLabel[] pageFooters;
  
  private ThinSorts[] fieldSorts;
  private ThinSorts[] groupSorts;
  private ThinFilter[] filters;
  private ThinParameter[] parameters;
  private StatusMessage[] messages;
  
  private boolean hasSpec = false;
  private boolean disableDistinct = false;

  public Integer getVersion() {
    return version;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

  public boolean isDisableDistinct() {
    return disableDistinct;
  }

  public void setDisableDistinct(boolean disableDistinct) {
    this.disableDistinct = disableDistinct;
  }

  /**
   * Named getHasSpec rather than isHasSpec; bean introspection still exposes it as a hasSpec
   * property, so renaming it changes that property name.
   */
  public boolean getHasSpec() {
    return hasSpec;
  }

  public void setHasSpec(boolean hasSpec) {
    this.hasSpec = hasSpec;
  }

  public String getTemplateName() {
    return templateName;
  }

  public void setTemplateName(String templateName) {
    this.templateName = templateName;
  }

  public String getReportTitle() {
    return reportTitle;
  }

  public void setReportTitle(String reportTitle) {
    this.reportTitle = reportTitle;
  }

  public String getPageFormat() {
    return pageFormat;
  }

  public void setPageFormat(String pageFormat) {
    this.pageFormat = pageFormat;
  }

  public int getOrientation() {
    return orientation;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public int getMarginTop() {
    return marginTop;
  }

  public void setMarginTop(int marginTop) {
    this.marginTop = marginTop;
  }

  public int getMarginRight() {
    return marginRight;
  }

  public void setMarginRight(int marginRight) {
    this.marginRight = marginRight;
  }

  public int getMarginBottom() {
    return marginBottom;
  }

  public void setMarginBottom(int marginBottom) {
    this.marginBottom = marginBottom;
  }

  public int getMarginLeft() {
    return marginLeft;
  }

  public void setMarginLeft(int marginLeft) {
    this.marginLeft = marginLeft;
  }

  public RootBandDefinition getColumnFooter() {
    return columnFooter;
  }

  public void setColumnFooter(RootBandDefinition columnFooter) {
    this.columnFooter = columnFooter;
  }

  public RootBandDefinition getColumnHeader() {
    return columnHeader;
  }

  public void setColumnHeader(RootBandDefinition columnHeader) {
    this.columnHeader = columnHeader;
  }

  /**
   * Returns the stored array itself, not a copy; ThinSpecificationUtils.isEmpty treats a null and
   * a zero-length result alike.
   */
  public ThinDetailField[] getFields() {
    return fields;
  }

  public void setFields(ThinDetailField[] fields) {
    this.fields = fields;
  }

  public ThinGroupDefinition[] getGroups() {
    return groups;
  }

  public void setGroups(ThinGroupDefinition[] groups) {
    this.groups = groups;
  }

  /**
   * getThinSpecificationWithDefinedStyles copies this value and the query limit onto a
   * specification rebuilt from a report, so both survive when styles are taken from the report.
   */
  public String getSourceReport() {
    return sourceReport;
  }

  public void setSourceReport(String sourceReport) {
    this.sourceReport = sourceReport;
  }

  /**
   * ThinSpecificationUtils searches this array by name; while it is null, no data source can be
   * found.
   */
  public ThinDataSource[] getDataSources() {
    return dataSources;
  }

  public void setDataSources(ThinDataSource[] dataSources) {
    this.dataSources = dataSources;
  }

  public int getQueryTimeout() {
    return queryTimeout;
  }

  public void setQueryTimeout(int queryTimeout) {
    this.queryTimeout = queryTimeout;
  }

  public int getQueryLimit() {
    return queryLimit;
  }

  public void setQueryLimit(int queryLimit) {
    this.queryLimit = queryLimit;
  }

  public ThinLabel[] getReportTitles() {
    return reportTitles;
  }

  public void setReportTitles(ThinLabel[] reportTitles) {
    this.reportTitles = reportTitles;
  }

  public ThinLabel[] getReportFooters() {
    return reportFooters;
  }

  public void setReportFooters(ThinLabel[] reportFooters) {
    this.reportFooters = reportFooters;
  }

  public ThinLabel[] getPageHeaders() {
    return pageHeaders;
  }

  public void setPageHeaders(ThinLabel[] pageHeaders) {
    this.pageHeaders = pageHeaders;
  }

  public ThinLabel[] getPageFooters() {
    return pageFooters;
  }

  public void setPageFooters(ThinLabel[] pageFooters) {
    this.pageFooters = pageFooters;
  }

  public ThinSorts[] getFieldSorts() {
    return fieldSorts;
  }

  public void setFieldSorts(ThinSorts[] fieldSorts) {
    this.fieldSorts = fieldSorts;
  }

  public ThinSorts[] getGroupSorts() {
    return groupSorts;
  }

  public void setGroupSorts(ThinSorts[] groupSorts) {
    this.groupSorts = groupSorts;
  }

  /**
   * The array and its elements are shared with callers: AdhocReportContentGenerator.createKey
   * clears IDs on these elements in place before hashing, and returns null when this is null.
   */
  public ThinFilter[] getFilters() {
    return filters;
  }

  public void setFilters(ThinFilter[] filters) {
    this.filters = filters;
  }

  public ThinParameter[] getParameters() {
    return parameters;
  }

  public void setParameters(ThinParameter[] parameters) {
    this.parameters = parameters;
  }

  public StatusMessage[] getMessages() {
    return messages;
  }

  public void setMessages(StatusMessage[] messages) {
    this.messages = messages;
  }

  public Integer getSystemQueryLimit() {
    return systemQueryLimit;
  }

  public void setSystemQueryLimit(Integer systemQueryLimit) {
    this.systemQueryLimit = systemQueryLimit;
  }

  public Integer getDesignQueryLimit() {
    return designQueryLimit;
  }

  public void setDesignQueryLimit(Integer designQueryLimit) {
    this.designQueryLimit = designQueryLimit;
  }

  /**
   * Deprecated together with its setter; the field still starts as TRUE, so callers see TRUE until
   * it is set otherwise.
   */
  @Deprecated
  public Boolean getDesignQueryLimitEnabled() {
    return designQueryLimitEnabled;
  }

  @Deprecated
  public void setDesignQueryLimitEnabled(Boolean designQueryLimitEnabled) {
    this.designQueryLimitEnabled = designQueryLimitEnabled;
  }
}
