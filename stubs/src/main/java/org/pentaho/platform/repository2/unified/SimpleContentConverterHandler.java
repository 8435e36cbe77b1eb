// Stand-in for the host's converter lookup: every extension gets a converter that keeps the bytes.
package org.pentaho.platform.repository2.unified;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.io.IOUtils;
import org.pentaho.platform.api.repository2.unified.Converter;
import org.pentaho.platform.api.repository2.unified.IRepositoryContentConverterHandler;
import org.pentaho.platform.api.repository2.unified.SimpleRepositoryFileData;

/**
 * Every extension, known or not, gets the byte-keeping converter in this stub; the platform
 * handler returns only a converter registered for that extension, or null.
 */
public class SimpleContentConverterHandler implements IRepositoryContentConverterHandler {

  public Converter getConverter( String extension ) {
    return ( inputStream, charset, mimeType ) -> {
      try {
        return new SimpleRepositoryFileData( IOUtils.toByteArray( inputStream ), charset, mimeType );
      } catch ( IOException e ) {
        throw new UncheckedIOException( e );
      }
    };
  }
}
