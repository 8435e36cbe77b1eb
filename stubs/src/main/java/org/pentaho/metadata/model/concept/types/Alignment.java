// Stand-in for the metadata model's Alignment: a column's horizontal alignment.
package org.pentaho.metadata.model.concept.types;

public enum Alignment {
  LEFT, RIGHT, CENTERED, JUSTIFIED
}
