// Stand-in for the host's base object: error logging through the subclass's logger.
package org.pentaho.platform.engine.core.system;

import org.apache.commons.logging.Log;

public abstract class PentahoBase {

  public abstract Log getLogger();

  public void error( String message ) {
    getLogger().error( message );
  }

  public void error( String message, Throwable error ) {
    getLogger().error( message, error );
  }
}
