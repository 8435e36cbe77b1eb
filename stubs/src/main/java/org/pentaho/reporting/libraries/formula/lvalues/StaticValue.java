// Stand-in for the formula library's constant: a number (BigDecimal) or a string.
package org.pentaho.reporting.libraries.formula.lvalues;

import java.math.BigDecimal;

public class StaticValue implements LValue {
  private final Object value;

  public StaticValue( final Object value ) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public String toString() {
    if ( value instanceof BigDecimal ) {
      return ( (BigDecimal) value ).toPlainString();
    }
    return "\"" + String.valueOf( value ).replace( "\"", "\"\"" ) + "\"";
  }
}
