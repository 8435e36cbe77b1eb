// Stand-in for the query model's combination type: how a constraint joins the ones before it.
package org.pentaho.metadata.query.model;

public enum CombinationType {
  AND, OR, AND_NOT, OR_NOT;

  /** "AND", "OR", "AND NOT", "OR NOT". */
  public String toString() {
    return name().replace( '_', ' ' );
  }
}
