// Stand-in for the MQL XML reader: builds a query from its XML against the domains of a repository.
package org.pentaho.metadata.query.model.util;

import java.io.StringReader;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.pentaho.metadata.model.Category;
import org.pentaho.metadata.model.Domain;
import org.pentaho.metadata.model.LogicalColumn;
import org.pentaho.metadata.model.LogicalModel;
import org.pentaho.metadata.model.concept.types.AggregationType;
import org.pentaho.metadata.model.concept.types.DataType;
import org.pentaho.metadata.query.model.CombinationType;
import org.pentaho.metadata.query.model.Constraint;
import org.pentaho.metadata.query.model.Order;
import org.pentaho.metadata.query.model.Parameter;
import org.pentaho.metadata.query.model.Query;
import org.pentaho.metadata.query.model.Selection;
import org.pentaho.metadata.repository.IMetadataDomainRepository;
import org.pentaho.pms.core.exception.PentahoMetadataException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class QueryXmlHelper {

  /**
   * Reads &lt;mql&gt; with domain_id, model_id, options/disable_distinct, parameters/parameter (attributes
   * name, type, defaultValue; several default values separated by '|'), selections/selection (view,
   * column, aggregation), constraints/constraint (operator, condition) and orders/order (direction,
   * view_id, column_id, aggregation).
   */
  public Query fromXML( final IMetadataDomainRepository repository, final String xml ) throws PentahoMetadataException {
    final Element root;
    try {
      final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      builder.setErrorHandler( new DefaultHandler() );
      root = builder.parse( new InputSource( new StringReader( xml ) ) ).getDocumentElement();
    } catch ( Exception e ) {
      throw new PentahoMetadataException( "Invalid MQL XML: " + e.getMessage(), e );
    }
    final String domainId = text( root, "domain_id" );
    final Domain domain = repository == null ? null : repository.getDomain( domainId );
    if ( domain == null ) {
      throw new PentahoMetadataException( "Unknown domain: " + domainId );
    }
    final String modelId = text( root, "model_id" );
    final LogicalModel model = domain.findLogicalModel( modelId );
    if ( model == null ) {
      throw new PentahoMetadataException( "Unknown model " + modelId + " in domain " + domainId );
    }
    final Query query = new Query( model );
    query.setDisableDistinct( Boolean.parseBoolean( text( root, "disable_distinct" ) ) );

    for ( final Element e : elements( root, "parameter" ) ) {
      final DataType type = e.hasAttribute( "type" ) ? value( DataType.class, e.getAttribute( "type" ) ) : DataType.STRING;
      final Object defaultValue = e.hasAttribute( "defaultValue" ) ? typed( type, e.getAttribute( "defaultValue" ) ) : null;
      query.getParameters().add( new Parameter( e.getAttribute( "name" ), type, defaultValue ) );
    }
    for ( final Element e : elements( root, "selection" ) ) {
      query.getSelections().add( selection( model, text( e, "view" ), text( e, "column" ), text( e, "aggregation" ) ) );
    }
    for ( final Element e : elements( root, "constraint" ) ) {
      final String operator = text( e, "operator" );
      final CombinationType combination = operator == null || operator.length() == 0 ? CombinationType.AND
          : value( CombinationType.class, operator.replace( ' ', '_' ) );
      query.getConstraints().add( new Constraint( combination, text( e, "condition" ) ) );
    }
    for ( final Element e : elements( root, "order" ) ) {
      final Selection selection = selection( model, text( e, "view_id" ), text( e, "column_id" ), text( e, "aggregation" ) );
      final String direction = text( e, "direction" );
      query.getOrders().add( new Order( selection, direction == null ? Order.Type.ASC : value( Order.Type.class, direction ) ) );
    }
    return query;
  }

  private static Selection selection( final LogicalModel model, final String view, final String columnId,
                                      final String aggregation ) throws PentahoMetadataException {
    final Category category = model.findCategory( view );
    final LogicalColumn column = category == null ? null : category.findLogicalColumn( columnId );
    if ( column == null ) {
      throw new PentahoMetadataException( "Unknown column " + view + "." + columnId + " in model " + model.getId() );
    }
    return new Selection( category, column, aggregation == null ? null : value( AggregationType.class, aggregation ) );
  }

  private static Object typed( final DataType type, final String text ) throws PentahoMetadataException {
    final String[] parts = text.split( "\\|", -1 );
    final Object[] values = new Object[parts.length];
    for ( int i = 0; i < parts.length; i++ ) {
      try {
        values[i] = type == DataType.NUMERIC ? new BigDecimal( parts[i].trim() )
            : type == DataType.BOOLEAN ? Boolean.valueOf( parts[i].trim() ) : parts[i];
      } catch ( NumberFormatException e ) {
        throw new PentahoMetadataException( "Not a number: " + parts[i], e );
      }
    }
    return values.length == 1 ? values[0] : values;
  }

  private static <E extends Enum<E>> E value( final Class<E> type, final String name ) throws PentahoMetadataException {
    try {
      return Enum.valueOf( type, name.trim().toUpperCase() );
    } catch ( IllegalArgumentException e ) {
      throw new PentahoMetadataException( "Unknown " + type.getSimpleName() + ": " + name, e );
    }
  }

  private static Element[] elements( final Element parent, final String tag ) {
    final NodeList list = parent.getElementsByTagName( tag );
    final Element[] result = new Element[list.getLength()];
    for ( int i = 0; i < result.length; i++ ) {
      result[i] = (Element) list.item( i );
    }
    return result;
  }

  /** Trimmed text of the first element named tag below parent, or null. */
  private static String text( final Element parent, final String tag ) {
    final NodeList list = parent.getElementsByTagName( tag );
    return list.getLength() == 0 ? null : list.item( 0 ).getTextContent().trim();
  }
}
