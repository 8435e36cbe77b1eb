// Stand-in for the host's static logger: messages logged under their source name.
package org.pentaho.platform.util.logging;

import org.apache.commons.logging.LogFactory;

public class Logger {

  private Logger() {
  }

  public static void warn( String source, String message ) {
    LogFactory.getLog( source ).warn( message );
  }

  public static void error( String source, String message ) {
    LogFactory.getLog( source ).error( message );
  }
}
