package com.calrodor.iadhoc.service;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.engine.core.system.PentahoSystem;

/**
 * Reads the query limits from the Interactive Reporting settings file. The values are read again
 * on every call and are never cached.
 */
public final class QueryLimitSettings
{
  public static final String SETTINGS_FILE = "pentaho-interactive-reporting/settings.xml";
  public static final String QUERY_LIMIT_KEY = "query-limit";
  public static final String DESIGN_QUERY_LIMIT_KEY = "design-query-limit";
  public static final String DESIGN_QUERY_LIMIT_ENABLED_KEY = "design-query-limit-enabled";
  private static final Log LOG = LogFactory.getLog(QueryLimitSettings.class);

  private QueryLimitSettings()
  {
  }

  public static boolean hasQueryLimit()
  {
    return getQueryLimit() != null;
  }

  /**
   * @return the configured limit, or null if "query-limit" is missing, invalid or not greater than 0
   */
  public static Integer getQueryLimit()
  {
    // null usually is default value, should be null if query-limit is not present
    String stringLimit = PentahoSystem.getSystemSetting(SETTINGS_FILE, QUERY_LIMIT_KEY, null);
    try
    {
      // A missing setting arrives here as null, which makes parseInt throw NumberFormatException,
      // so "not present" ends in the catch and returns null, though it also logs an error.
      Integer limit = Integer.parseInt(stringLimit);
      // should be greater than 0
      if(limit <= 0) {
        limit = null;
      }  
      return limit;
    }
    catch (NumberFormatException e)
    {
      LOG.error("'query-limit' defined incorrectly in the settings.xml");
    }
    return null;
  }
  
  public static Integer getDesignQueryLimit()
  {
    String stringLimit = PentahoSystem.getSystemSetting(SETTINGS_FILE, DESIGN_QUERY_LIMIT_KEY, "-1"); // -1 is default for design query limit
    try
    {
      int designQueryLimit = Integer.parseInt(stringLimit);
      
      // the global limit caps the design limit and replaces a non-positive one
      Integer globalLimit = getQueryLimit();
      // Examples with a global limit of 100: a design limit of 500 becomes 100, a design limit of
      // -1 or 0 becomes 100, and a design limit of 50 stays 50. With no global limit, a
      // non-positive design limit is returned unchanged, for example the default -1.
      if(globalLimit != null && (globalLimit.intValue() < designQueryLimit || designQueryLimit <= 0)) {
        designQueryLimit = globalLimit.intValue();
      }
      
      return designQueryLimit;
    }
    catch (NumberFormatException e)
    {
      LOG.error("'design-query-limit' defined incorrectly in the settings.xml");      
    }
    return null;
  }

  // The design query limit is always active.
  @Deprecated
  public static boolean isDesignQueryLimitEnabled()
  {
    return Boolean.TRUE;
  }
}
