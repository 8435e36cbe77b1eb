package com.calrodor.iadhoc.service.executors;

/**
 * Each factory maps these constants to an executor, so a new constant needs a case in each
 * factory.
 */
public enum ExecutionMode {

  ADHOC_REPORT, // special DSC-metadata embedded HTML report
  REPORT /* passthrough */
}
