// Stand-in for the reporting plug-in's parameter page: writes a report's parameters, defaults and choices as XML.
package org.pentaho.reporting.platform.plugin;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

import org.owasp.encoder.Encode;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportDataFactoryException;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultListParameter;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterDefinitionEntry;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;
import org.pentaho.reporting.engine.classic.core.util.beans.BeanException;

/**
 * Unlike the plug-in's handler, which also writes system parameters such as output-target and
 * accepted-page and any validation errors, this stub writes only the report's own parameters with
 * their attributes, defaults and list choices, built up as one string.
 */
public class ParameterXmlContentHandler {
  private static final String CORE_NAMESPACE = "http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core";
  private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";

  private final ReportContentGenerator contentGenerator;

  /** The plug-in passes false for the flag; nothing written here depends on it. */
  public ParameterXmlContentHandler( final ReportContentGenerator contentGenerator, final boolean flag ) {
    this.contentGenerator = contentGenerator;
  }

  /** Text for a parameter value: dates in one fixed pattern, numbers as plain decimals, null stays null. */
  public static String convertParameterValueToString( final ParameterDefinitionEntry entry,
                                                      final ParameterContext context, final Object value,
                                                      final Class<?> type ) throws BeanException {
    if ( value instanceof Date ) {
      return new SimpleDateFormat( DATE_PATTERN ).format( (Date) value );
    } else if ( value instanceof Number ) {
      try {
        return new BigDecimal( value.toString() ).toPlainString();
      } catch ( NumberFormatException e ) {
        throw new BeanException( "Not a plain number: " + value, e );
      }
    }
    return value == null ? null : String.valueOf( value );
  }

  public void createParameterContent( final OutputStream out, final String fileId, final String path,
                                      final boolean overrideOutputType, final MasterReport report )
    throws IOException, ReportDataFactoryException, BeanException {
    final ParameterContext context = new DefaultParameterContext( report );
    final StringBuilder xml = new StringBuilder( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<parameters>\n" );
    try {
      for ( final ParameterDefinitionEntry entry : report.getParameterDefinition().getParameterDefinitions() ) {
        final Class<?> type = entry.getValueType();
        final Class<?> itemType = type.isArray() ? type.getComponentType() : type;
        xml.append( "  <parameter name=\"" ).append( escape( entry.getName() ) )
          .append( "\" type=\"" ).append( escape( type.getName() ) )
          .append( "\" is-mandatory=\"" ).append( entry.isMandatory() )
          .append( "\" is-hidden=\"" ).append( "true".equals( entry.getParameterAttribute( CORE_NAMESPACE, "hidden", context ) ) )
          .append( "\">\n" );
        for ( final String namespace : entry.getParameterAttributeNamespaces() ) {
          for ( final String name : entry.getParameterAttributeNames( namespace ) ) {
            xml.append( "    <attribute namespace=\"" ).append( escape( namespace ) )
              .append( "\" name=\"" ).append( escape( name ) )
              .append( "\" value=\"" ).append( escape( entry.getParameterAttribute( namespace, name, context ) ) )
              .append( "\"/>\n" );
          }
        }
        final Object defaultValue = entry.getDefaultValue( context );
        if ( defaultValue != null ) {
          final Object[] values = defaultValue.getClass().isArray() ? ReportContentUtil.toObjects( defaultValue ) : new Object[] { defaultValue };
          for ( final Object value : values ) {
            xml.append( "    <default-value>" )
              .append( escape( convertParameterValueToString( entry, context, value, itemType ) ) )
              .append( "</default-value>\n" );
          }
        }
        if ( entry instanceof DefaultListParameter ) {
          appendValues( xml, (DefaultListParameter) entry, itemType, report, context );
        }
        xml.append( "  </parameter>\n" );
      }
    } finally {
      context.close();
    }
    xml.append( "</parameters>\n" );
    out.write( xml.toString().getBytes( StandardCharsets.UTF_8 ) );
    out.flush();
  }

  /** The choices: one row of the parameter's query each, read by key and text column name. */
  private static void appendValues( final StringBuilder xml, final DefaultListParameter parameter, final Class<?> itemType,
                                    final MasterReport report, final ParameterContext context )
    throws ReportDataFactoryException, BeanException {
    final ReportParameterValues values = context.getParameterValues();
    final Map<String, Object> params = new HashMap<String, Object>();
    for ( final String name : values.getColumnNames() ) {
      params.put( name, values.get( name ) );
    }
    final TableModel table = report.getDataFactory().queryData( parameter.getQueryName(), params );
    final int key = column( table, parameter.getKeyColumn() );
    final int text = parameter.getTextColumn() == null ? key : column( table, parameter.getTextColumn() );
    xml.append( "    <values>\n" );
    for ( int row = 0; row < table.getRowCount(); row++ ) {
      xml.append( "      <value key=\"" )
        .append( escape( convertParameterValueToString( parameter, context, table.getValueAt( row, key ), itemType ) ) )
        .append( "\" text=\"" )
        .append( escape( convertParameterValueToString( parameter, context, table.getValueAt( row, text ), Object.class ) ) )
        .append( "\"/>\n" );
    }
    xml.append( "    </values>\n" );
  }

  private static int column( final TableModel table, final String name ) throws ReportDataFactoryException {
    for ( int i = 0; i < table.getColumnCount(); i++ ) {
      if ( table.getColumnName( i ).equals( name ) ) {
        return i;
      }
    }
    throw new ReportDataFactoryException( "No column " + name );
  }

  private static String escape( final String text ) {
    return text == null ? "" : Encode.forXml( text );
  }
}
