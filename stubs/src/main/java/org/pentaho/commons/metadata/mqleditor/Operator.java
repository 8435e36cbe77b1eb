// Stand-in for the query editor's filter operator.
package org.pentaho.commons.metadata.mqleditor;

public enum Operator {
  EQUAL, NOT_EQUAL, GREATER_THAN, LESS_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN_OR_EQUAL, IN, CONTAINS, BEGINS_WITH,
  ENDS_WITH, IS_NULL
}
