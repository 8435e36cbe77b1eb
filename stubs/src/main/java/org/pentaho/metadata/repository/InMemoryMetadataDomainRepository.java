// Stand-in for the in-memory metadata domain repository: domains kept in a map by id.
package org.pentaho.metadata.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pentaho.metadata.model.Domain;

public class InMemoryMetadataDomainRepository implements IMetadataDomainRepository {
  private final Map<String, Domain> domains = new ConcurrentHashMap<String, Domain>();

  public void storeDomain( final Domain domain ) {
    domains.put( domain.getId(), domain );
  }

  public Domain getDomain( final String id ) {
    return id == null ? null : domains.get( id );
  }
}
