/*
 * Maps reporting-engine parameter definitions onto the client's thin parameter models.
 * convertParameter dispatches on the definition class: plain parameters become ThinParameter and
 * list parameters become ThinListParameter. Both are filled first by copyCommonAttributes, which
 * also renders default values to strings through ParameterXmlContentHandler. List parameters then
 * receive their query, selection and layout settings. Any other definition type is logged as a
 * warning and gives null.
 */
package com.calrodor.iadhoc.service.report;

import com.calrodor.iadhoc.localization.LocalizedMessages;
import com.calrodor.iadhoc.model.ThinListParameter;
import com.calrodor.iadhoc.model.ThinParameter;

import java.io.Serializable;
import java.lang.reflect.Array;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.reporting.engine.classic.core.parameters.AbstractParameter;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultListParameter;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterDefinitionEntry;
import org.pentaho.reporting.engine.classic.core.parameters.PlainParameter;
import org.pentaho.reporting.engine.classic.core.util.beans.BeanException;
import org.pentaho.reporting.platform.plugin.ParameterXmlContentHandler;

/**
 * We convert reporting AbstractParameters into ThinParameters for the client
 */
public class ParameterConverter implements Serializable {
  private static final long serialVersionUID = 6544414155391736934L;

  /**
   * Callers must handle null for definition types other than PlainParameter and
   * DefaultListParameter; the warning uses the class's simple name.
   */
  public ThinParameter convertParameter(final ParameterDefinitionEntry param, final ParameterContext context) {
    if (param instanceof PlainParameter) {
      return convertPlainParameter((PlainParameter) param, context);
    } else if (param instanceof DefaultListParameter) {
      return convertListParameter((DefaultListParameter) param, context);
    } else {
      Log log = LogFactory.getLog(ParameterConverter.class);
      if (log.isWarnEnabled()) {
        log.warn(LocalizedMessages.getMessageWith1Arg("ParameterConverter.ERROR_0001_UNSUPPORTED_PARAMETER_TYPE", param.getClass().getSimpleName()));
      }
      
      return null;
    }
  }

  /**
   * Attributes come from two namespaces, each resolved against the given context: column-id from
   * the interactive-reporting one, and render type, label, data format and time zone from the core
   * one. The value type is stored as its fully qualified class name.
   */
  private void copyCommonAttributes(final ThinParameter tp, final AbstractParameter param, final ParameterContext context) {
    tp.setName(param.getName());
    tp.setValueType(param.getValueType().getName());
    tp.setMandatory(param.isMandatory());
    tp.setHidden(param.isHidden());
    tp.setColumnId(param.getParameterAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/pentaho/interactive-reporting", "column-id", context));
    tp.setType(param.getParameterAttribute("http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core", "parameter-render-type", context));
    tp.setLabel(param.getParameterAttribute("http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core", "label", context));
    tp.setDataFormat(param.getParameterAttribute("http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core", "data-format", context));
    tp.setTimezone(param.getParameterAttribute("http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core", "timezone", context));
    

    // A default that cannot be rendered aborts the conversion with an unchecked
    // IllegalArgumentException naming the parameter, with the BeanException kept as cause.
    try {
      tp.setDefaultValue(convertDefaultValue(param, context));
    } catch (BeanException be) {
      throw new IllegalArgumentException("Cannot parse default value for parameter: " + param.getName(), be);
    }
  }

  /**
   * Returns null, not an empty array, when there is no default. Array-typed parameters convert
   * each element with the component type, so a parameter of type Integer[] formats each entry as
   * Integer. An array default is read through java.lang.reflect.Array, which also handles
   * primitive arrays: a default of int[]{3, 5} yields a two-element string array, while a single
   * Integer default yields a one-element array.
   */
  private String[] convertDefaultValue(final AbstractParameter param, final ParameterContext context) throws BeanException {
    String[] values = null;
    if (param.getDefaultValue() != null) {
      Class<?> valueType = param.getValueType().isArray() ? param.getValueType().getComponentType() : param.getValueType();
      if (param.getDefaultValue().getClass().isArray()) {
        values = new String[Array.getLength(param.getDefaultValue())];
        for (int i = 0; i < values.length; i++) {
          values[i] = ParameterXmlContentHandler.convertParameterValueToString(param, context, Array.get(param.getDefaultValue(), i), valueType);
        }
      } else {
        values = new String[] { ParameterXmlContentHandler.convertParameterValueToString(param, context, param.getDefaultValue(), valueType) };
      }
    }
    return values;

  }
  
  private ThinParameter convertPlainParameter(final PlainParameter param, final ParameterContext context){
    ThinParameter tp = new ThinParameter();
    copyCommonAttributes(tp, param, context);
    return tp;
  }
  
  private ThinListParameter convertListParameter(final DefaultListParameter param, final ParameterContext context) {
    ThinListParameter tlp = new ThinListParameter();
   copyCommonAttributes(tlp, param, context);

  // Only the exact lowercase string true enables auto-fill; a missing attribute or TRUE leaves it
  // false.
  String autofill = param.getParameterAttribute("http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core", "autofill-selection", context);
  tlp.setAutoFillSelection("true".equals(autofill)); //$NON-NLS-1$


   tlp.setQuery(param.getQueryName());
   tlp.setMultiSelect(param.isAllowMultiSelection());
   tlp.setStrict(param.isStrictValueCheck());
   tlp.setKeyColumn(param.getKeyColumn());
   tlp.setTextColumn(param.getTextColumn());
   
   // Visible items and layout are read without the parameter context, unlike the common
   // attributes.
   String attr = param.getParameterAttribute("http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core", "parameter-visible-items");
   // A missing or non-numeric value makes parseInt throw NumberFormatException, which is ignored,
   // so the visible-item count is not set here.
   try {
     tlp.setVisibleItems(Integer.parseInt(attr));
   } catch (NumberFormatException nfe) {
     EmptyHandler.noop();
   }
   
   tlp.setLayout(param.getParameterAttribute("http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core", "parameter-layout"));
   
   // Every attribute in the interactive-reporting parameter-attributes namespace is copied by
   // name, so attributes added there reach the client as they are.
   for (String attrName : param.getParameterAttributeNames("http://reporting.pentaho.org/namespaces/engine/attributes/pentaho/interactive-reporting/parameter-attributes")) {
     tlp.setAttribute(attrName, param.getParameterAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/pentaho/interactive-reporting/parameter-attributes", attrName));
   }
   
   return tlp;
  }

}
