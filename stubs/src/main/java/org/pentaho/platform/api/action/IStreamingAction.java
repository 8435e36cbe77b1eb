// Stand-in for the host's action that writes content: output stream and mime type.
package org.pentaho.platform.api.action;

import java.io.OutputStream;

public interface IStreamingAction extends IAction {

  void setOutputStream( OutputStream outputStream );

  String getMimeType( String streamPropertyName );
}
