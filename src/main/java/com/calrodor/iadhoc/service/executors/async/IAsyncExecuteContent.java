/*
 * Content executor whose submitted run can later be looked up by a UUID execution id.
 */
package com.calrodor.iadhoc.service.executors.async;

import com.calrodor.iadhoc.service.executors.ContentExecutor;

import java.util.UUID;

public interface IAsyncExecuteContent extends ContentExecutor {
    UUID getExecutionId();
}
