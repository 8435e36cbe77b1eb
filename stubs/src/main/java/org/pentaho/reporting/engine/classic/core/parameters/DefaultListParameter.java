// Stand-in for the reporting engine's list parameter: choices come from a query's key and text columns.
package org.pentaho.reporting.engine.classic.core.parameters;

/**
 * Holds only the query and column names; unlike the engine's list parameter, nothing here queries
 * the data factory for the choices.
 */
public class DefaultListParameter extends AbstractParameter {
  private static final long serialVersionUID = 1L;

  private final String queryName;
  private final String keyColumn;
  private final String textColumn;
  private final boolean allowMultiSelection;
  private final boolean strictValueCheck;

  public DefaultListParameter( final String queryName, final String keyColumn, final String textColumn,
                               final String name, final boolean allowMultiSelection, final boolean strictValueCheck,
                               final Class<?> valueType ) {
    super( name, valueType );
    this.queryName = queryName;
    this.keyColumn = keyColumn;
    this.textColumn = textColumn;
    this.allowMultiSelection = allowMultiSelection;
    this.strictValueCheck = strictValueCheck;
  }

  public String getQueryName() {
    return queryName;
  }

  public String getKeyColumn() {
    return keyColumn;
  }

  public String getTextColumn() {
    return textColumn;
  }

  public boolean isAllowMultiSelection() {
    return allowMultiSelection;
  }

  public boolean isStrictValueCheck() {
    return strictValueCheck;
  }
}
