// Stand-in for the reporting engine's element: a type, attributes by namespace and name, attribute expressions and a style sheet.
package org.pentaho.reporting.engine.classic.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.filter.types.LabelType;
import org.pentaho.reporting.engine.classic.core.function.FormulaExpression;
import org.pentaho.reporting.engine.classic.core.metadata.ElementType;
import org.pentaho.reporting.engine.classic.core.style.ElementStyleSheet;

public class Element implements ReportElement, Serializable, Cloneable {
  private static final long serialVersionUID = 1L;

  private String name;
  private boolean visible = true;
  private ElementType elementType = new LabelType();
  private Section parent;
  private Map<String, Object> attributes = new HashMap<String, Object>();
  private Map<String, FormulaExpression> attributeExpressions = new HashMap<String, FormulaExpression>();
  private ElementStyleSheet style = new ElementStyleSheet();

  public String getName() {
    return name;
  }

  public void setName( final String name ) {
    this.name = name;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible( final boolean visible ) {
    this.visible = visible;
  }

  public ElementType getElementType() {
    return elementType;
  }

  public void setElementType( final ElementType elementType ) {
    this.elementType = elementType;
  }

  public String getElementTypeName() {
    return elementType.getMetaData().getName();
  }

  public Object getAttribute( final String namespace, final String name ) {
    return attributes.get( namespace + '#' + name );
  }

  public void setAttribute( final String namespace, final String name, final Object value ) {
    if ( value == null ) {
      attributes.remove( namespace + '#' + name );
    } else {
      attributes.put( namespace + '#' + name, value );
    }
  }

  public FormulaExpression getAttributeExpression( final String namespace, final String name ) {
    return attributeExpressions.get( namespace + '#' + name );
  }

  public void setAttributeExpression( final String namespace, final String name, final FormulaExpression expression ) {
    attributeExpressions.put( namespace + '#' + name, expression );
  }

  public ElementStyleSheet getStyle() {
    return style;
  }

  public Section getParentSection() {
    return parent;
  }

  void setParentSection( final Section parent ) {
    this.parent = parent;
    style.setParent( parent == null ? null : parent.getStyle() );
  }
}
