// Stand-in for the formula library's parser: formula text (optionally starting with '=') to a value tree.
package org.pentaho.reporting.libraries.formula.parser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.pentaho.reporting.libraries.formula.lvalues.ContextLookup;
import org.pentaho.reporting.libraries.formula.lvalues.FormulaFunction;
import org.pentaho.reporting.libraries.formula.lvalues.LValue;
import org.pentaho.reporting.libraries.formula.lvalues.PrefixTerm;
import org.pentaho.reporting.libraries.formula.lvalues.StaticValue;
import org.pentaho.reporting.libraries.formula.lvalues.Term;
import org.pentaho.reporting.libraries.formula.operators.InfixOperator;

/**
 * LEVELS has no '^' power level and the parser reads no postfix '%', so formulas that use either
 * throw a ParseException here, unlike LibFormula, which parses both.
 */
public class FormulaParser {
  /** Infix operators by binding strength, weakest first. */
  private static final String[][] LEVELS = { { "<>", "<=", ">=", "=", "<", ">" }, { "&" }, { "+", "-" }, { "*", "/" } };

  private String text;
  private int pos;

  public LValue parse( final String formula ) throws ParseException {
    if ( formula == null ) {
      throw new ParseException( "No formula given" );
    }
    text = formula;
    pos = 0;
    skipSpace();
    if ( pos < text.length() && text.charAt( pos ) == '=' ) {
      pos++;
    }
    final LValue value = term( 0 );
    skipSpace();
    if ( pos < text.length() ) {
      throw error( "end of formula" );
    }
    return value;
  }

  private LValue term( final int level ) throws ParseException {
    if ( level == LEVELS.length ) {
      return unary();
    }
    final LValue head = term( level + 1 );
    final List<InfixOperator> operators = new ArrayList<InfixOperator>();
    final List<LValue> operands = new ArrayList<LValue>();
    for ( String op = operator( level ); op != null; op = operator( level ) ) {
      operators.add( new InfixOperator( op ) );
      operands.add( term( level + 1 ) );
    }
    if ( operators.isEmpty() ) {
      return head;
    }
    return new Term( head, operators.toArray( new InfixOperator[0] ), operands.toArray( new LValue[0] ) );
  }

  private String operator( final int level ) {
    skipSpace();
    for ( final String op : LEVELS[level] ) {
      if ( text.startsWith( op, pos ) ) {
        pos += op.length();
        return op;
      }
    }
    return null;
  }

  private LValue unary() throws ParseException {
    skipSpace();
    if ( pos < text.length() && ( text.charAt( pos ) == '-' || text.charAt( pos ) == '+' ) ) {
      final String sign = String.valueOf( text.charAt( pos++ ) );
      return new PrefixTerm( sign, unary() );
    }
    return primary();
  }

  private LValue primary() throws ParseException {
    if ( pos >= text.length() ) {
      throw error( "a value" );
    }
    final char c = text.charAt( pos );
    if ( c == '(' ) {
      pos++;
      final LValue inner = term( 0 );
      expect( ')' );
      return inner;
    }
    if ( c == '[' ) {
      final int end = text.indexOf( ']', pos );
      if ( end < 0 || end == pos + 1 ) {
        throw error( "a name and ']'" );
      }
      final String name = text.substring( pos + 1, end );
      pos = end + 1;
      return new ContextLookup( name );
    }
    if ( c == '"' ) {
      return new StaticValue( string() );
    }
    if ( Character.isDigit( c ) || c == '.' ) {
      return number();
    }
    if ( Character.isLetter( c ) || c == '_' ) {
      final int start = pos;
      while ( pos < text.length() && ( Character.isLetterOrDigit( text.charAt( pos ) ) || text.charAt( pos ) == '_'
          || text.charAt( pos ) == '.' ) ) {
        pos++;
      }
      final String name = text.substring( start, pos ).toUpperCase();
      skipSpace();
      if ( pos >= text.length() || text.charAt( pos ) != '(' ) {
        pos = start;
        throw error( "a function call" );
      }
      pos++;
      final List<LValue> args = new ArrayList<LValue>();
      skipSpace();
      if ( pos < text.length() && text.charAt( pos ) == ')' ) {
        pos++;
      } else {
        args.add( term( 0 ) );
        while ( peek( ';' ) ) {
          args.add( term( 0 ) );
        }
        expect( ')' );
      }
      return new FormulaFunction( name, args.toArray( new LValue[0] ) );
    }
    throw error( "a value" );
  }

  private String string() throws ParseException {
    final StringBuilder b = new StringBuilder();
    for ( int i = pos + 1; i < text.length(); i++ ) {
      if ( text.charAt( i ) != '"' ) {
        b.append( text.charAt( i ) );
      } else if ( i + 1 < text.length() && text.charAt( i + 1 ) == '"' ) {
        b.append( '"' );
        i++;
      } else {
        pos = i + 1;
        return b.toString();
      }
    }
    throw error( "a closing '\"'" );
  }

  private LValue number() throws ParseException {
    final int start = pos;
    while ( pos < text.length() && ( Character.isDigit( text.charAt( pos ) ) || text.charAt( pos ) == '.' ) ) {
      pos++;
    }
    if ( pos < text.length() && ( text.charAt( pos ) == 'e' || text.charAt( pos ) == 'E' ) ) {
      pos++;
      if ( pos < text.length() && ( text.charAt( pos ) == '+' || text.charAt( pos ) == '-' ) ) {
        pos++;
      }
      while ( pos < text.length() && Character.isDigit( text.charAt( pos ) ) ) {
        pos++;
      }
    }
    try {
      return new StaticValue( new BigDecimal( text.substring( start, pos ) ) );
    } catch ( NumberFormatException e ) {
      pos = start;
      throw error( "a number" );
    }
  }

  private boolean peek( final char c ) {
    skipSpace();
    if ( pos < text.length() && text.charAt( pos ) == c ) {
      pos++;
      return true;
    }
    return false;
  }

  private void expect( final char c ) throws ParseException {
    if ( !peek( c ) ) {
      throw error( "'" + c + "'" );
    }
  }

  private void skipSpace() {
    while ( pos < text.length() && Character.isWhitespace( text.charAt( pos ) ) ) {
      pos++;
    }
  }

  private ParseException error( final String expected ) {
    final String found = pos < text.length() ? "'" + text.charAt( pos ) + "'" : "end of formula";
    return new ParseException( "Encountered " + found + " at column " + ( pos + 1 ) + ", expected " + expected
        + ": " + text );
  }
}
