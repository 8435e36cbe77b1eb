// Stand-in for the reporting plug-in's render types.
package org.pentaho.reporting.platform.plugin;

public enum RenderType {
  REPORT, XML, PARAMETER, DOWNLOAD
}
