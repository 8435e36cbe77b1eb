// Stand-in for the host's audit trail: each record becomes one debug log line.
package org.pentaho.platform.engine.core.audit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditHelper {

  private static final Log LOG = LogFactory.getLog( AuditHelper.class );

  private AuditHelper() {
  }

  public static void audit( String sessionId, String userName, String actionName, String objectType,
                            String processId, String messageType, String instanceId, String value,
                            float duration, Object caller ) {
    // Records nothing unless debug logging is on, unlike the platform, which writes an audit
    // entry.
    if ( LOG.isDebugEnabled() ) {
      LOG.debug( "audit " + messageType + ": session=" + sessionId + " user=" + userName + " action=" + actionName
        + " object=" + objectType + " process=" + processId + " instance=" + instanceId + " value=" + value
        + " duration=" + duration );
    }
  }
}
