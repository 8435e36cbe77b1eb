// Stand-in for the bundle library's document metadata: bundle type and attributes by namespace and name.
package org.pentaho.reporting.libraries.docbundle;

public interface DocumentMetaData {
  String getBundleType();

  Object getBundleAttribute( String namespace, String name );
}
