// Stand-in for the reporting engine's wizard helpers: finding generated bands, column widths and generated elements.
package org.pentaho.reporting.engine.classic.core.wizard;

import org.pentaho.reporting.engine.classic.core.AttributeNames;
import org.pentaho.reporting.engine.classic.core.Band;
import org.pentaho.reporting.engine.classic.core.Element;
import org.pentaho.reporting.engine.classic.core.filter.types.LabelType;
import org.pentaho.reporting.engine.classic.core.metadata.ElementType;

public final class AutoGeneratorUtility {
  public static final String WIZARD_NAMESPACE = "http://reporting.pentaho.org/namespaces/engine/attributes/wizard";

  private AutoGeneratorUtility() {
  }

  /** Depth-first: the band itself or the first nested band whose "generated-content-marker" is TRUE, else null. */
  public static Band findGeneratedContent( final Band band ) {
    if ( Boolean.TRUE.equals( band.getAttribute( WIZARD_NAMESPACE, "generated-content-marker" ) ) ) {
      return band;
    }
    for ( final Element element : band.getElementArray() ) {
      if ( element instanceof Band ) {
        final Band found = findGeneratedContent( (Band) element );
        if ( found != null ) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Widths as negative percentages of the page width. Configured negative values are percentages, positive ones
   * points; null entries share what is left of 100% equally.
   */
  public static float[] computeFieldWidths( final Float[] configured, final float pageWidth ) {
    final float[] widths = new float[ configured.length ];
    float used = 0;
    int open = 0;
    for ( int i = 0; i < configured.length; i++ ) {
      if ( configured[ i ] == null ) {
        open++;
      } else {
        final float value = configured[ i ];
        widths[ i ] = value < 0 ? value : -( value * 100f / pageWidth );
        used -= widths[ i ];
      }
    }
    final float share = open == 0 ? 0 : Math.max( 0, 100f - used ) / open;
    for ( int i = 0; i < configured.length; i++ ) {
      if ( configured[ i ] == null ) {
        widths[ i ] = -share;
      }
    }
    return widths;
  }

  public static Element generateHeaderElement( final String field ) {
    final Element element = new Element();
    element.setElementType( new LabelType() );
    element.setAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.VALUE, field );
    return element;
  }

  public static Element generateDetailsElement( final String field, final ElementType type ) {
    final Element element = new Element();
    element.setElementType( type );
    element.setAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.FIELD, field );
    return element;
  }

  /** An element of the given type on the field, its aggregation class kept in the wizard "aggregation-type" attribute. */
  public static Element generateFooterElement( final Class<?> aggregation, final ElementType type, final String group,
                                               final String field ) {
    final Element element = generateDetailsElement( field, type );
    element.setAttribute( WIZARD_NAMESPACE, "aggregation-type", aggregation );
    return element;
  }
}
