// Stand-in for the host's free-argument action: it is handed named arguments.
package org.pentaho.platform.api.action;

import java.util.Map;

public interface IVarArgsAction extends IAction {

  void setVarArgs( Map<String, Object> args );
}
