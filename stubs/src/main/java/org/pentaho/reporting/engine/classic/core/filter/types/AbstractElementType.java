// Stand-in for the reporting engine's element type base: a static value, or a field of the row formatted by the element's format string.
package org.pentaho.reporting.engine.classic.core.filter.types;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.AttributeNames;
import org.pentaho.reporting.engine.classic.core.Element;
import org.pentaho.reporting.engine.classic.core.metadata.ElementMetaData;
import org.pentaho.reporting.engine.classic.core.metadata.ElementType;

public abstract class AbstractElementType implements ElementType {
  private static final long serialVersionUID = 1L;

  private final ElementMetaData metaData;

  protected AbstractElementType( final String name ) {
    this.metaData = new ElementMetaData( name );
  }

  public ElementMetaData getMetaData() {
    return metaData;
  }

  /**
   * Static types show their value attribute; field types override this.
   */
  public Object getValue( final Map<String, Object> row, final Element element ) {
    return element.getAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.VALUE );
  }

  protected Object fieldValue( final Map<String, Object> row, final Element element ) {
    final Object field = element.getAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.FIELD );
    final Object value = field == null ? null : row.get( field );
    if ( value == null ) {
      return element.getAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.NULL_VALUE );
    }
    return format( value, (String) element.getAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.FORMAT_STRING ) );
  }

  static Object format( final Object value, final String pattern ) {
    if ( pattern == null || pattern.length() == 0 ) {
      return value;
    }
    if ( value instanceof Number ) {
      return new DecimalFormat( pattern ).format( value );
    }
    if ( value instanceof Date ) {
      return new SimpleDateFormat( pattern ).format( (Date) value );
    }
    return value;
  }
}
