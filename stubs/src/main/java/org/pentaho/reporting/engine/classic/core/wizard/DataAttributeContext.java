// Stand-in for the reporting engine's context for reading data attributes: nothing in it is needed here.
package org.pentaho.reporting.engine.classic.core.wizard;

public class DataAttributeContext {
}
