// Stand-in for the plug-in helpers' messages: a title and a message as one short HTML error.
package com.calrodor.plugin.core;

public class PluginMessages {

  private PluginMessages() {
  }

  public static String combine( String title, String message ) {
    return ErrorMessageFormatter.formatError( title, message );
  }
}
