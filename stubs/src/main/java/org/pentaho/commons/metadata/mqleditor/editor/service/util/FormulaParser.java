// Stand-in for the query editor's condition parser: one filter condition split into column, operator and values.
package org.pentaho.commons.metadata.mqleditor.editor.service.util;

import java.math.BigDecimal;
import java.util.Arrays;

import org.pentaho.commons.metadata.mqleditor.Operator;
import org.pentaho.reporting.libraries.formula.lvalues.ContextLookup;
import org.pentaho.reporting.libraries.formula.lvalues.FormulaFunction;
import org.pentaho.reporting.libraries.formula.lvalues.LValue;
import org.pentaho.reporting.libraries.formula.lvalues.StaticValue;
import org.pentaho.reporting.libraries.formula.lvalues.Term;
import org.pentaho.reporting.libraries.formula.parser.ParseException;

public class FormulaParser {
  private static final String[] SYMBOLS = { "=", "<>", ">", "<", ">=", "<=" };
  private static final Operator[] COMPARISONS = { Operator.EQUAL, Operator.NOT_EQUAL, Operator.GREATER_THAN,
    Operator.LESS_THAN, Operator.GREATER_THAN_OR_EQUAL, Operator.LESS_THAN_OR_EQUAL };

  /** The operator of a parsed condition. */
  public static class Condition {
    private final Operator operator;

    Condition( final Operator operator ) {
      this.operator = operator;
    }

    public Operator getOperator() {
      return operator;
    }
  }

  private String[] column;
  private Condition condition;
  private String[] values;

  /**
   * Reads [v.c] = "x" (or &lt;&gt;, &gt;, &lt;, &gt;=, &lt;=), EQUALS([v.c];"x"), IN([v.c];"a";"b"),
   * CONTAINS/BEGINSWITH/ENDSWITH([v.c];"x"), ISNA([v.c]), each possibly inside NOT(...); the column may carry an
   * aggregation as [v.c.SUM]. Anything else is an IllegalArgumentException.
   */
  public FormulaParser( final String formula ) {
    try {
      read( new org.pentaho.reporting.libraries.formula.parser.FormulaParser().parse( formula ) );
    } catch ( ParseException e ) {
      throw new IllegalArgumentException( e.getMessage(), e );
    }
    if ( condition == null ) {
      throw new IllegalArgumentException( "Not a filter condition: " + formula );
    }
  }

  private void read( final LValue v ) {
    if ( v instanceof Term && ( (Term) v ).getOperators().length == 1 ) {
      final Term t = (Term) v;
      final int i = Arrays.asList( SYMBOLS ).indexOf( t.getOperators()[0].toString() );
      if ( i >= 0 ) {
        set( COMPARISONS[i], t.getHeadValue(), t.getOperands() );
      }
    } else if ( v instanceof FormulaFunction ) {
      final FormulaFunction f = (FormulaFunction) v;
      final LValue[] args = f.getChildValues();
      final String name = f.getFunctionName();
      if ( "NOT".equals( name ) && args.length == 1 ) {
        read( args[0] );
      } else if ( "ISNA".equals( name ) && args.length == 1 ) {
        set( Operator.IS_NULL, args[0], new LValue[0] );
      } else if ( "IN".equals( name ) && args.length > 1 ) {
        set( Operator.IN, args[0], Arrays.copyOfRange( args, 1, args.length ) );
      } else if ( args.length == 2 ) {
        final Operator op = "EQUALS".equals( name ) ? Operator.EQUAL : "CONTAINS".equals( name ) ? Operator.CONTAINS
            : "BEGINSWITH".equals( name ) ? Operator.BEGINS_WITH : "ENDSWITH".equals( name ) ? Operator.ENDS_WITH : null;
        if ( op != null ) {
          set( op, args[0], new LValue[] { args[1] } );
        }
      }
    }
  }

  private void set( final Operator operator, final LValue columnRef, final LValue[] operands ) {
    if ( !( columnRef instanceof ContextLookup ) ) {
      return;
    }
    column = ( (ContextLookup) columnRef ).getName().split( "\\." );
    values = new String[operands.length];
    for ( int i = 0; i < operands.length; i++ ) {
      final Object value = operands[i] instanceof StaticValue ? ( (StaticValue) operands[i] ).getValue() : operands[i];
      values[i] = value instanceof BigDecimal ? ( (BigDecimal) value ).toPlainString() : value.toString();
    }
    condition = new Condition( operator );
  }

  /** The logical column id: [CAT.COL] gives COL. */
  public String getColID() {
    return column.length > 1 ? column[1] : column[0];
  }

  /** The aggregation of [CAT.COL.SUM], else null. */
  public String getAggType() {
    return column.length > 2 ? column[2] : null;
  }

  public Condition getCondition() {
    return condition;
  }

  /** The compared values: constants as plain text, anything else (such as [param:x]) as formula text. */
  public String[] getValueAsArray() {
    return values.clone();
  }
}
