/*
 * Runs a saved interactive report as a platform streaming action and produces an HTML export. The
 * report is loaded from the repository file behind the input stream and turned into a JSON
 * specification. It is then rendered by an AdhocReportContentGenerator driven with export request
 * parameters and unlimited rows.
 */
package com.calrodor.iadhoc.service;

import com.calrodor.commons.dsc.DscContentLoader;
import com.calrodor.commons.dsc.PentahoDscContent;
import com.calrodor.commons.dsc.params.RParam;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.service.report.ReportSpecificationBuilder;
import com.calrodor.iadhoc.service.style.SpecificationJsonConverter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.CacheManager;

import org.pentaho.platform.api.action.IStreamProcessingAction;
import org.pentaho.platform.api.action.IStreamingAction;
import org.pentaho.platform.api.action.IVarArgsAction;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.repository2.unified.fileio.RepositoryFileInputStream;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.platform.plugin.ReportCreator;

/**
 * setInputStream must be called with a RepositoryFileInputStream and setOutputStream before
 * execute, since execute casts the one and writes to the other.
 */
public class InteractiveReportingAction implements IStreamProcessingAction, IStreamingAction, IVarArgsAction {

  private InputStream inputStream;
  private OutputStream outputStream;

  /**
   * Extra arguments are accepted and ignored.
   */
  @Override
  public void setVarArgs(Map<String, Object> map) {
  }

  @Override
  public void execute() throws Exception {
    IPentahoSession session = PentahoSessionHolder.getSession();
    // Puts a fresh ehcache CacheManager into the session under the reporting plugin's report cache
    // attribute before rendering.
    session.setAttribute("org.pentaho.reporting.platform.plugin.cache.DefaultReportCache-Cache", CacheManager.create());
    String json = buildSpecificationJson(loadReport((RepositoryFileInputStream) inputStream));
    SimpleParameterProvider requestParameters = new SimpleParameterProvider();
    requestParameters.setParameter("command", "export"); //$NON-NLS-1$ //$NON-NLS-2$
    // A row limit of -1 together with the "export" command requests the full, unpaginated export.
    requestParameters.setParameter("rowLimit", "-1"); //$NON-NLS-1$ //$NON-NLS-2$
    requestParameters.setParameter("json", json); //$NON-NLS-1$
    requestParameters.setParameter("renderMode", "REPORT"); //$NON-NLS-1$ //$NON-NLS-2$
    Map<String, IParameterProvider> inputs = new HashMap<String, IParameterProvider>();
    inputs.put("request", requestParameters); //$NON-NLS-1$
    // An empty "path" provider carries no "httpresponse" parameter, so no servlet response is
    // available to the generator.
    inputs.put("path", new SimpleParameterProvider()); //$NON-NLS-1$
    AdhocReportContentGenerator generator = createContentGenerator();
    generator.setParameterProviders(inputs);
    generator.setSession(session);
    generator.createContent(outputStream);
    outputStream.flush();
  }

  @Override
  public String getMimeType(String param) {
    return "text/html";
  }

  @Override
  public void setOutputStream(OutputStream outputStream) {
    this.outputStream = outputStream;
  }

  @Override
  public void setInputStream(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  /**
   * Loads the report by the repository file id of the stream's file, not by reading the stream's
   * bytes.
   */
  MasterReport loadReport(RepositoryFileInputStream repositoryFileInputStream) throws Exception {
    return ReportCreator.createReport(repositoryFileInputStream.getFile().getId().toString());
  }

  /**
   * The DSC content is loaded once and used both to build the specification and to convert it to
   * JSON; an empty parameter map is passed to the builder.
   */
  String buildSpecificationJson(MasterReport report) throws Exception {
    PentahoDscContent dscContent = DscContentLoader.load(new RParam(InteractiveReportingAction.class));
    ThinSpecification specification = ReportSpecificationBuilder.INSTANCE
        .buildSpecification(report, new HashMap<>(), dscContent);
    return SpecificationJsonConverter.INSTANCE.toJson(specification, dscContent);

  }

  /**
   * Package-private factory for the generator; a subclass in this package can override it.
   */
  AdhocReportContentGenerator createContentGenerator() {
    return new AdhocReportContentGenerator();
  }
}
