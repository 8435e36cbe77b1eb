// Stand-in for the resource library's manager: loads a report file (a File or its bytes) as a MasterReport or a DocumentBundle.
package org.pentaho.reporting.libraries.resourceloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.modules.parser.bundle.writer.BundleWriter;
import org.pentaho.reporting.libraries.docbundle.DocumentBundle;
import org.pentaho.reporting.libraries.docbundle.MemoryDocumentBundle;
import org.pentaho.reporting.libraries.docbundle.WriteableDocumentMetaData;

public class ResourceManager {
  /** The stand-in knows its one file format from the start. */
  public void registerDefaults() {
  }

  /**
   * Only a File or a byte[] gives a key in this stub; any other source, such as a URL, throws,
   * unlike the library, whose default loaders also take URLs and other sources.
   */
  public ResourceKey createKey( final Object source ) throws ResourceException {
    if ( source instanceof File || source instanceof byte[] ) {
      return new ResourceKey( source );
    }
    throw new ResourceException( "Unsupported resource source: " + source );
  }

  public Resource createDirectly( final Object source, final Class<?> target ) throws ResourceException {
    return create( createKey( source ), null, new Class<?>[] { target } );
  }

  /**
   * Reads the zip that BundleWriter writes. A DocumentBundle carries the file's metadata; a MasterReport is the
   * serialized report, or a new one when the file holds only metadata. The first supported target wins.
   */
  public Resource create( final ResourceKey key, final ResourceKey context, final Class<?>[] targets )
    throws ResourceException {
    // The context key is ignored and a MasterReport is read back by Java deserialization, unlike
    // the library, which resolves keys against the context and builds the report from the bundle's
    // XML files.
    Properties metaData = null;
    byte[] report = null;
    try {
      final ZipInputStream zip = new ZipInputStream( new ByteArrayInputStream( read( key.getIdentifier() ) ) );
      for ( ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry() ) {
        if ( BundleWriter.METADATA_ENTRY.equals( entry.getName() ) ) {
          metaData = new Properties();
          metaData.load( zip );
        } else if ( BundleWriter.REPORT_ENTRY.equals( entry.getName() ) ) {
          report = readAll( zip );
        }
      }
    } catch ( IOException e ) {
      throw new ResourceException( "Cannot read report file: " + e.getMessage(), e );
    }
    if ( metaData == null ) {
      throw new ResourceException( "Not a report file" );
    }
    for ( final Class<?> target : targets ) {
      if ( DocumentBundle.class.equals( target ) ) {
        return new Resource( new MemoryDocumentBundle( new WriteableDocumentMetaData( metaData ) ) );
      }
      if ( MasterReport.class.equals( target ) ) {
        return new Resource( toReport( report, metaData ) );
      }
    }
    throw new ResourceException( "Cannot create any of " + Arrays.toString( targets ) );
  }

  private static MasterReport toReport( final byte[] data, final Properties metaData ) throws ResourceException {
    MasterReport report = new MasterReport();
    if ( data != null ) {
      try {
        report = (MasterReport) new ObjectInputStream( new ByteArrayInputStream( data ) ).readObject();
      } catch ( IOException e ) {
        throw new ResourceException( "Cannot read the report: " + e.getMessage(), e );
      } catch ( ClassNotFoundException e ) {
        throw new ResourceException( "Cannot read the report: " + e.getMessage(), e );
      }
    }
    if ( report.getBundle() == null ) {
      report.setBundle( new MemoryDocumentBundle( new WriteableDocumentMetaData( metaData ) ) );
    }
    return report;
  }

  private static byte[] read( final Object source ) throws IOException {
    if ( source instanceof File ) {
      return Files.readAllBytes( ( (File) source ).toPath() );
    }
    return (byte[]) source;
  }

  private static byte[] readAll( final InputStream in ) throws IOException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final byte[] buffer = new byte[ 8192 ];
    for ( int n = in.read( buffer ); n != -1; n = in.read( buffer ) ) {
      out.write( buffer, 0, n );
    }
    return out.toByteArray();
  }
}
