// Stand-in for the plug-in helpers' error formatter: a title and a message as one short HTML error.
package com.calrodor.plugin.core;

import org.owasp.encoder.Encode;

public class ErrorMessageFormatter {

  private ErrorMessageFormatter() {
  }

  public static String formatError( String title, String message ) {
    return "<div class=\"error\"><b>" + Encode.forHtml( title ) + "</b> " + Encode.forHtml( message ) + "</div>";
  }
}
