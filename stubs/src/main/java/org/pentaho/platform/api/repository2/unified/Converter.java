// Stand-in for the host's content converter: turns a stream into repository file content.
package org.pentaho.platform.api.repository2.unified;

import java.io.InputStream;

public interface Converter {

  IRepositoryFileData convert( InputStream inputStream, String charset, String mimeType );
}
