// Stand-in for the host's locale helper: the current locale and the system encoding.
package org.pentaho.platform.util.messages;

import java.util.Locale;

public class LocaleHelper {

  private static final Locale locale = Locale.getDefault();

  private LocaleHelper() {
  }

  public static Locale getLocale() {
    return locale;
  }

  public static String getSystemEncoding() {
    return "UTF-8";
  }
}
