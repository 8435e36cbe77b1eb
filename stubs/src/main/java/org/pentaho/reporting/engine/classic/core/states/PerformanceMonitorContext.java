// Stand-in for the reporting engine's performance monitor (only passed along; none is registered).
package org.pentaho.reporting.engine.classic.core.states;

public interface PerformanceMonitorContext {
}
