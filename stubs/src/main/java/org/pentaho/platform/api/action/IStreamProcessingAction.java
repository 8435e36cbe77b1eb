// Stand-in for the host's stream-reading action: it is handed an input stream.
package org.pentaho.platform.api.action;

import java.io.InputStream;

public interface IStreamProcessingAction extends IAction {

  void setInputStream( InputStream inputStream );
}
