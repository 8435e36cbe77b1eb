// Stand-in for the host's repository file reader: the stored bytes of a file as a stream.
package org.pentaho.platform.repository2.unified.fileio;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.pentaho.platform.api.repository2.unified.IUnifiedRepository;
import org.pentaho.platform.api.repository2.unified.RepositoryFile;
import org.pentaho.platform.api.repository2.unified.SimpleRepositoryFileData;
import org.pentaho.platform.engine.core.system.PentahoSystem;

public class RepositoryFileInputStream extends InputStream {

  private final RepositoryFile file;
  private final InputStream content;

  public RepositoryFileInputStream( RepositoryFile file ) throws FileNotFoundException {
    SimpleRepositoryFileData data = repository().getDataForRead( file.getId(), SimpleRepositoryFileData.class );
    if ( data == null ) {
      throw new FileNotFoundException( "No content for " + file.getPath() );
    }
    this.file = file;
    this.content = data.getInputStream();
  }

  public RepositoryFileInputStream( String path ) throws FileNotFoundException {
    this( find( path ) );
  }

  private static RepositoryFile find( String path ) throws FileNotFoundException {
    RepositoryFile file = repository().getFile( path );
    if ( file == null ) {
      throw new FileNotFoundException( path );
    }
    return file;
  }

  private static IUnifiedRepository repository() {
    return PentahoSystem.get( IUnifiedRepository.class );
  }

  public RepositoryFile getFile() {
    return file;
  }

  @Override
  public int read() throws IOException {
    return content.read();
  }

  @Override
  public int read( byte[] buffer, int offset, int length ) throws IOException {
    return content.read( buffer, offset, length );
  }
}
