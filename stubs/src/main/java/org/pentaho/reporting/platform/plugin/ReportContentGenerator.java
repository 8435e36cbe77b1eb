// Stand-in for the reporting plug-in's content generator: request and path parameters, inputs, render modes.
package org.pentaho.reporting.platform.plugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.services.solution.SimpleContentGenerator;

public abstract class ReportContentGenerator extends SimpleContentGenerator {

  public enum RENDER_TYPE {
    REPORT, XML, PARAMETER, DOWNLOAD
  }

  /** The "request" provider, or an empty one. */
  public IParameterProvider getRequestParameters() {
    return provider( "request" );
  }

  /** The "path" provider, or an empty one. */
  public IParameterProvider getPathParameters() {
    return provider( "path" );
  }

  private IParameterProvider provider( String name ) {
    IParameterProvider provider = parameterProviders == null ? null : parameterProviders.get( name );
    return provider == null ? new SimpleParameterProvider() : provider;
  }

  /** A new map of every request parameter to its raw value. */
  public Map<String, Object> createInputs() {
    IParameterProvider request = getRequestParameters();
    Map<String, Object> inputs = new HashMap<String, Object>();
    for ( Iterator<String> names = request.getParameterNames(); names.hasNext(); ) {
      String name = names.next();
      inputs.put( name, request.getParameter( name ) );
    }
    return inputs;
  }

  @Override
  public String getMimeType() {
    return "text/html";
  }

  @Override
  public Log getLogger() {
    return LogFactory.getLog( getClass() );
  }
}
