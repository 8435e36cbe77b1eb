// Stand-in for the reporting plug-in's messages: the few texts the plug-in looks up, formatted with their arguments.
package org.pentaho.reporting.platform.plugin.messages;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class Messages {

  private static final Messages INSTANCE = new Messages();

  private final Map<String, String> texts = new HashMap<String, String>();

  /**
   * Only these keys here; the plug-in reads a resource bundle.
   */
  private Messages() {
    texts.put( "ReportPlugin.logStartGenerateContent", "Generating content: mime type {0}, output target {1}, page {2}" );
    texts.put( "ReportPlugin.logEndGenerateContent", "Generated content: {0} bytes" );
    texts.put( "ReportPlugin.logErrorGenerateContent", "Failed to generate content" );
    texts.put( "ReportPlugin.ReportValidationFailed", "The report could not be run: validation failed." );
  }

  public static Messages getInstance() {
    return INSTANCE;
  }

  /** An unknown key comes back as !key!. */
  public String getString( final String key, final Object... args ) {
    final String text = texts.get( key );
    return text == null ? "!" + key + "!" : MessageFormat.format( text, args );
  }
}
