// Stand-in for the reporting plug-in's finished job content: a stream of known size.
package org.pentaho.reporting.platform.plugin.staging;

import java.io.InputStream;

public interface IFixedSizeStreamingContent {
  InputStream getStream();

  long getContentSize();

  boolean cleanContent();
}
