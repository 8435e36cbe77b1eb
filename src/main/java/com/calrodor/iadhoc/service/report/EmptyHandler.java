package com.calrodor.iadhoc.service.report;

/**
 * Called where a known case can safely be ignored.
 */
public class EmptyHandler {
  /**
   * Deliberately does nothing; it marks branches where a known case is ignored.
   */
  public static void noop() {
    // intentionally empty
  }
}
