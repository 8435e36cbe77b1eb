// Stand-in for the reporting plug-in's background job state, as read by status polls.
package org.pentaho.reporting.platform.plugin.async;

import java.util.UUID;

public interface IAsyncReportState {
  String getPath();

  UUID getUuid();

  AsyncExecutionStatus getStatus();

  int getProgress();

  int getPage();

  int getTotalPages();

  int getGeneratedPage();

  int getRow();

  int getTotalRows();

  String getActivity();

  String getMimeType();

  String getErrorMessage();

  boolean getIsQueryLimitReached();
}
