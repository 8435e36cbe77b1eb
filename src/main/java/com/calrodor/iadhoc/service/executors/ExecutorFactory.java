/*
 * Creates an executor of type T for a mode and reserved id.
 */
package com.calrodor.iadhoc.service.executors;

import java.util.UUID;

public interface ExecutorFactory<T extends ContentExecutor> {

  T getExecutor( ExecutionMode mode, UUID reservedId  );

}
