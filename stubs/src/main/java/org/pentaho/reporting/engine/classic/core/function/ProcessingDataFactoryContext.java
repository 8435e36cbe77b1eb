// Stand-in for the reporting engine's data factory context during processing.
package org.pentaho.reporting.engine.classic.core.function;

import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.DataFactoryContext;
import org.pentaho.reporting.engine.classic.core.layout.output.DefaultProcessingContext;

public class ProcessingDataFactoryContext implements DataFactoryContext {
  private final DefaultProcessingContext processingContext;
  private final DataFactory contextDataFactory;

  public ProcessingDataFactoryContext( final DefaultProcessingContext processingContext, final DataFactory contextDataFactory ) {
    this.processingContext = processingContext;
    this.contextDataFactory = contextDataFactory;
  }

  public DefaultProcessingContext getProcessingContext() {
    return processingContext;
  }

  public DataFactory getContextDataFactory() {
    return contextDataFactory;
  }
}
