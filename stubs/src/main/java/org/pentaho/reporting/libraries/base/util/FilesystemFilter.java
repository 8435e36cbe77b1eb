// Stand-in for the base library's file filter: files with an extension, and directories if asked.
package org.pentaho.reporting.libraries.base.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class FilesystemFilter implements FileFilter {
  private final String extension;
  private final boolean acceptDirectories;

  /** The description is for file dialogs and is not kept. */
  public FilesystemFilter( final String extension, final String description, final boolean acceptDirectories ) {
    this.extension = extension.toLowerCase( Locale.ROOT );
    this.acceptDirectories = acceptDirectories;
  }

  public boolean accept( final File file ) {
    if ( file.isDirectory() ) {
      return acceptDirectories;
    }
    return file.getName().toLowerCase( Locale.ROOT ).endsWith( extension );
  }
}
