// Stand-in for the bundle library's document bundle: its metadata and main key.
package org.pentaho.reporting.libraries.docbundle;

import org.pentaho.reporting.libraries.resourceloader.ResourceKey;

public interface DocumentBundle {
  DocumentMetaData getMetaData();

  ResourceKey getBundleMainKey();
}
