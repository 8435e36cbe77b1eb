// Stand-in for the bundle library's writeable metadata: kept in memory, and written to and read from properties text.
package org.pentaho.reporting.libraries.docbundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class WriteableDocumentMetaData implements DocumentMetaData, Serializable {
  private static final long serialVersionUID = 1L;

  /** Properties key of the bundle type; attributes are keyed "namespace#name". */
  private static final String TYPE_KEY = "bundle-type";

  private String bundleType;
  private final Map<String, Object> attributes = new HashMap<String, Object>();

  public WriteableDocumentMetaData() {
  }

  /** Metadata read back from properties text: the values are strings. */
  public WriteableDocumentMetaData( final Properties properties ) {
    for ( final String key : properties.stringPropertyNames() ) {
      if ( TYPE_KEY.equals( key ) ) {
        bundleType = properties.getProperty( key );
      } else {
        attributes.put( key, properties.getProperty( key ) );
      }
    }
  }

  public String getBundleType() {
    return bundleType;
  }

  public void setBundleType( final String bundleType ) {
    this.bundleType = bundleType;
  }

  public Object getBundleAttribute( final String namespace, final String name ) {
    return attributes.get( namespace + '#' + name );
  }

  public void setBundleAttribute( final String namespace, final String name, final Object value ) {
    if ( value == null ) {
      attributes.remove( namespace + '#' + name );
    } else {
      attributes.put( namespace + '#' + name, value );
    }
  }

  /** The type and every attribute, values as text. */
  public Properties toProperties() {
    final Properties properties = new Properties();
    if ( bundleType != null ) {
      properties.setProperty( TYPE_KEY, bundleType );
    }
    for ( final Map.Entry<String, Object> entry : attributes.entrySet() ) {
      properties.setProperty( entry.getKey(), String.valueOf( entry.getValue() ) );
    }
    return properties;
  }

  void copyInto( final WriteableDocumentMetaData target ) {
    target.bundleType = bundleType;
    target.attributes.putAll( attributes );
  }
}
