// Stand-in for the host's content repository: files and folders by path and id.
package org.pentaho.platform.api.repository2.unified;

import java.io.Serializable;

public interface IUnifiedRepository {

  /** The file or folder at path, or null. */
  RepositoryFile getFile( String path );

  RepositoryFile getFileById( Serializable fileId );

  RepositoryFile createFile( Serializable parentFolderId, RepositoryFile file, IRepositoryFileData data,
                             String versionMessage );

  RepositoryFile updateFile( RepositoryFile file, IRepositoryFileData data, String versionMessage );

  RepositoryFile createFolder( Serializable parentFolderId, RepositoryFile file, String versionMessage );

  <T extends IRepositoryFileData> T getDataForRead( Serializable fileId, Class<T> dataClass );
}
