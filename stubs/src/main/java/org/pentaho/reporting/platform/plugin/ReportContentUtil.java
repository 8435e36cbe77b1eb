// Stand-in for the reporting plug-in's parameter helper: turns request strings into typed parameter values.
package org.pentaho.reporting.platform.plugin;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterDefinitionEntry;
import org.pentaho.reporting.engine.classic.core.parameters.ValidationResult;

/**
 * Unlike the plug-in's helper, which checks the report's parameters as it applies them, this stub
 * only converts and stores values; its type support is limited to strings, the standard number
 * wrappers, Boolean and dates.
 */
public class ReportContentUtil {
  private static final String[] DATE_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd" };

  /** Puts each parameter's converted input, or else its default, into the result's values. */
  public static ValidationResult applyInputsToReportParameters( final MasterReport report,
                                                                final ParameterContext context,
                                                                final Map<String, Object> inputs,
                                                                final ValidationResult result )
    throws ReportProcessingException {
    for ( final ParameterDefinitionEntry entry : report.getParameterDefinition().getParameterDefinitions() ) {
      final Object input = inputs == null ? null : inputs.get( entry.getName() );
      // A value that cannot be converted makes this stub throw ReportProcessingException out of
      // the whole call; the plug-in instead records an error for that parameter in the result and
      // goes on with the others.
      final Object value = input == null ? entry.getDefaultValue( context )
        : computeParameterValue( context, entry, input );
      result.getParameterValues().put( entry.getName(), value );
    }
    return result;
  }

  /**
   * Converts a value (a string, an array of strings, or values of the right type) to the entry's value type:
   * an array type gets an array, a scalar type the first value.
   */
  public static Object computeParameterValue( final ParameterContext context, final ParameterDefinitionEntry entry,
                                              final Object value ) throws ReportProcessingException {
    final Class<?> type = entry.getValueType();
    if ( value == null || type.isInstance( value ) ) {
      return value;
    }
    final Object[] raw = value.getClass().isArray() ? toObjects( value ) : new Object[] { value };
    if ( !type.isArray() ) {
      return raw.length == 0 ? null : convert( raw[ 0 ], type );
    }
    final Object result = Array.newInstance( type.getComponentType(), raw.length );
    for ( int i = 0; i < raw.length; i++ ) {
      Array.set( result, i, convert( raw[ i ], type.getComponentType() ) );
    }
    return result;
  }

  static Object[] toObjects( final Object array ) {
    final Object[] objects = new Object[ Array.getLength( array ) ];
    for ( int i = 0; i < objects.length; i++ ) {
      objects[ i ] = Array.get( array, i );
    }
    return objects;
  }

  /** An empty string is no value for any type but String. */
  private static Object convert( final Object value, final Class<?> type ) throws ReportProcessingException {
    if ( value == null || type.isInstance( value ) ) {
      return value;
    } else if ( type == String.class ) {
      return String.valueOf( value );
    }
    final String text = String.valueOf( value ).trim();
    if ( text.length() == 0 ) {
      return null;
    }
    try {
      if ( type == BigDecimal.class || type == Number.class ) {
        return new BigDecimal( text );
      } else if ( type == BigInteger.class ) {
        return new BigInteger( text );
      } else if ( type == Integer.class ) {
        return Integer.valueOf( text );
      } else if ( type == Long.class ) {
        return Long.valueOf( text );
      } else if ( type == Double.class ) {
        return Double.valueOf( text );
      } else if ( type == Float.class ) {
        return Float.valueOf( text );
      } else if ( type == Short.class ) {
        return Short.valueOf( text );
      } else if ( type == Byte.class ) {
        return Byte.valueOf( text );
      } else if ( type == Boolean.class ) {
        return Boolean.valueOf( text );
      } else if ( Date.class.isAssignableFrom( type ) ) {
        final Date date = parseDate( text );
        return type == Date.class ? date : type.getConstructor( long.class ).newInstance( date.getTime() );
      }
    } catch ( ReportProcessingException e ) {
      throw e;
    } catch ( Exception e ) {
      throw new ReportProcessingException( "Cannot convert '" + text + "' to " + type.getName(), e );
    }
    throw new ReportProcessingException( "Cannot convert '" + text + "' to " + type.getName() );
  }

  private static Date parseDate( final String text ) throws ReportProcessingException {
    for ( final String pattern : DATE_PATTERNS ) {
      final SimpleDateFormat format = new SimpleDateFormat( pattern );
      format.setLenient( false );
      final ParsePosition position = new ParsePosition( 0 );
      final Date date = format.parse( text, position );
      if ( date != null && position.getIndex() == text.length() ) {
        return date;
      }
    }
    throw new ReportProcessingException( "Not a date: " + text );
  }
}
