// Stand-in for the host's repository content type: a marker for stored file content.
package org.pentaho.platform.api.repository2.unified;

import java.io.Serializable;

public interface IRepositoryFileData extends Serializable {
}
