// Stand-in for the metadata layer's messages: plain "key: args" text, no bundle.
package org.pentaho.metadata.messages;

public class Messages {
  private Messages() {
  }

  public static String getErrorString( final String key, final Object... args ) {
    final StringBuilder b = new StringBuilder( key );
    for ( int i = 0; args != null && i < args.length; i++ ) {
      b.append( i == 0 ? ": " : ", " ).append( args[i] );
    }
    return b.toString();
  }
}
