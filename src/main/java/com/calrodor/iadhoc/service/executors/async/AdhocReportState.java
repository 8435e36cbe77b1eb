/*
 * Wraps an async report state, adds the name of the reached limit and delegates every other getter
 * to the wrapped state. The Jackson annotation restricts JSON output to public getters, so fields
 * are never serialized directly, and getPage is still emitted because it is public even though it
 * is not an interface override.
 */
package com.calrodor.iadhoc.service.executors.async;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.UUID;

import org.pentaho.reporting.platform.plugin.async.AsyncExecutionStatus;
import org.pentaho.reporting.platform.plugin.async.IAsyncReportState;

@JsonAutoDetect (fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class AdhocReportState implements IAdhocReportState {
  // Not null-checked; every delegating getter throws NullPointerException if it is null.
  private final IAsyncReportState state;
  // Null when no limit was reached, otherwise the name passed by the creator.
  private final String limitReached;

  public AdhocReportState( IAsyncReportState state,  String limitReached ) {
    this.state = state;
    this.limitReached = limitReached;
  }

  @Override public String getLimitReached() {
    return limitReached;
  }

  @Override
  public String getPath() {
    return state.getPath();
  }

  @Override
  public UUID getUuid() {
    return state.getUuid();
  }

  @Override
  public AsyncExecutionStatus getStatus() {
    return state.getStatus();
  }

  @Override
  public int getProgress() {
    return state.getProgress();
  }

  public int getPage() {
    return state.getPage();
  }


  @Override
  public int getTotalPages() {
    return state.getTotalPages();
  }

  @Override
  public int getGeneratedPage() {
    return state.getGeneratedPage();
  }

  @Override
  public int getRow() {
    return state.getRow();
  }

  @Override
  public int getTotalRows() {
    return state.getTotalRows();
  }

  @Override
  public String getActivity() {
    return state.getActivity();
  }

  @Override
  public String getMimeType() {
    return state.getMimeType();
  }

  @Override
  public String getErrorMessage() {
    return state.getErrorMessage();
  }

  @Override
  public boolean getIsQueryLimitReached() {
    return state.getIsQueryLimitReached();
  }

}
