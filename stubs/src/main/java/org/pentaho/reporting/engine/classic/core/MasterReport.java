// Stand-in for the reporting engine's master report: a report definition with parameters, user query limit, bundle and content base.
package org.pentaho.reporting.engine.classic.core;

import org.pentaho.reporting.engine.classic.core.parameters.DefaultParameterDefinition;
import org.pentaho.reporting.engine.classic.core.parameters.ReportParameterDefinition;
import org.pentaho.reporting.libraries.docbundle.DocumentBundle;
import org.pentaho.reporting.libraries.resourceloader.ResourceKey;

public class MasterReport extends AbstractReportDefinition {
  private static final long serialVersionUID = 1L;

  private ReportParameterDefinition parameterDefinition = new DefaultParameterDefinition();
  private int userQueryLimit;
  private String contentCacheKey;
  private ResourceKey contentBase;

  public ReportParameterDefinition getParameterDefinition() {
    return parameterDefinition;
  }

  public void setParameterDefinition( final ReportParameterDefinition parameterDefinition ) {
    this.parameterDefinition = parameterDefinition;
  }

  public int getUserQueryLimit() {
    return userQueryLimit;
  }

  public void setUserQueryLimit( final int userQueryLimit ) {
    this.userQueryLimit = userQueryLimit;
  }

  public String getContentCacheKey() {
    return contentCacheKey;
  }

  public void setContentCacheKey( final String contentCacheKey ) {
    this.contentCacheKey = contentCacheKey;
  }

  public ResourceKey getContentBase() {
    return contentBase;
  }

  public void setContentBase( final ResourceKey contentBase ) {
    this.contentBase = contentBase;
  }

  /** The bundle is kept in the core "bundle" attribute. */
  public DocumentBundle getBundle() {
    return (DocumentBundle) getAttribute( AttributeNames.Core.NAMESPACE, "bundle" );
  }

  public void setBundle( final DocumentBundle bundle ) {
    setAttribute( AttributeNames.Core.NAMESPACE, "bundle", bundle );
  }
}
