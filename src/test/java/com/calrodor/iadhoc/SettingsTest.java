/*
 * Each test boots a fresh host, which brings a new copy of settings.xml, so the settings a test
 * rewrites do not leak into other tests. The asserts also show that settings are read again on
 * each call, not cached: a value rewritten with setSetting takes effect on the next call, even on
 * the same service instance.
 */
package com.calrodor.iadhoc;

import static org.junit.Assert.assertEquals;

import com.calrodor.iadhoc.service.InteractiveAdhocService;
import com.calrodor.iadhoc.service.QueryLimitSettings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * Page formats and settings, read from the deployed settings.xml.
 */
public class SettingsTest {
  private File root;

  @Before
  public void setUp() throws Exception {
    root = Samples.host();
  }

  @Test
  public void pageFormatsAreTheAllowedOnesAboveTheMinimumDimension() throws Exception {
    // With the shipped settings five formats are allowed; raising minimum-page-dimension to 500
    // drops A5 and keeps the other four.
    assertEquals( "[\"LETTER\",\"LEGAL\",\"A3\",\"A4\",\"A5\"]", new InteractiveAdhocService().getPageFormatListJson() );
    Samples.setSetting( root, "minimum-page-dimension", "500" );
    assertEquals( "[\"LETTER\",\"LEGAL\",\"A3\",\"A4\"]", new InteractiveAdhocService().getPageFormatListJson() );
  }

  @Test
  public void settingsAreReadWithTheirFallbacks() throws Exception {
    final InteractiveAdhocService service = new InteractiveAdhocService();
    // The starting value is 500.
    assertEquals( Long.valueOf( 500 ), service.getSearchListLimit() );
    assertEquals( Boolean.TRUE, service.getDefaultAutoRefreshSetting() );
    Samples.setSetting( root, "search-list-limit", "many" );
    // A value that is not a number, such as "many", falls back to 500.
    assertEquals( Long.valueOf( 500 ), service.getSearchListLimit() );
    Samples.setSetting( root, "search-list-limit", "20" );
    // The same service instance now returns 20, which shows the limit is read again on each call.
    assertEquals( Long.valueOf( 20 ), service.getSearchListLimit() );
  }

  @Test
  public void designQueryLimitIsCappedByTheSystemLimit() throws Exception {
    Samples.setSetting( root, "query-limit", "100" );
    Samples.setSetting( root, "design-query-limit", "500" );
    // A design limit of 500 over a system limit of 100 is capped at 100, while a design limit of
    // 50 stays below the cap and is kept.
    assertEquals( Integer.valueOf( 100 ), QueryLimitSettings.getDesignQueryLimit() );
    Samples.setSetting( root, "design-query-limit", "50" );
    assertEquals( Integer.valueOf( 50 ), QueryLimitSettings.getDesignQueryLimit() );
    Samples.setSetting( root, "query-limit", "none" );
    // "none" leaves no system limit, so getQueryLimit returns null and the design limit of 50
    // applies uncapped.
    assertEquals( null, QueryLimitSettings.getQueryLimit() );
    assertEquals( Integer.valueOf( 50 ), QueryLimitSettings.getDesignQueryLimit() );
  }
}
