// Stand-in for the reporting engine's data factory context during processing (the stand-in factories read nothing from it).
package org.pentaho.reporting.engine.classic.core.function;

import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.DataFactoryContext;
import org.pentaho.reporting.engine.classic.core.layout.output.DefaultProcessingContext;

public class ProcessingDataFactoryContext implements DataFactoryContext {
  /**
   * Ignores both arguments, unlike the engine's class.
   */
  public ProcessingDataFactoryContext( final DefaultProcessingContext processingContext, final DataFactory contextDataFactory ) {
  }
}
