/*
 * Shared string and number constants for the interactive reporting plugin: its attribute
 * namespace, specification version, plugin name and file extensions.
 */
package com.calrodor.iadhoc.service;

import java.io.Serializable;

public class InteractiveReportingConstants implements Serializable {

  public static final String NAMESPACE = "http://reporting.pentaho.org/namespaces/engine/attributes/pentaho/interactive-reporting";
  public static final Integer VERSION = 2;
  public static final String PLACEHOLDER = "placeholder";
  public static final String COLUMN_ID_ATTRIBUTE = "column-id";

  private static final long serialVersionUID = -9119743692033903254L;

  public static final String PLUGIN_NAME = "pentaho-interactive-reporting";
  public static final String PRPTI_EXTENSION = ".prpti";
  public static final String PRPT_EXTENSION = ".prpt";
  public static final String PNG_EXTENSION = ".png";

}
