/*
 * Fluent builder that assembles a SimpleReportingComponent from a file id, report, inputs and
 * command. Callers chain the with-methods, then call build, which applies paged HTML defaults. The
 * export command switches to unpaginated output without the HTML body fragment; any other command
 * reads the page to render from the "acceptedPage" input. The component it creates always applies
 * the report's own query limit.
 */
package com.calrodor.iadhoc.service;

import com.calrodor.iadhoc.localization.LocalizedMessages;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.libraries.resourceloader.ResourceException;
import org.pentaho.reporting.platform.plugin.SimpleReportingComponent;

public class ReportComponentBuilder {

  private static final Log LOG = LogFactory.getLog(ReportComponentBuilder.class);

  public static ReportComponentBuilder create() {
    return new ReportComponentBuilder();
  }

  /**
   * Package-private so code outside the package goes through create.
   */
  ReportComponentBuilder() {
  }

  private String reportFileId;
  private MasterReport report;
  private Map<String, Object> inputs;
  private String command;

  public ReportComponentBuilder withReportFileId(String reportFileId) {
    this.reportFileId = reportFileId;
    return this;
  }

  public ReportComponentBuilder withReport(MasterReport report) {
    this.report = report;
    return this;
  }

  public ReportComponentBuilder withInputs(Map<String, Object> inputs) {
    this.inputs = inputs;
    return this;
  }

  public ReportComponentBuilder withCommand(String command) {
    this.command = command;
    return this;
  }

  /**
   * Each setter must have run first: the export branch reads component.getReport(), and the other
   * branch reads from the inputs map, so a null map there fails.
   */
  public SimpleReportingComponent build() throws ResourceException, IOException {
    SimpleReportingComponent component = createComponent();

    component.setReportFileId(reportFileId);
    component.setReport(report);
    component.setInputs(inputs);
    component.setPaginateOutput(true);
    // Paged HTML is the default target; the content handler relies on this string to choose page 0
    // when no page was accepted.
    component.setDefaultOutputTarget("table/html;page-mode=page");
    // The command check ignores case, so "EXPORT" also disables pagination.
    if (InteractiveReportContentHandler.EXPORT_COMMAND.equalsIgnoreCase(command)) {
      component.setPaginateOutput(false);
      // do not render the body fragment of the table
      component.getReport().getReportConfiguration()
          .setConfigProperty("org.pentaho.reporting.engine.classic.core.modules.output.table.html.BodyFragment", "false");
    } else {
      // the 'acceptedPage' input selects the page to render; an unparsable value is only logged
      String acceptedPage = (String) inputs.get("acceptedPage");
      try {
        if (acceptedPage != null) {
          component.setAcceptedPage(Integer.parseInt(acceptedPage));
        }
      } catch (NumberFormatException e) {
        LOG.warn(LocalizedMessages.getMessageWith1Arg("ExecuteReportContentHandler.WARN_0001_INVALID_ACCEPTED_PAGE_INPUT", acceptedPage));
      }
    }
    return component;
  }

  /**
   * Overridable factory so a subclass can supply a different component.
   */
  protected SimpleReportingComponent createComponent() {
    return new ProxySimpleReportingComponent();
  }

  // always use the report's own query limit, ignoring any user input limit
  private class ProxySimpleReportingComponent extends SimpleReportingComponent {

    /**
     * For a report limit of 500, returns 500 whatever limit arrived in the inputs.
     */
    protected int checkAndGetUserInputQueryLimit(final Object reportLimitOnInput, final int reportQueryLimit) {
      return reportQueryLimit;
    }
  }
}
