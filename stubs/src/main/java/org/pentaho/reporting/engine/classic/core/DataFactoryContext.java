// Stand-in for the reporting engine's data factory context (what a data factory is initialized with).
package org.pentaho.reporting.engine.classic.core;

public interface DataFactoryContext {
}
