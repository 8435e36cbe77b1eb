// Stand-in for the report wizard's field definition: a data field and how it is shown.
package org.pentaho.reporting.engine.classic.wizard.model;

import java.io.Serializable;

public interface FieldDefinition extends Serializable {
  String getField();

  String getDisplayName();

  String getDataFormat();

  String getNullString();
}
