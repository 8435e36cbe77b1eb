// Stand-in for the host's repository path helper: the extension of a path.
package org.pentaho.platform.repository;

public class RepositoryFilenameUtils {

  private RepositoryFilenameUtils() {
  }

  /** The text after the last dot of the last segment, "" if none. */
  public static String getExtension( String path ) {
    String name = path.substring( path.lastIndexOf( '/' ) + 1 );
    int dot = name.lastIndexOf( '.' );
    return dot < 0 ? "" : name.substring( dot + 1 );
  }
}
