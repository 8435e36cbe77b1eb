// Stand-in for the reporting plug-in's report loader: reads a report file from the repository by id or path.
package org.pentaho.reporting.platform.plugin;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.pentaho.platform.api.repository2.unified.IUnifiedRepository;
import org.pentaho.platform.api.repository2.unified.RepositoryFile;
import org.pentaho.platform.api.repository2.unified.SimpleRepositoryFileData;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.libraries.resourceloader.ResourceException;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;

/**
 * The report is parsed from the file's raw bytes with no repository context, so unlike the
 * plug-in, which loads through a repository resource key, references inside the report are not
 * resolved against repository files.
 */
public class ReportCreator {

  /**
   * Takes a file id, or a path where no file has that id.
   */
  public static MasterReport createReport( final String fileId ) throws ResourceException, IOException {
    final IUnifiedRepository repository = repository();
    RepositoryFile file = repository.getFileById( fileId );
    if ( file == null && fileId.startsWith( "/" ) ) {
      file = repository.getFile( fileId );
    }
    if ( file == null ) {
      throw new ResourceException( "No repository file with id or path " + fileId );
    }
    return load( repository, file );
  }

  public static MasterReport createReportByName( final String path ) throws ResourceException, IOException {
    final IUnifiedRepository repository = repository();
    final RepositoryFile file = repository.getFile( path );
    if ( file == null ) {
      throw new ResourceException( "No repository file at " + path );
    }
    return load( repository, file );
  }

  private static IUnifiedRepository repository() {
    return PentahoSystem.get( IUnifiedRepository.class, PentahoSessionHolder.getSession() );
  }

  private static MasterReport load( final IUnifiedRepository repository, final RepositoryFile file )
    throws ResourceException, IOException {
    final SimpleRepositoryFileData data = repository.getDataForRead( file.getId(), SimpleRepositoryFileData.class );
    if ( data == null ) {
      throw new ResourceException( "No content in repository file " + file.getPath() );
    }
    final byte[] bytes = IOUtils.toByteArray( data.getInputStream() );
    final ResourceManager manager = new ResourceManager();
    manager.registerDefaults();
    return (MasterReport) manager.createDirectly( bytes, MasterReport.class ).getResource();
  }
}
