// Stand-in for the reporting engine's bundle writer: a report file is a zip of the bundle metadata (properties text) and the Java-serialized report.
package org.pentaho.reporting.engine.classic.core.modules.parser.bundle.writer;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.libraries.docbundle.DocumentMetaData;
import org.pentaho.reporting.libraries.docbundle.WriteableDocumentMetaData;

public final class BundleWriter {
  /** Zip entry holding the bundle metadata as properties text. */
  public static final String METADATA_ENTRY = "metadata.properties";
  /** Zip entry holding the serialized MasterReport; a template made by hand may lack it. */
  public static final String REPORT_ENTRY = "report.ser";

  private BundleWriter() {
  }

  /** Writes the zip to the stream and leaves the stream open. */
  public static void writeReportToZipStream( final MasterReport report, final OutputStream out )
    throws IOException, BundleWriterException {
    final ZipOutputStream zip = new ZipOutputStream( out );
    zip.putNextEntry( new ZipEntry( METADATA_ENTRY ) );
    metaDataProperties( report ).store( zip, null );
    zip.closeEntry();
    // The engine saves the report as XML documents in the bundle; this stub writes one
    // Java-serialized object instead.
    zip.putNextEntry( new ZipEntry( REPORT_ENTRY ) );
    final ObjectOutputStream objects = new ObjectOutputStream( zip );
    objects.writeObject( report );
    objects.flush();
    zip.closeEntry();
    zip.finish();
  }

  private static Properties metaDataProperties( final MasterReport report ) {
    if ( report.getBundle() == null ) {
      return new Properties();
    }
    final DocumentMetaData metaData = report.getBundle().getMetaData();
    if ( metaData instanceof WriteableDocumentMetaData ) {
      return ( (WriteableDocumentMetaData) metaData ).toProperties();
    }
    final WriteableDocumentMetaData typeOnly = new WriteableDocumentMetaData();
    typeOnly.setBundleType( metaData.getBundleType() );
    return typeOnly.toProperties();
  }
}
