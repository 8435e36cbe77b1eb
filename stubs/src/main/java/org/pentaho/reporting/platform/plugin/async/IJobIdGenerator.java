// Stand-in for the reporting plug-in's job id generator: reserves a client-chosen job id for a session.
package org.pentaho.reporting.platform.plugin.async;

import java.util.UUID;

import org.pentaho.platform.api.engine.IPentahoSession;

public interface IJobIdGenerator {
  boolean acquire( IPentahoSession session, UUID id );
}
