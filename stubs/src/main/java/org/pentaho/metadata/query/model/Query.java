// Stand-in for the query model's query: what to select from a logical model, filtered and sorted.
package org.pentaho.metadata.query.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.pentaho.metadata.model.LogicalModel;

public class Query implements Serializable {
  private final LogicalModel logicalModel;
  private final List<Selection> selections = new ArrayList<Selection>();
  private final List<Constraint> constraints = new ArrayList<Constraint>();
  private final List<Order> orders = new ArrayList<Order>();
  private final List<Parameter> parameters = new ArrayList<Parameter>();
  private boolean disableDistinct;

  public Query( final LogicalModel logicalModel ) {
    this.logicalModel = logicalModel;
  }

  public LogicalModel getLogicalModel() {
    return logicalModel;
  }

  public List<Selection> getSelections() {
    return selections;
  }

  public List<Constraint> getConstraints() {
    return constraints;
  }

  public List<Order> getOrders() {
    return orders;
  }

  public List<Parameter> getParameters() {
    return parameters;
  }

  public boolean getDisableDistinct() {
    return disableDistinct;
  }

  public void setDisableDistinct( final boolean disableDistinct ) {
    this.disableDistinct = disableDistinct;
  }
}
