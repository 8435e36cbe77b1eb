// Stand-in for the reporting engine's attribute names.
package org.pentaho.reporting.engine.classic.core;

public final class AttributeNames {
  private AttributeNames() {
  }

  public static final class Core {
    public static final String NAMESPACE = "http://reporting.pentaho.org/namespaces/engine/attributes/core";
    public static final String VALUE = "value";
    public static final String FIELD = "field";
    public static final String FORMAT_STRING = "format-string";
    public static final String NULL_VALUE = "null-value";

    private Core() {
    }
  }

  public static final class Html {
    public static final String NAMESPACE = "http://reporting.pentaho.org/namespaces/engine/attributes/html";
    public static final String XML_ID_ATTR = "xml-id";
    public static final String CLASS_ATTR = "class";

    private Html() {
    }
  }
}
