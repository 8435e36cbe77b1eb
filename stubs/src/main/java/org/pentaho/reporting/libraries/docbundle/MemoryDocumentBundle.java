// Stand-in for the bundle library's in-memory bundle: writeable metadata and a key of its own (it holds no content entries).
package org.pentaho.reporting.libraries.docbundle;

import java.io.Serializable;
import java.util.UUID;

import org.pentaho.reporting.libraries.resourceloader.ResourceKey;

public class MemoryDocumentBundle implements DocumentBundle, Serializable {
  private static final long serialVersionUID = 1L;

  private final WriteableDocumentMetaData metaData;
  private final ResourceKey mainKey = new ResourceKey( "memory-bundle:" + UUID.randomUUID() );

  /** The content base is not kept: with no content entries nothing resolves against it. */
  public MemoryDocumentBundle( final ResourceKey contentBase ) {
    this( new WriteableDocumentMetaData() );
  }

  public MemoryDocumentBundle( final WriteableDocumentMetaData metaData ) {
    this.metaData = metaData;
  }

  public DocumentMetaData getMetaData() {
    return metaData;
  }

  public WriteableDocumentMetaData getWriteableDocumentMetaData() {
    return metaData;
  }

  public ResourceKey getBundleMainKey() {
    return mainKey;
  }
}
