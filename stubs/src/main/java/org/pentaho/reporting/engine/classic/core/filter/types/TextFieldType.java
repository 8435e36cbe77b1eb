// Stand-in for the reporting engine's text-field element type: shows the row's value of its field, formatted.
package org.pentaho.reporting.engine.classic.core.filter.types;

import java.util.Map;

import org.pentaho.reporting.engine.classic.core.Element;

public class TextFieldType extends AbstractElementType {
  private static final long serialVersionUID = 1L;

  public TextFieldType() {
    super( "text-field" );
  }

  public Object getValue( final Map<String, Object> row, final Element element ) {
    return fieldValue( row, element );
  }
}
