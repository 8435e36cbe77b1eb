// Stand-in for the host's converter registry: a converter per file extension.
package org.pentaho.platform.api.repository2.unified;

public interface IRepositoryContentConverterHandler {

  Converter getConverter( String extension );
}
