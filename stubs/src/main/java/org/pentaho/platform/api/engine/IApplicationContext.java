// Stand-in for the host's application context: where the solution folder lies.
package org.pentaho.platform.api.engine;

public interface IApplicationContext {

  String getSolutionRootPath();
}
