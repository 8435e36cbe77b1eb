// Stand-in for the host's mime helper: the file extension for an output mime type.
package org.pentaho.platform.util.web;

public class MimeHelper {

  private MimeHelper() {
  }

  /** ".html", ".pdf" or ".csv" for their mime types, else null. */
  public static String getExtension( String mimeType ) {
    if ( "text/html".equals( mimeType ) ) {
      return ".html";
    } else if ( "application/pdf".equals( mimeType ) ) {
      return ".pdf";
    } else if ( "text/csv".equals( mimeType ) ) {
      return ".csv";
    }
    // The platform's helper knows many more types.
    return null;
  }
}
