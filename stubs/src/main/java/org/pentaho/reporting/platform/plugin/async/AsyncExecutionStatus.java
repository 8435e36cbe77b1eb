// Stand-in for the reporting plug-in's background job states.
package org.pentaho.reporting.platform.plugin.async;

public enum AsyncExecutionStatus {
  QUEUED, WORKING, CONTENT_AVAILABLE, FINISHED, FAILED, CANCELED, SCHEDULED
}
