// Stand-in for the metadata domain repository: domains by id.
package org.pentaho.metadata.repository;

import org.pentaho.metadata.model.Domain;

public interface IMetadataDomainRepository {
  /** The domain with this id, or null. */
  Domain getDomain( String id );
}
