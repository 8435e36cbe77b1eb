// Stand-in for the base library's string helpers.
package org.pentaho.reporting.libraries.base.util;

public final class StringUtils {
  private StringUtils() {
  }

  public static boolean isEmpty( final String value ) {
    return value == null || value.length() == 0;
  }
}
