/*
 * Collects execution settings through chained setters that store one value each and return this,
 * then renders on execute. REPORT mode hands the DSC content to an
 * InteractiveReportContentHandler, pushes the row limits into the report and generates content.
 * PARAMETER mode writes parameter XML without applying limits, and other modes write nothing.
 * Setters must run before execute, and a null render mode makes the switch throw
 * NullPointerException.
 */
package com.calrodor.iadhoc.service.executors;

import com.calrodor.commons.dsc.PentahoDscContent;
import com.calrodor.iadhoc.service.DscMetadataBuilder;
import com.calrodor.iadhoc.service.InteractiveReportContentHandler;
import com.calrodor.iadhoc.service.QueryLimitSettings;
import com.calrodor.iadhoc.service.ReportComponentBuilder;

import java.io.OutputStream;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.platform.plugin.ParameterXmlContentHandler;
import org.pentaho.reporting.platform.plugin.ReportContentGenerator;

public class AdhocExecutorBase implements ContentExecutor {

  private ReportContentGenerator reportContentGenerator;
  private OutputStream reportOutputStream;
  private String reportDefinitionPath;
  /**
   * Integer.MIN_VALUE marks that rowLimit() was never called; once it is called, this holds the
   * derived limit, including -1 when the request limit is null.
   */
  private int queryLimitToApply = Integer.MIN_VALUE;
  /**
   * Request limit as given; null or -1 leaves the report's user limit unset.
   */
  private Long rowLimit;
  private ReportContentGenerator.RENDER_TYPE renderMode;

  private PentahoDscContent content;
  private MasterReport report;

  public OutputStream getReportOutputStream() {
    return reportOutputStream;
  }

  public MasterReport getReport() {
    return report;
  }

  public PentahoDscContent getContent() {
    return content;
  }

  public ReportContentGenerator.RENDER_TYPE getRenderMode() {
    return renderMode;
  }

  public String getReportDefinitionPath() {
    return reportDefinitionPath;
  }

  public ReportContentGenerator getReportContentGenerator() {
    return reportContentGenerator;
  }

  /**
   * Needs report set first. Example: a request of 500 with a configured query limit of 100 sets
   * user limit 500 and query limit 100.
   */
  protected void applyRowLimits (){
    if ( rowLimit != null && rowLimit != -1 ) {
      report.setUserQueryLimit( rowLimit.intValue() );
    }
    if ( queryLimitToApply != Integer.MIN_VALUE ) {
      report.setQueryLimit( queryLimitToApply );
    }

  }

  @Override
  public ContentExecutor rowLimit( Long rowLimit ) {
    this.rowLimit = rowLimit;
    // The derived limit is recomputed on each call, so the last call wins.
    this.queryLimitToApply = getQueryLimitToApply( rowLimit );
    return this;
  }

  @Override
  public ContentExecutor renderMode( ReportContentGenerator.RENDER_TYPE renderMode ) {
    this.renderMode = renderMode;
    return this;
  }

  @Override
  public ContentExecutor outputStream( OutputStream reportOutputStream ) {
    this.reportOutputStream = reportOutputStream;
    return this;
  }

  @Override
  public ContentExecutor pentahoDscContent( PentahoDscContent content ) {
    this.content = content;
    return this;
  }

  @Override
  public ContentExecutor report( MasterReport report ) {
    this.report = report;
    return this;
  }

  @Override
  public ContentExecutor reportContentGenerator( ReportContentGenerator reportContentGenerator ) {
    this.reportContentGenerator = reportContentGenerator;
    return this;
  }

  @Override
  public ContentExecutor reportDefinitionPath( String reportDefinitionPath ) {
    this.reportDefinitionPath = reportDefinitionPath;
    return this;
  }

  private int getQueryLimitToApply( Long requestRowLimit ) {
    // Null becomes -1, and zero or negative values pass through unchanged, so the cap only lowers
    // positive limits. For example, 50 stays 50 under a cap of 100.
    int limit = requestRowLimit != null ? requestRowLimit.intValue() : -1;
    if ( limit > 0 && QueryLimitSettings.hasQueryLimit() ) {
      // the configured query limit applies if lower
      limit = Math.min( limit, QueryLimitSettings.getQueryLimit() );
    }

    return limit;
  }

  @Override
  public void execute() throws Exception {

    switch( getRenderMode() ) {
      case REPORT:
        InteractiveReportContentHandler contentHandler = new InteractiveReportContentHandler( getReportContentGenerator() );
        contentHandler.setDscContent( getContent() );
        // Limits are applied only in REPORT mode, just before generation, so they reflect the last
        // rowLimit call.
        applyRowLimits();
        contentHandler.generateContent( getReportOutputStream(),
          getReportDefinitionPath(),
          getReport(),
          ReportComponentBuilder.create(),
          DscMetadataBuilder.create() );
        break;

      case PARAMETER:
        ParameterXmlContentHandler parameterXmlContentHandler = new ParameterXmlContentHandler( getReportContentGenerator(), false );
        parameterXmlContentHandler.createParameterContent( getReportOutputStream(),
          getReportDefinitionPath(),
          getReportDefinitionPath(),
          false,
          getReport() );
        break;

      default:
        break;
    }

  }

}
