// Stand-in for the host's content generator base: parameter providers, session and instance id.
package org.pentaho.platform.engine.services.solution;

import java.io.OutputStream;
import java.util.Map;

import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.PentahoBase;

/**
 * Lacks the platform's no-argument createContent, which opens the output stream before calling
 * createContent(OutputStream), so callers here must pass the stream themselves.
 */
public abstract class SimpleContentGenerator extends PentahoBase {

  protected Map<String, IParameterProvider> parameterProviders;
  protected IPentahoSession userSession;
  private String instanceId;

  public void setParameterProviders( Map<String, IParameterProvider> parameterProviders ) {
    this.parameterProviders = parameterProviders;
  }

  public Map<String, IParameterProvider> getParameterProviders() {
    return parameterProviders;
  }

  public void setSession( IPentahoSession session ) {
    this.userSession = session;
  }

  public IPentahoSession getUserSession() {
    return userSession;
  }

  public String getInstanceId() {
    return instanceId;
  }

  public void setInstanceId( String instanceId ) {
    this.instanceId = instanceId;
  }

  public String getObjectName() {
    return getClass().getName();
  }

  public abstract void createContent( OutputStream outputStream ) throws Exception;

  public abstract String getMimeType();
}
