// Stand-in for the host's content repository: files, folders and their content kept in memory.
package org.pentaho.platform.repository2.unified;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.pentaho.platform.api.repository2.unified.IRepositoryFileData;
import org.pentaho.platform.api.repository2.unified.IUnifiedRepository;
import org.pentaho.platform.api.repository2.unified.RepositoryFile;
import org.pentaho.platform.api.repository2.unified.UnifiedRepositoryException;

/**
 * Version messages are ignored and each update overwrites the content, unlike the platform's
 * repository, which keeps a version history for versioned files; nothing is checked against users
 * or permissions.
 */
public class InMemoryUnifiedRepository implements IUnifiedRepository {

  private final Map<String, RepositoryFile> byPath = new HashMap<String, RepositoryFile>();
  private final Map<Serializable, RepositoryFile> byId = new HashMap<Serializable, RepositoryFile>();
  private final Map<Serializable, IRepositoryFileData> contents = new HashMap<Serializable, IRepositoryFileData>();

  public InMemoryUnifiedRepository() {
    store( new RepositoryFile.Builder( "" ).id( UUID.randomUUID().toString() ).path( "/" ).folder( true ).build() );
  }

  private void store( RepositoryFile file ) {
    byPath.put( file.getPath(), file );
    byId.put( file.getId(), file );
  }

  /** A trailing "/" is ignored, so "/home/" finds "/home". */
  public synchronized RepositoryFile getFile( String path ) {
    if ( path.length() > 1 && path.endsWith( "/" ) ) {
      path = path.substring( 0, path.length() - 1 );
    }
    return byPath.get( path );
  }

  public synchronized RepositoryFile getFileById( Serializable fileId ) {
    return byId.get( fileId );
  }

  public synchronized RepositoryFile createFile( Serializable parentFolderId, RepositoryFile file,
                                                IRepositoryFileData data, String versionMessage ) {
    RepositoryFile created = add( parentFolderId, file, false );
    contents.put( created.getId(), data );
    return created;
  }

  public synchronized RepositoryFile createFolder( Serializable parentFolderId, RepositoryFile file,
                                                  String versionMessage ) {
    return add( parentFolderId, file, true );
  }

  private RepositoryFile add( Serializable parentFolderId, RepositoryFile file, boolean folder ) {
    RepositoryFile parent = byId.get( parentFolderId );
    if ( parent == null || !parent.isFolder() ) {
      throw new UnifiedRepositoryException( "No folder with id " + parentFolderId );
    }
    String path = ( parent.getPath().equals( "/" ) ? "" : parent.getPath() ) + "/" + file.getName();
    if ( byPath.containsKey( path ) ) {
      throw new UnifiedRepositoryException( "File already exists: " + path );
    }
    RepositoryFile added =
      new RepositoryFile.Builder( file ).id( UUID.randomUUID().toString() ).path( path ).folder( folder ).build();
    store( added );
    return added;
  }

  /** Keeps the stored id and path, takes the other details of the given file and the new content. */
  public synchronized RepositoryFile updateFile( RepositoryFile file, IRepositoryFileData data,
                                                String versionMessage ) {
    RepositoryFile existing = byId.get( file.getId() );
    if ( existing == null || existing.isFolder() ) {
      throw new UnifiedRepositoryException( "No file with id " + file.getId() );
    }
    RepositoryFile updated =
      new RepositoryFile.Builder( file ).id( existing.getId() ).path( existing.getPath() ).folder( false ).build();
    store( updated );
    contents.put( updated.getId(), data );
    return updated;
  }

  public synchronized <T extends IRepositoryFileData> T getDataForRead( Serializable fileId, Class<T> dataClass ) {
    return dataClass.cast( contents.get( fileId ) );
  }
}
