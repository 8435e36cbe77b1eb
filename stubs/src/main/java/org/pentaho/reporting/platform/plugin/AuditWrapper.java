// Stand-in for the reporting plug-in's audit wrapper: passes each record to the host's audit helper.
package org.pentaho.reporting.platform.plugin;

import org.pentaho.platform.engine.core.audit.AuditHelper;

public class AuditWrapper {

  public void audit( final String sessionId, final String userName, final String actionName, final String objectType,
                     final String processId, final String messageType, final String instanceId, final String value,
                     final float duration, final Object caller ) {
    AuditHelper.audit( sessionId, userName, actionName, objectType, processId, messageType, instanceId, value,
      duration, caller );
  }
}
