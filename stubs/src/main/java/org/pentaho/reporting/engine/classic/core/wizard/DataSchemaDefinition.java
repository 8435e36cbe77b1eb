// Stand-in for the reporting engine's data schema rules: the stand-in has no rules, the schema comes from the query result alone.
package org.pentaho.reporting.engine.classic.core.wizard;

import java.io.Serializable;

public class DataSchemaDefinition implements Serializable {
  private static final long serialVersionUID = 1L;
}
