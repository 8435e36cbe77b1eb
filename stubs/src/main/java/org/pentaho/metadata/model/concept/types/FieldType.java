// Stand-in for the metadata model's FieldType: a column's role in the model.
package org.pentaho.metadata.model.concept.types;

public enum FieldType {
  OTHER, DIMENSION, FACT, KEY, ATTRIBUTE
}
