// Stand-in for the reporting engine's data factory context used at design time.
package org.pentaho.reporting.engine.classic.core.designtime.datafactory;

import org.pentaho.reporting.engine.classic.core.DataFactoryContext;

public class DesignTimeDataFactoryContext implements DataFactoryContext {
}
