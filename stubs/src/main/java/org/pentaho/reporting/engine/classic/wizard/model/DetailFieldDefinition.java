// Stand-in for the report wizard's detail column definition.
package org.pentaho.reporting.engine.classic.wizard.model;

import org.pentaho.reporting.engine.classic.core.ElementAlignment;

public interface DetailFieldDefinition extends FieldDefinition {
  Length getWidth();

  Class<?> getAggregationFunction();

  Boolean getOnlyShowChangingValues();

  ElementAlignment getHorizontalAlignment();
}
