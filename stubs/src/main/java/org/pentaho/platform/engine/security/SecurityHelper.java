// Stand-in for the host's security helper: runs work as a named user.
package org.pentaho.platform.engine.security;

import java.util.concurrent.Callable;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.StandaloneSession;

public class SecurityHelper {

  private static final SecurityHelper INSTANCE = new SecurityHelper();

  public static SecurityHelper getInstance() {
    return INSTANCE;
  }

  /** Runs the callable with a session of that user held when the thread has none, and puts back what was held. */
  public <T> T runAsUser( String user, Callable<T> callable ) throws Exception {
    IPentahoSession previous = PentahoSessionHolder.getSession();
    // Another user's held session stays; the host's helper always switches users.
    if ( previous == null ) {
      PentahoSessionHolder.setSession( new StandaloneSession( user ) );
    }
    try {
      return callable.call();
    } finally {
      if ( previous == null ) {
        PentahoSessionHolder.removeSession();
      } else {
        PentahoSessionHolder.setSession( previous );
      }
    }
  }
}
