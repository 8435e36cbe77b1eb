// Stand-in for the host's mime type lookup: the mime type for a file name extension.
package org.pentaho.platform.plugin.services.importer;

import org.pentaho.platform.repository.RepositoryFilenameUtils;

public class NameBaseMimeResolver {

  public interface IMimeType {
    String getName();
  }

  public IMimeType resolveMimeTypeForFileName( String fileName ) {
    String extension = RepositoryFilenameUtils.getExtension( fileName ).toLowerCase();
    final String name;
    if ( extension.equals( "prpti" ) || extension.equals( "prpt" ) ) {
      name = "application/" + extension;
    } else if ( extension.equals( "html" ) ) {
      name = "text/html";
    } else {
      name = "application/octet-stream";
    }
    return () -> name;
  }
}
