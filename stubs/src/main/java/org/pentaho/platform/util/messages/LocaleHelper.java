// Stand-in for the host's locale helper: the current locale and the system encoding.
package org.pentaho.platform.util.messages;

import java.util.Locale;

public class LocaleHelper {

  private static volatile Locale locale = Locale.getDefault();

  private LocaleHelper() {
  }

  public static Locale getLocale() {
    return locale;
  }

  public static void setLocale( Locale newLocale ) {
    locale = newLocale;
  }

  public static String getSystemEncoding() {
    return "UTF-8";
  }
}
