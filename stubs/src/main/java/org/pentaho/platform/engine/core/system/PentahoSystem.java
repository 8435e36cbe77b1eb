// Stand-in for the host's system registry: beans by type, the solution folder and its settings files.
package org.pentaho.platform.engine.core.system;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.pentaho.platform.api.engine.IApplicationContext;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.w3c.dom.NodeList;

public class PentahoSystem {

  private static final Map<Class<?>, Object> beans = new ConcurrentHashMap<Class<?>, Object>();

  private static volatile File solutionRoot;

  private PentahoSystem() {
  }

  public static void init( File root ) {
    solutionRoot = root;
  }

  /** Drops every bean and forgets the solution folder. */
  public static void shutdown() {
    beans.clear();
    solutionRoot = null;
  }

  public static <T> void registerObject( Class<T> type, T bean ) {
    beans.put( type, bean );
  }

  public static <T> T get( Class<T> type ) {
    return type.cast( beans.get( type ) );
  }

  public static <T> T get( Class<T> type, IPentahoSession session ) {
    return get( type );
  }

  /** Beans are kept by type only, so the name picks nothing. */
  public static <T> T get( Class<T> type, String name, IPentahoSession session ) {
    return get( type );
  }

  public static IApplicationContext getApplicationContext() {
    return () -> solutionRoot == null ? null : solutionRoot.getAbsolutePath();
  }

  /** The text of the first element named key in the XML file system/path, read on every call. */
  public static String getSystemSetting( String path, String key, String defaultValue ) {
    File file = solutionRoot == null ? null : new File( new File( solutionRoot, "system" ), path );
    if ( file == null || !file.isFile() ) {
      return defaultValue;
    }
    try {
      NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( file )
        .getElementsByTagName( key );
      return nodes.getLength() == 0 ? defaultValue : nodes.item( 0 ).getTextContent().trim();
    } catch ( Exception e ) {
      throw new IllegalStateException( "Cannot read settings file " + file, e );
    }
  }

  public static String getSystemSetting( String key, String defaultValue ) {
    return getSystemSetting( "pentaho.xml", key, defaultValue );
  }
}
