// Stand-in for the reporting engine's message element type: its value with $(field) and $(field, type, pattern) filled from the row.
package org.pentaho.reporting.engine.classic.core.filter.types;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pentaho.reporting.engine.classic.core.Element;

public class MessageType extends AbstractElementType {
  private static final long serialVersionUID = 1L;

  private static final Pattern REFERENCE = Pattern.compile( "\\$\\(\\s*([^,)]+?)\\s*(?:,\\s*[a-z]+\\s*,\\s*([^)]*?)\\s*)?\\)" );

  public MessageType() {
    super( "message" );
  }

  public Object getValue( final Map<String, Object> row, final Element element ) {
    final Object message = super.getValue( row, element );
    if ( message == null ) {
      return null;
    }
    final Matcher matcher = REFERENCE.matcher( message.toString() );
    final StringBuffer result = new StringBuffer();
    while ( matcher.find() ) {
      final Object value = row.get( matcher.group( 1 ) );
      // The type word is matched but dropped, so the value's class picks the formatter, whereas
      // the engine formats by that type.
      final Object text = value == null ? "" : format( value, matcher.group( 2 ) );
      matcher.appendReplacement( result, Matcher.quoteReplacement( String.valueOf( text ) ) );
    }
    matcher.appendTail( result );
    return result.toString();
  }
}
