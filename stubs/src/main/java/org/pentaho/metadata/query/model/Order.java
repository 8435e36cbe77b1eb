// Stand-in for the query model's order: a selection to sort by and the direction.
package org.pentaho.metadata.query.model;

import java.io.Serializable;

public class Order implements Serializable {
  public enum Type {
    ASC, DESC
  }

  private final Selection selection;
  private final Type type;

  public Order( final Selection selection, final Type type ) {
    this.selection = selection;
    this.type = type;
  }

  public Selection getSelection() {
    return selection;
  }

  public Type getType() {
    return type;
  }
}
