/*
 * Looks up user-facing message text in a resource bundle chosen by the current platform locale,
 * and caches one bundle per locale in a shared map. Every public method reaches the bundle through
 * getBundle, so the first call for a locale loads it and later calls reuse it. A plain lookup of a
 * missing key returns the key marked with exclamation marks. The argument and error variants pass
 * their work to the platform MessageUtil helper.
 */
package com.calrodor.iadhoc.localization;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.pentaho.platform.util.messages.LocaleHelper;
import org.pentaho.platform.util.messages.MessageUtil;

public class LocalizedMessages implements Serializable {
  private static final long serialVersionUID = 4703456488531274133L;

  private static final String BUNDLE_NAME = "com.calrodor.iadhoc.messages.messages";

  /**
   * Keyed by the Locale returned from LocaleHelper. Entries are never removed, so a bundle stays
   * cached for as long as the class is loaded. The synchronized wrapper makes each single get or
   * put atomic across threads.
   */
  private static final Map<Locale, ResourceBundle> bundleCache = Collections.synchronizedMap( new HashMap<Locale, ResourceBundle>() );

  /**
   * On a cache miss the bundle is loaded by base name and locale. ResourceBundle.getBundle throws
   * MissingResourceException if no bundle matches, and that propagates to every caller except
   * getMessage.
   */
  private static ResourceBundle getBundle() {
    Locale locale = LocaleHelper.getLocale();
    ResourceBundle bundle = bundleCache.get( locale );
    if ( bundle == null ) {
      bundle = ResourceBundle.getBundle( BUNDLE_NAME, locale );
      bundleCache.put( locale, bundle );
    }
    return bundle;
  }

  public static String getMessage( String key ) {
    try {
      return getBundle().getString( key );
    } catch ( MissingResourceException e ) {
      // For example, a missing key "report.title" yields "!report.title!".
      return '!' + key + '!';
    }
  }

  public static String getMessageWith1Arg( String key, String str1 ) {
    // Arguments are passed in order as an Object array, so str1 fills the first placeholder.
    return MessageUtil.getString( getBundle(), key, new Object[] { str1 } );
  }

  public static String getMessageWith2Args( String key, String str1, String str2 ) {
    return MessageUtil.getString( getBundle(), key, new Object[] { str1, str2 } );
  }

  public static String getMessageWith3Args( String key, String str1, String str2, String str3 ) {
    return MessageUtil.getString( getBundle(), key, new Object[] { str1, str2, str3 } );
  }

  public static String getMessageWith4Args( String key, String str1, String str2, String str3, String str4 ) {
    return MessageUtil.getString( getBundle(), key, new Object[] { str1, str2, str3, str4 } );
  }

  public static String getErrorMessage( String key ) {
    // The text comes from getMessage, so a missing key is formatted as an error around its "!key!"
    // form rather than throwing.
    return MessageUtil.formatErrorMessage( key, getMessage( key ) );
  }

  public static String getErrorMessageWith1Arg( String key, String str1 ) {
    return MessageUtil.getErrorString( getBundle(), key, new Object[] { str1 } );
  }

  public static String getErrorMessageWith2Args( String key, String str1, String str2 ) {
    return MessageUtil.getErrorString( getBundle(), key, new Object[] { str1, str2 } );
  }

  public static String getErrorMessageWith3Args( String key, String str1, String str2, String str3 ) {
    return MessageUtil.getErrorString( getBundle(), key, new Object[] { str1, str2, str3 } );
  }

}
