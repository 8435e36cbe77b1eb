// Stand-in for the metadata SQL generator: a query as SQL over its physical tables, values as '?' marks.
package org.pentaho.metadata.query.impl.sql;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.metadata.model.LogicalColumn;
import org.pentaho.metadata.model.concept.types.AggregationType;
import org.pentaho.metadata.query.model.CombinationType;
import org.pentaho.metadata.query.model.Constraint;
import org.pentaho.metadata.query.model.Order;
import org.pentaho.metadata.query.model.Parameter;
import org.pentaho.metadata.query.model.Query;
import org.pentaho.metadata.query.model.Selection;
import org.pentaho.metadata.repository.IMetadataDomainRepository;
import org.pentaho.pms.core.exception.PentahoMetadataException;
import org.pentaho.reporting.libraries.formula.lvalues.ContextLookup;
import org.pentaho.reporting.libraries.formula.lvalues.FormulaFunction;
import org.pentaho.reporting.libraries.formula.lvalues.LValue;
import org.pentaho.reporting.libraries.formula.lvalues.PrefixTerm;
import org.pentaho.reporting.libraries.formula.lvalues.StaticValue;
import org.pentaho.reporting.libraries.formula.lvalues.Term;
import org.pentaho.reporting.libraries.formula.operators.InfixOperator;
import org.pentaho.reporting.libraries.formula.parser.FormulaParser;
import org.pentaho.reporting.libraries.formula.parser.ParseException;

public class SqlGenerator {

  /**
   * SELECT [DISTINCT] the selections (aliased by column id) FROM their tables, WHERE the constraints (those on
   * aggregated references [CAT.COL.SUM] go to HAVING), GROUP BY the plain selections when any aggregates, ORDER BY
   * the orders. Parameters [param:x] take their value from the map, else the query parameter's default. Every
   * value is a '?' mark; the locale, repository, database and prepared-statement flag change nothing.
   */
  public MappedQuery generateSql( final Query query, final String locale, final IMetadataDomainRepository repository,
                                  final DatabaseMeta databaseMeta, final Map<String, Object> parameters,
                                  final boolean genAsPreparedStatement ) throws PentahoMetadataException {
    return new Build( query, parameters ).run();
  }

  private static final class Build {
    private final Query query;
    private final Map<String, Object> parameters;
    private final Set<String> tables = new LinkedHashSet<String>();
    /** Values of the condition being written, and whether it refers to an aggregate. */
    private List<Object> values;
    private boolean aggregated;

    Build( final Query query, final Map<String, Object> parameters ) {
      this.query = query;
      this.parameters = parameters;
    }

    MappedQuery run() throws PentahoMetadataException {
      final List<Selection> selections = query.getSelections();
      if ( selections.isEmpty() ) {
        throw new PentahoMetadataException( "The query selects no columns" );
      }
      final String[] ids = new String[selections.size()];
      final List<String> plain = new ArrayList<String>();
      boolean grouped = false;
      final StringBuilder sql = new StringBuilder( query.getDisableDistinct() ? "SELECT " : "SELECT DISTINCT " );
      for ( int i = 0; i < ids.length; i++ ) {
        final Selection s = selections.get( i );
        ids[i] = s.getLogicalColumn().getId();
        final String column = column( s.getLogicalColumn() );
        if ( s.getAggregationType() == null || s.getAggregationType() == AggregationType.NONE ) {
          plain.add( column );
        } else {
          grouped = true;
        }
        sql.append( i == 0 ? "" : ", " ).append( aggregate( column, s.getAggregationType() ) )
          .append( " AS \"" ).append( ids[i] ).append( '"' );
      }

      String where = null;
      String having = null;
      final List<Object> whereValues = new ArrayList<Object>();
      final List<Object> havingValues = new ArrayList<Object>();
      for ( final Constraint c : query.getConstraints() ) {
        values = new ArrayList<Object>();
        aggregated = false;
        final String condition;
        try {
          condition = sql( new FormulaParser().parse( c.getFormula() ) );
        } catch ( ParseException e ) {
          throw new PentahoMetadataException( "Invalid condition " + c.getFormula() + ": " + e.getMessage(), e );
        }
        if ( aggregated ) {
          having = combine( having, c.getCombinationType(), condition );
          havingValues.addAll( values );
        } else {
          where = combine( where, c.getCombinationType(), condition );
          whereValues.addAll( values );
        }
      }

      final List<String> orders = new ArrayList<String>();
      for ( final Order o : query.getOrders() ) {
        orders.add( orderBy( o.getSelection() ) + " " + o.getType() );
      }

      // Tables go into FROM separated by commas, with no join condition between them, so a query
      // over two tables reads their cross product. The real generator joins the tables through the
      // logical model's relationships.
      sql.append( " FROM " ).append( join( tables ) );
      if ( where != null ) {
        sql.append( " WHERE " ).append( where );
      }
      if ( ( grouped || having != null ) && !plain.isEmpty() ) {
        sql.append( " GROUP BY " ).append( join( plain ) );
      }
      if ( having != null ) {
        sql.append( " HAVING " ).append( having );
      }
      if ( !orders.isEmpty() ) {
        sql.append( " ORDER BY " ).append( join( orders ) );
      }
      whereValues.addAll( havingValues );
      return new MappedQuery( sql.toString(), whereValues, ids );
    }

    /** The position of a matching selection, else the column's expression. */
    private String orderBy( final Selection order ) {
      final List<Selection> selections = query.getSelections();
      for ( int i = 0; i < selections.size(); i++ ) {
        final Selection s = selections.get( i );
        if ( s.getLogicalColumn() == order.getLogicalColumn()
            && ( order.getAggregationType() == null || order.getAggregationType() == s.getAggregationType() ) ) {
          return String.valueOf( i + 1 );
        }
      }
      return aggregate( column( order.getLogicalColumn() ), order.getAggregationType() );
    }

    private static String combine( final String before, final CombinationType type, final String condition ) {
      final String c = ( type == CombinationType.AND_NOT || type == CombinationType.OR_NOT ? "NOT " : "" ) + condition;
      if ( before == null ) {
        return c;
      }
      return "(" + before + ( type == CombinationType.OR || type == CombinationType.OR_NOT ? " OR " : " AND " ) + c + ")";
    }

    private String sql( final LValue v ) throws PentahoMetadataException {
      if ( v instanceof ContextLookup ) {
        return reference( ( (ContextLookup) v ).getName().replace( "\"", "" ) );
      }
      if ( v instanceof StaticValue ) {
        return mark( Collections.singletonList( ( (StaticValue) v ).getValue() ) );
      }
      if ( v instanceof PrefixTerm ) {
        final PrefixTerm p = (PrefixTerm) v;
        if ( p.getValue() instanceof StaticValue && ( (StaticValue) p.getValue() ).getValue() instanceof BigDecimal ) {
          final BigDecimal number = (BigDecimal) ( (StaticValue) p.getValue() ).getValue();
          return mark( Collections.<Object>singletonList( "-".equals( p.getOperator() ) ? number.negate() : number ) );
        }
        return "(" + p.getOperator() + sql( p.getValue() ) + ")";
      }
      if ( v instanceof Term ) {
        final Term t = (Term) v;
        final StringBuilder b = new StringBuilder( "(" ).append( sql( t.getHeadValue() ) );
        final InfixOperator[] operators = t.getOperators();
        final LValue[] operands = t.getOperands();
        for ( int i = 0; i < operators.length; i++ ) {
          final String op = operators[i].toString();
          if ( ( "=".equals( op ) || "<>".equals( op ) ) && parameterValues( operands[i] ) != null
              && parameterValues( operands[i] ).size() != 1 ) {
            b.append( "=".equals( op ) ? " IN (" : " NOT IN (" ).append( sql( operands[i] ) ).append( ')' );
          } else {
            b.append( ' ' ).append( "&".equals( op ) ? "||" : op ).append( ' ' ).append( sql( operands[i] ) );
          }
        }
        return b.append( ')' ).toString();
      }
      final FormulaFunction f = (FormulaFunction) v;
      final String name = f.getFunctionName();
      final LValue[] args = f.getChildValues();
      if ( ( "AND".equals( name ) || "OR".equals( name ) ) && args.length > 0 ) {
        final List<String> parts = new ArrayList<String>();
        for ( final LValue arg : args ) {
          parts.add( sql( arg ) );
        }
        return "(" + join( parts, " " + name + " " ) + ")";
      }
      if ( "NOT".equals( name ) && args.length == 1 ) {
        return "(NOT " + sql( args[0] ) + ")";
      }
      if ( "EQUALS".equals( name ) && args.length == 2 ) {
        return sql( new Term( args[0], new InfixOperator[] { new InfixOperator( "=" ) }, new LValue[] { args[1] } ) );
      }
      if ( "IN".equals( name ) && args.length > 1 ) {
        final List<String> parts = new ArrayList<String>();
        for ( int i = 1; i < args.length; i++ ) {
          parts.add( sql( args[i] ) );
        }
        return "(" + sql( args[0] ) + " IN (" + join( parts ) + "))";
      }
      if ( "ISNA".equals( name ) && args.length == 1 ) {
        return "(" + sql( args[0] ) + " IS NULL)";
      }
      if ( Arrays.asList( "CONTAINS", "BEGINSWITH", "ENDSWITH", "LIKE" ).contains( name ) && args.length == 2 ) {
        final String column = sql( args[0] );
        final Object text = single( args[1] );
        final String pattern = ( "CONTAINS".equals( name ) || "ENDSWITH".equals( name ) ? "%" : "" ) + text
            + ( "CONTAINS".equals( name ) || "BEGINSWITH".equals( name ) ? "%" : "" );
        return "(" + column + " LIKE " + mark( Collections.<Object>singletonList( pattern ) ) + ")";
      }
      throw new PentahoMetadataException( "Unsupported function in condition: " + f );
    }

    /** [CAT.COL] or [CAT.COL.AGG] as a column expression, [param:x] as its '?' marks. */
    private String reference( final String name ) throws PentahoMetadataException {
      if ( name.startsWith( "param:" ) ) {
        return mark( parameterValues( new ContextLookup( name ) ) );
      }
      final String[] parts = name.split( "\\." );
      final LogicalColumn column = query.getLogicalModel().findLogicalColumn( parts.length > 1 ? parts[1] : parts[0] );
      if ( column == null ) {
        throw new PentahoMetadataException( "Unknown column in condition: [" + name + "]" );
      }
      if ( parts.length < 3 ) {
        return column( column );
      }
      aggregated = true;
      try {
        return aggregate( column( column ), AggregationType.valueOf( parts[2].toUpperCase() ) );
      } catch ( IllegalArgumentException e ) {
        throw new PentahoMetadataException( "Unknown aggregation in condition: [" + name + "]", e );
      }
    }

    /** The value(s) of a [param:x] reference, null for anything else. */
    private List<Object> parameterValues( final LValue v ) throws PentahoMetadataException {
      if ( !( v instanceof ContextLookup ) || !( (ContextLookup) v ).getName().startsWith( "param:" ) ) {
        return null;
      }
      final String name = ( (ContextLookup) v ).getName().substring( 6 );
      Object value = parameters == null ? null : parameters.get( name );
      if ( value == null ) {
        Parameter declared = null;
        for ( final Parameter p : query.getParameters() ) {
          declared = name.equals( p.getName() ) ? p : declared;
        }
        if ( declared == null ) {
          throw new PentahoMetadataException( "Unknown parameter: " + name );
        }
        value = declared.getDefaultValue();
      }
      if ( value instanceof Object[] ) {
        return Arrays.asList( (Object[]) value );
      }
      if ( value instanceof Collection ) {
        return new ArrayList<Object>( (Collection<?>) value );
      }
      return Collections.singletonList( value );
    }

    /** A constant or a one-valued parameter. */
    private Object single( final LValue v ) throws PentahoMetadataException {
      if ( v instanceof StaticValue ) {
        return ( (StaticValue) v ).getValue();
      }
      final List<Object> list = parameterValues( v );
      if ( list == null || list.size() != 1 ) {
        throw new PentahoMetadataException( "Expected a constant or a one-valued parameter: " + v );
      }
      return list.get( 0 );
    }

    /** One '?' per value, kept in order; NULL when there are none. */
    private String mark( final List<?> list ) {
      values.addAll( list );
      return list.isEmpty() ? "NULL" : join( Collections.nCopies( list.size(), "?" ) );
    }

    private String column( final LogicalColumn column ) {
      tables.add( column.getTableName() );
      return column.getTableName() + "." + column.getColumnName();
    }

    private static String aggregate( final String column, final AggregationType type ) {
      if ( type == null || type == AggregationType.NONE ) {
        return column;
      }
      switch ( type ) {
        case COUNT_DISTINCT:
          return "COUNT(DISTINCT " + column + ")";
        case AVERAGE:
          return "AVG(" + column + ")";
        case MINIMUM:
          return "MIN(" + column + ")";
        case MAXIMUM:
          return "MAX(" + column + ")";
        default:
          return type + "(" + column + ")";
      }
    }

    private static String join( final Collection<String> parts ) {
      return join( parts, ", " );
    }

    private static String join( final Collection<String> parts, final String separator ) {
      final StringBuilder b = new StringBuilder();
      for ( final String part : parts ) {
        b.append( b.length() == 0 ? "" : separator ).append( part );
      }
      return b.toString();
    }
  }
}
