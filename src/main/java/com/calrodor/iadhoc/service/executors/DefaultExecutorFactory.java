/*
 * Maps an execution mode to a new synchronous executor on each call; the reserved id is ignored
 * and an unmatched mode returns null.
 */
package com.calrodor.iadhoc.service.executors;

import java.util.UUID;

public class DefaultExecutorFactory implements ExecutorFactory<ContentExecutor> {

  @Override
  public ContentExecutor getExecutor(ExecutionMode mode, UUID reservedId) {
    switch ( mode ) {
      case REPORT:
        return new ReportContentExecutor();
      case ADHOC_REPORT:
        return new AdhocExecutorBase();
      default:
        return null;
    }
  }

}
