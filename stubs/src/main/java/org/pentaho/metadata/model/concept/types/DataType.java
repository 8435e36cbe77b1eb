// Stand-in for the metadata model's DataType: a column's data type.
package org.pentaho.metadata.model.concept.types;

public enum DataType {
  UNKNOWN, STRING, DATE, BOOLEAN, NUMERIC, BINARY, IMAGE, URL
}
