// Stand-in for the formula library's reference: a name in brackets, such as [CAT.COL] or [param:x].
package org.pentaho.reporting.libraries.formula.lvalues;

public class ContextLookup implements LValue {
  private final String name;

  public ContextLookup( final String name ) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return "[" + name + "]";
  }
}
