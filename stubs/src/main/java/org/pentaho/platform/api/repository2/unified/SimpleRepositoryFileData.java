// Stand-in for the host's byte content of a repository file: the bytes, their encoding and mime type.
package org.pentaho.platform.api.repository2.unified;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class SimpleRepositoryFileData implements IRepositoryFileData {

  private static final long serialVersionUID = 1L;

  private final byte[] bytes;
  private final String encoding;
  private final String mimeType;

  public SimpleRepositoryFileData( byte[] bytes, String encoding, String mimeType ) {
    this.bytes = bytes.clone();
    this.encoding = encoding;
    this.mimeType = mimeType;
  }

  public InputStream getInputStream() {
    return new ByteArrayInputStream( bytes );
  }

  public String getEncoding() {
    return encoding;
  }

  public String getMimeType() {
    return mimeType;
  }
}
