/*
 * Turns thin parameter descriptions into Pentaho report parameter definitions. Convert sends list
 * parameters to convertList and builds a PlainParameter for every other kind. Both kinds get their
 * value type by loading the class named in the description, and their default value through
 * ReportContentUtil.computeParameterValue. Hidden, mandatory, role and the core attributes are
 * then set on both kinds.
 */
package com.calrodor.iadhoc.service.report;

import com.calrodor.iadhoc.model.ThinListParameter;
import com.calrodor.iadhoc.model.ThinParameter;

import java.io.Serializable;
import java.lang.reflect.Array;

import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.parameters.AbstractParameter;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultListParameter;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterDefinitionEntry;
import org.pentaho.reporting.engine.classic.core.parameters.PlainParameter;
import org.pentaho.reporting.platform.plugin.ReportContentUtil;

public class ParameterEntryBuilder implements Serializable {
  /**
   * Namespace under which convertList stores each user-defined attribute of a list parameter.
   */
  public static final String PARAMETER_ATTRIBUTES_NAMESPACE = "http://reporting.pentaho.org/namespaces/engine/attributes/pentaho/interactive-reporting/parameter-attributes";

  private static final long serialVersionUID = -9039733915374437827L;

  /**
   * Converts a ThinParameter object to a simple ParameterDefinitionEntry object.
   * 
   * @param thinParameter the ThinParameter object
   * @param context the ParameterContext
   * @return a ParameterDefinitionEntry object
   * @throws ReportProcessingException
   */
  public ParameterDefinitionEntry convert(ThinParameter thinParameter, ParameterContext context)
      throws ReportProcessingException {
    AbstractParameter def;
    if (thinParameter instanceof ThinListParameter) {
      def = convertList((ThinListParameter) thinParameter, context);
    } else {
      def = new PlainParameter(thinParameter.getName());
      def.setValueType(loadClass(thinParameter.getValueType()));

      // Only the first default string is used; a null or empty default array leaves value null.
      String value = null;
      if ((thinParameter.getDefaultValue() != null) && (thinParameter.getDefaultValue().length > 0)) {
        value = thinParameter.getDefaultValue()[0];
      }
      // Runs after setValueType, so def already carries its value type when it is passed in to
      // compute the default.
      def.setDefaultValue(ReportContentUtil.computeParameterValue(context, def, value));
    }
    // These settings apply to both plain and list parameters; the role is always "user".
    def.setHidden(thinParameter.isHidden());
    def.setMandatory(thinParameter.isMandatory());
    def.setRole("user");
    def.setParameterAttribute("http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core", "label",
        thinParameter.getLabel());
    def.setParameterAttribute("http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core",
        "parameter-render-type", thinParameter.getType());
    def.setParameterAttribute(
        "http://reporting.pentaho.org/namespaces/engine/attributes/pentaho/interactive-reporting", "column-id",
        thinParameter.getColumnId());
    // Data format and timezone are written only when present, so a null leaves the attribute unset
    // rather than stored as null.
    if (thinParameter.getDataFormat() != null) {
      def.setParameterAttribute("http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core",
          "data-format", thinParameter.getDataFormat());
    }
    if (thinParameter.getTimezone() != null) {
      def.setParameterAttribute("http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core",
          "timezone", thinParameter.getTimezone());
    }
    return def;
  }

  /**
   * Resolves a fully qualified class name with Class.forName and reports an unknown name as a
   * ReportProcessingException that carries the name.
   */
  private Class<?> loadClass(String className) throws ReportProcessingException {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new ReportProcessingException("Unknown value type: " + className);
    }

  }

  private DefaultListParameter convertList(ThinListParameter thinParameter, ParameterContext context)
      throws ReportProcessingException {
    Class<?> clazz = null;

    // A multi-select value type such as java.lang.String becomes String[] via a zero-length
    // array's class, while a type that is already an array is kept as it is; a single-select type
    // is used unchanged.
    if (thinParameter.isMultiSelect()) {
      // multi-select parameters take an array value type
      if (loadClass(thinParameter.getValueType()).isArray() == false) {
        clazz = Array.newInstance(loadClass(thinParameter.getValueType()), 0).getClass();
      } else {
        clazz = loadClass(thinParameter.getValueType());
      }
    } else {
      clazz = loadClass(thinParameter.getValueType());
    }

    DefaultListParameter def = new DefaultListParameter(thinParameter.getQuery(), thinParameter.getKeyColumn(),
        thinParameter.getTextColumn(), thinParameter.getName(), thinParameter.isMultiSelect(),
        thinParameter.isStrict(), clazz);
    // Written only when true, so the stored value is always "true".
    if (thinParameter.isAutoFillSelection()) {
      def.setParameterAttribute("http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core",
          "autofill-selection", String.valueOf(thinParameter.isAutoFillSelection()));
    }
    // Zero or negative counts leave the visible-items attribute unset.
    if (thinParameter.getVisibleItems() > 0) {
      def.setParameterAttribute("http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core",
          "parameter-visible-items", String.valueOf(thinParameter.getVisibleItems()));
    }

    Object convertedValue = null;
    Object rawDefaultValue = null;
    // A one-element default array is unwrapped to its single string; null, empty or longer arrays
    // are passed on as they are.
    if (thinParameter.getDefaultValue() != null && thinParameter.getDefaultValue().length == 1) {
      rawDefaultValue = thinParameter.getDefaultValue()[0];
    } else {
      rawDefaultValue = thinParameter.getDefaultValue();
    }
    // A single string holding commas becomes a multi-value default: "a,b" splits into {"a","b"},
    // while "a" or "a," splits to one element and stays the original string.
    if (rawDefaultValue instanceof String) {
      String[] tempArray = ((String) rawDefaultValue).split(",");
      if (tempArray.length > 1) {
        rawDefaultValue = tempArray;
      }
    }
    convertedValue = ReportContentUtil.computeParameterValue(context, def, rawDefaultValue);
    def.setDefaultValue(convertedValue);

    // Add arbitrary user parameter attributes.
    for (String attributeName : thinParameter.getAttributes().keySet()) {
      // Expects getAttributes() to return a map, possibly empty; each entry is copied as-is under
      // PARAMETER_ATTRIBUTES_NAMESPACE.
      def.setParameterAttribute(PARAMETER_ATTRIBUTES_NAMESPACE, attributeName, thinParameter.getAttributes().get(
          attributeName));
    }

    return def;
  }

}
