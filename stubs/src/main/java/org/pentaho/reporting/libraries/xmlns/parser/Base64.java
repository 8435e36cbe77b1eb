// Stand-in for the XML library's Base64 encoder.
package org.pentaho.reporting.libraries.xmlns.parser;

public final class Base64 {
  private Base64() {
  }

  public static char[] encode( final byte[] data ) {
    return java.util.Base64.getEncoder().encodeToString( data ).toCharArray();
  }
}
