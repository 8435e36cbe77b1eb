// Stand-in for the host's session holder: the current session per thread, inherited by child threads.
package org.pentaho.platform.engine.core.system;

import org.pentaho.platform.api.engine.IPentahoSession;

public class PentahoSessionHolder {

  private static final InheritableThreadLocal<IPentahoSession> holder = new InheritableThreadLocal<IPentahoSession>();

  private PentahoSessionHolder() {
  }

  public static IPentahoSession getSession() {
    return holder.get();
  }

  public static void setSession( IPentahoSession session ) {
    holder.set( session );
  }

  public static void removeSession() {
    holder.remove();
  }
}
