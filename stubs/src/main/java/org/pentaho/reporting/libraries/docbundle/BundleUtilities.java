// Stand-in for the bundle library's copy helpers.
package org.pentaho.reporting.libraries.docbundle;

public final class BundleUtilities {
  private BundleUtilities() {
  }

  /** Bundles here hold no content entries, so there are no sticky entries to copy. */
  public static void copyStickyInto( final MemoryDocumentBundle target, final DocumentBundle source ) {
  }

  /** Copies the bundle type and every attribute of the source's metadata. */
  public static void copyMetaData( final MemoryDocumentBundle target, final DocumentBundle source ) {
    final DocumentMetaData metaData = source.getMetaData();
    if ( metaData instanceof WriteableDocumentMetaData ) {
      ( (WriteableDocumentMetaData) metaData ).copyInto( target.getWriteableDocumentMetaData() );
    } else {
      target.getWriteableDocumentMetaData().setBundleType( metaData.getBundleType() );
    }
  }
}
