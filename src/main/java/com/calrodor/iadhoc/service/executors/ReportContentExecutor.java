/*
 * Overrides execute to create report content from the definition path alone, ignoring the render
 * mode, row limits, report object and DSC content set through the base class.
 */
package com.calrodor.iadhoc.service.executors;

import com.calrodor.iadhoc.service.InteractiveReportContentHandler;

public class ReportContentExecutor extends AdhocExecutorBase {

  public ReportContentExecutor() {
  }
  @Override
  public void execute() throws Exception {
    InteractiveReportContentHandler h = new InteractiveReportContentHandler( getReportContentGenerator() );
    h.createReportContent( getReportOutputStream(),
      getReportDefinitionPath(),
      getReportDefinitionPath(),
      false );
  }

}
