// Stand-in for the host's message formatting: bundle texts with arguments and error code prefixes.
package org.pentaho.platform.util.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageUtil {

  private static final Pattern ERROR_CODE = Pattern.compile( "ERROR_\\d{4}" );

  private MessageUtil() {
  }

  /** The bundle text formatted with the arguments; "!key!" when the key is missing. */
  public static String getString( ResourceBundle bundle, String key, Object[] args ) {
    try {
      return MessageFormat.format( bundle.getString( key ), args );
    } catch ( MissingResourceException e ) {
      return '!' + key + '!';
    }
  }

  public static String getErrorString( ResourceBundle bundle, String key, Object[] args ) {
    return formatErrorMessage( key, getString( bundle, key, args ) );
  }

  /** Puts "ERROR_nnnn - " before the message when the key holds such a code. */
  public static String formatErrorMessage( String key, String message ) {
    Matcher code = ERROR_CODE.matcher( key );
    return code.find() ? code.group() + " - " + message : message;
  }
}
