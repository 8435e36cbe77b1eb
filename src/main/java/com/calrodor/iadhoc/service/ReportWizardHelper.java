/*
 * Builds an ad hoc report by running the wizard generator, then reshaping the generated definition
 * to match a ThinSpecification. The specification supplies the report title, the page and report
 * header and footer labels, the report footer summary row, the detail columns with their headers,
 * and the group header labels and group footer summary rows. There are two styling routes.
 * applyFormat writes a ThinFormat straight onto a style sheet. applyStyle merges a ThinFormat with
 * field metadata, using the wizard enable-style flags to decide which source wins.
 * setSpecification must run before generation: it stores the specification and loads the logical
 * model, and resolveElementType falls back to that model when the data schema has no attributes
 * for a field.
 */
package com.calrodor.iadhoc.service;

import com.calrodor.iadhoc.localization.LocalizedMessages;
import com.calrodor.iadhoc.model.ThinDetailField;
import com.calrodor.iadhoc.model.ThinFormat;
import com.calrodor.iadhoc.model.ThinGroupDefinition;
import com.calrodor.iadhoc.model.ThinLabel;
import com.calrodor.iadhoc.model.ThinPmdDataSource;
import com.calrodor.iadhoc.model.ThinSpecification;
import com.calrodor.iadhoc.model.ThinSpecificationUtils;
import com.calrodor.iadhoc.model.ThinSummaryFormat;
import com.calrodor.iadhoc.service.style.AlignmentConverter;
import com.calrodor.iadhoc.service.style.ColorConverter;
import com.calrodor.iadhoc.service.style.VerticalTextAlignConverter;

import java.awt.Color;
import java.awt.Image;
import java.sql.Blob;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.metadata.model.LogicalColumn;
import org.pentaho.metadata.model.LogicalModel;
import org.pentaho.metadata.model.concept.types.DataType;
import org.pentaho.metadata.repository.IMetadataDomainRepository;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.reporting.engine.classic.core.AbstractReportDefinition;
import org.pentaho.reporting.engine.classic.core.AttributeNames;
import org.pentaho.reporting.engine.classic.core.Band;
import org.pentaho.reporting.engine.classic.core.Element;
import org.pentaho.reporting.engine.classic.core.ElementAlignment;
import org.pentaho.reporting.engine.classic.core.GroupFooter;
import org.pentaho.reporting.engine.classic.core.GroupHeader;
import org.pentaho.reporting.engine.classic.core.RelationalGroup;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.designtime.DesignTimeDataSchemaModel;
import org.pentaho.reporting.engine.classic.core.filter.types.ContentFieldType;
import org.pentaho.reporting.engine.classic.core.filter.types.DateFieldType;
import org.pentaho.reporting.engine.classic.core.filter.types.LabelType;
import org.pentaho.reporting.engine.classic.core.filter.types.MessageType;
import org.pentaho.reporting.engine.classic.core.filter.types.NumberFieldType;
import org.pentaho.reporting.engine.classic.core.filter.types.ResourceLabelType;
import org.pentaho.reporting.engine.classic.core.filter.types.TextFieldType;
import org.pentaho.reporting.engine.classic.core.function.CountDistinctFunction;
import org.pentaho.reporting.engine.classic.core.function.ItemCountFunction;
import org.pentaho.reporting.engine.classic.core.metadata.ElementType;
import org.pentaho.reporting.engine.classic.core.style.BandStyleKeys;
import org.pentaho.reporting.engine.classic.core.style.ElementStyleKeys;
import org.pentaho.reporting.engine.classic.core.style.ElementStyleSheet;
import org.pentaho.reporting.engine.classic.core.style.TextStyleKeys;
import org.pentaho.reporting.engine.classic.core.style.VerticalTextAlign;
import org.pentaho.reporting.engine.classic.core.wizard.AutoGeneratorUtility;
import org.pentaho.reporting.engine.classic.core.wizard.DataAttributeContext;
import org.pentaho.reporting.engine.classic.core.wizard.DataAttributes;
import org.pentaho.reporting.engine.classic.core.wizard.DataSchema;
import org.pentaho.reporting.engine.classic.wizard.WizardProcessor;
import org.pentaho.reporting.engine.classic.wizard.model.DetailFieldDefinition;
import org.pentaho.reporting.engine.classic.wizard.model.FieldDefinition;
import org.pentaho.reporting.engine.classic.wizard.model.GroupDefinition;
import org.pentaho.reporting.engine.classic.wizard.model.Length;
import org.pentaho.reporting.engine.classic.wizard.model.RootBandDefinition;
import org.pentaho.reporting.libraries.base.util.StringUtils;

public class ReportWizardHelper extends WizardProcessor {

  private static final long serialVersionUID = 7557989072666373170L;
  private static final Log LOG = LogFactory.getLog( ReportWizardHelper.class );

  /**
   * Element type names that applyLabels treats as plain text elements whose value can be replaced
   * from the specification.
   */
  private static final String LABEL_TYPE_NAME = "label";
  private static final String MESSAGE_TYPE_NAME = "message";
  private static final String[] SIMPLE_TYPE_NAMES = { LABEL_TYPE_NAME, MESSAGE_TYPE_NAME };

  /**
   * Wizard attribute names copied from the item band onto each detail element by copyStyleFlags.
   * In applyStyle, a flag left null or TRUE lets metadata styling fill that property, and FALSE
   * blocks it.
   */
  private static final String[] STYLE_ENABLE_ATTRIBUTES = {
      "allow-metadata-styling",
      "enable-style-color",
      "enable-style-bold",
      "enable-style-italics",
      "enable-style-underline",
      "enable-style-strikethrough",
      "enable-style-fontfamily",
      "enable-style-fontsize",
      "enable-style-background-color",
      "enable-style-valignment",
      "enable-style-alignment"

  };

  /**
   * Dereferenced during generation without a null check in several methods, so setSpecification
   * has to be called first.
   */
  private ThinSpecification specification;
  /**
   * Stays null when the specification has no default data source or no metadata repository is
   * available; resolveElementType then cannot use the model fallback.
   */
  private LogicalModel logicalModel;

  /**
   * The superclass builds the definition first, and the three apply steps then edit the bands it
   * generated. Running them before super would leave no generated elements to rewrite.
   */
  @Override
  protected AbstractReportDefinition performGenerationPreProcessing() throws ReportProcessingException {
    super.performGenerationPreProcessing();
    applyReportTitle();
    applyPageHeadersAndFooters();
    applyReportSummary();
    return definition;
  }

  private void applyReportTitle() {
    // A null title leaves whatever title the superclass generated.
    if ( specification.getReportTitle() != null ) {
      getUtil().setReportTitle(definition, specification.getReportTitle() );
    }
  }

  private void applyPageHeadersAndFooters() {
    // Page header and footer label ids use separate prefixes, so each band numbers its labels from
    // 0 independently.
    applyLabels(definition.getPageHeader().getElementArray(), SIMPLE_TYPE_NAMES, "rpt-page-header-", specification.getPageHeaders());
    applyLabels(definition.getPageFooter().getElementArray(), SIMPLE_TYPE_NAMES, "rpt-page-footer-", specification.getPageFooters());
  }

  /**
   * Labels are matched by position among the label and message elements only; other elements are
   * skipped and do not advance the counter. For example, elements [label, field, message] with one
   * ThinLabel: the label gets labels[0] and id "rpt-page-header-0", the field is untouched, and
   * the message (counter 1 is past the array) keeps its own value and gets id "rpt-page-header-1".
   */
  private void applyLabels(Element[] elementArray, String[] simpleTypeNames, String classIdPrefix,
      ThinLabel[] labels) {
    // A band with no element array has nothing to rewrite.
    if ( elementArray == null ) {
      return;
    }
    int fieldCount = 0;

    for ( final Element element : elementArray ) {

      // The type names differ from each other, so at most one matches per element and fieldCount
      // rises by at most one per element.
      for ( final String typeCheck : simpleTypeNames ) {
        if ( typeCheck.equals( element.getElementTypeName() ) ) {
          // change element value to text value
          String thisValue = null;
          // A missing array, a null entry or an index past the end all fall through to keeping the
          // element's existing value.
          if (labels != null && fieldCount < labels.length && labels[fieldCount] != null)  {
            thisValue = labels[fieldCount].getValue();
            ThinFormat itemFormat = labels[fieldCount].getFormat();
            if (itemFormat != null) {
              // The label's format is applied only when the specification supplies a label for
              // this slot.
              applyFormat(element.getStyle(), itemFormat);
            }
          } else {
            thisValue = (String) element.getAttribute(AttributeNames.Core.NAMESPACE, AttributeNames.Core.VALUE);
          }

          // Null or empty text becomes a single space, so every rewritten element ends up with a
          // non-empty value.
          if (thisValue == null || thisValue.isEmpty()) {
              thisValue = " ";
          }
          element.setAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.VALUE, thisValue );

          // change xml-id and class for HTML
          final String idAndClass = classIdPrefix + Integer.toString( fieldCount );
          element.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.XML_ID_ATTR, idAndClass );
          element.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.CLASS_ATTR, idAndClass );
          fieldCount += 1;
        }
      }
    }
  }

  /**
   * Each ThinFormat property that is non-null overwrites the matching style key, and null
   * properties leave the existing style alone. When this runs twice on one style sheet, the second
   * format wins wherever both set a property. Unlike applyStyle, it neither consults metadata nor
   * touches the enable-style flags.
   */
  private void applyFormat(ElementStyleSheet styleSheet, ThinFormat itemFormat) {
    if (itemFormat != null) {
      if (itemFormat.getBackgroundColorStr() != null) {
        // Colors arrive as strings and are turned into Color objects by ColorConverter before
        // being stored.
        styleSheet.setStyleProperty( ElementStyleKeys.BACKGROUND_COLOR, ColorConverter.INSTANCE.parseColor(itemFormat.getBackgroundColorStr()));
      }
      if (itemFormat.getHorizontalAlignmentName() != null) {
        styleSheet.setStyleProperty( ElementStyleKeys.ALIGNMENT, AlignmentConverter.INSTANCE.getAlignment(itemFormat.getHorizontalAlignmentName()) );
      }
      if (itemFormat.getFontBold() != null) {
        styleSheet.setBooleanStyleProperty( TextStyleKeys.BOLD, itemFormat.getFontBold());
      }
      if (itemFormat.getFontColorStr() != null) {
        styleSheet.setStyleProperty( ElementStyleKeys.PAINT, ColorConverter.INSTANCE.parseColor(itemFormat.getFontColorStr()));
      }
      if (itemFormat.getFontItalic() != null) {
        styleSheet.setBooleanStyleProperty( TextStyleKeys.ITALIC, itemFormat.getFontItalic());
      }
      if (itemFormat.getFontName() != null) {
        styleSheet.setStyleProperty( TextStyleKeys.FONT, itemFormat.getFontName());
      }
      if (itemFormat.getFontSize() != null) {
        styleSheet.setStyleProperty( TextStyleKeys.FONTSIZE, itemFormat.getFontSize());
      }
      if (itemFormat.getFontStrikethrough() != null) {
        styleSheet.setBooleanStyleProperty( TextStyleKeys.STRIKETHROUGH, itemFormat.getFontStrikethrough());
      }
      if (itemFormat.getFontUnderline() != null) {
        styleSheet.setBooleanStyleProperty( TextStyleKeys.UNDERLINED, itemFormat.getFontUnderline());
      }
      if (itemFormat.getVerticalAlignmentName() != null) {
        styleSheet.setStyleProperty( TextStyleKeys.VERTICAL_TEXT_ALIGNMENT, VerticalTextAlignConverter.INSTANCE.getVerticalAlignment(itemFormat.getVerticalAlignmentName()));
      }
    }
  }

  /**
   * Rewrites the report header and footer labels, then builds one summary element per detail
   * column in the generated report footer content. The summary row is laid out like the details
   * row so that each summary lines up under its column.
   */
  private void applyReportSummary() {
    applyLabels(definition.getReportHeader().getElementArray(), SIMPLE_TYPE_NAMES, "rpt-report-header-label-", specification.getReportTitles());
    applyLabels(definition.getReportFooter().getElementArray(), SIMPLE_TYPE_NAMES, "rpt-report-footer-label-", specification.getReportFooters());


    // Without generated content in the report footer there is nowhere to place the summary row, so
    // only the label rewrite above takes effect.
    Band reportFooter = AutoGeneratorUtility.findGeneratedContent( definition.getReportFooter() );
    if (reportFooter == null) {
      return;
    }
    // Row layout places the added elements side by side in order, so element i sits under detail
    // column i.
    reportFooter.getStyle().setStyleProperty(BandStyleKeys.LAYOUT, BandStyleKeys.LAYOUT_ROW);
    final DetailFieldDefinition[] detailFieldDefinitions = wizardSpecification.getDetailFieldDefinitions();
    // A slot stays null when the column has no configured width; computeFieldWidths below turns
    // the configured and unconfigured slots into concrete widths across the page width.
    Float[] configuredFieldWidth = new Float[detailFieldDefinitions.length];
    for ( int i = 0; i < detailFieldDefinitions.length; i += 1 )
    {
      Length width = detailFieldDefinitions[i].getWidth();
      if ( width != null )
      {
        configuredFieldWidth[i] = width.getNormalizedValue();
      }
    }

    // With no detail columns, a single null slot keeps computeFieldWidths fed with one column. The
    // loop below does not run in that case.
    if ( detailFieldDefinitions.length == 0 ) {
      configuredFieldWidth = new Float[1];
      configuredFieldWidth[0] = null;
    }

    float[] detailFieldWidth = AutoGeneratorUtility.computeFieldWidths( configuredFieldWidth,
        definition.getPageDefinition().getWidth() );




    for (int i=0; i < detailFieldDefinitions.length; i++) {
      DetailFieldDefinition detailDef = detailFieldDefinitions[i];
      // May be null; that decides between an aggregation element and an empty spacer in the branch
      // below.
      final Class aggregationFunctionClass = detailDef.getAggregationFunction();
      ThinDetailField thisField = null;
      ThinDetailField[] thinFields = null;
      Element element = null;
      // The specification field list is re-read for every column; only the first specification
      // field with the same field name is used, so later duplicates of a field name never supply
      // summary settings here.
      if (specification != null) {
        thinFields = specification.getFields();
      }
      // use the first specification field that matches this column
      if (thinFields != null) {
        for (ThinDetailField thisFieldCheck : thinFields) {
          if (thisFieldCheck.getField().equals(detailDef.getField())) {
            thisField = thisFieldCheck;
            break;
          }
        }
      }
      // Precedence is custom summary label, then the column's aggregation function, then a
      // single-space message that keeps the column slot filled.
      if (thisField != null && ! StringUtils.isEmpty(thisField.getReportSummaryLabel())) {
        // user wants descriptive text instead of a function in the summary
        element = new Element();
        element.setElementType( new MessageType() );
        element.setAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.VALUE, thisField.getReportSummaryLabel() );
      } else if ( aggregationFunctionClass != null ) {
        // no custom summary label, so use the aggregation function of the column
        element = AutoGeneratorUtility.generateFooterElement
            ( aggregationFunctionClass, computeElementType(detailDef), null, detailDef.getField() );
        element.setElementType( new NumberFieldType() );
      } else {
        element = new Element();
        // place an empty spot on the summary line
        element.setElementType( new MessageType() );
        element.setAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.VALUE, " " );
      }

      setupDefaultGrid(reportFooter, element);
      // Uses the width computed for the same column index, so the summary cell has the detail
      // column's width.
      element.getStyle().setStyleProperty( ElementStyleKeys.MIN_WIDTH, new Float( detailFieldWidth[i] ) );

      // styling is applied manually below
      element.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "allow-metadata-styling", Boolean.FALSE );
      element.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "allow-metadata-attributes", Boolean.FALSE );

      // set the field
      element.setAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.FIELD, detailDef.getField() );

      // add a generic class label
      final String idAndClass = "rpt-report-footer-summary-" + Integer.toString( i );
      element.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.XML_ID_ATTR, idAndClass );
      element.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.CLASS_ATTR, idAndClass );

      // Format string precedence is the specification's summary data format, then the column's
      // data format, then "#,###" as a grouped integer default.
      if (thisField != null && thisField.getReportSummaryDataFormat() != null) {
        element.setAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.FORMAT_STRING, thisField.getReportSummaryDataFormat() );
      } else if (detailDef.getDataFormat() != null) {
        element.setAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.FORMAT_STRING, detailDef.getDataFormat() );
      } else {
        element.setAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.FORMAT_STRING, "#,###");
      }

      // The item format is applied first and the summary format second, so summary settings
      // override item settings property by property.
      if (thisField != null) {
        applyFormat(element.getStyle(), thisField.getItemFormat());
        applyFormat(element.getStyle(), thisField.getReportSummaryFormat());
      }


      reportFooter.addElement( element );

    }
   
  }

  /**
   * Lays out the details header and item band as rows with one element per detail column, using
   * the same width computation as the summary rows. With no columns a single placeholder column is
   * added. The header band may be absent, and the column helpers then add only the detail element.
   */
  protected void setupDetails() throws ReportProcessingException {

    final DetailFieldDefinition[] detailFieldDefinitions = wizardSpecification.getDetailFieldDefinitions();
    // The details header is set to repeat.
    definition.getDetailsHeader().setRepeat(true);
    final Band header = AutoGeneratorUtility.findGeneratedContent( definition.getDetailsHeader() );
    final Band itemBand = AutoGeneratorUtility.findGeneratedContent( definition.getItemBand() );
    // No generated item band means there is no place for columns, so the method stops before any
    // width or layout work.
    if ( itemBand == null ) {
      return;
    }
    final Band detailsFooter = AutoGeneratorUtility.findGeneratedContent( definition.getDetailsFooter() );
    // An empty generated details footer is hidden.
    if (detailsFooter != null && detailsFooter.getElementCount() == 0) {
      detailsFooter.setVisible(false);
    }

    Float[] configuredFieldWidth = new Float[detailFieldDefinitions.length];
    for ( int i = 0; i < detailFieldDefinitions.length; i += 1 )
    {
      Length width = detailFieldDefinitions[i].getWidth();
      if ( width != null )
      {
        configuredFieldWidth[i] = width.getNormalizedValue();
      }
    }

    if ( detailFieldDefinitions.length == 0 ) {
      configuredFieldWidth = new Float[1];
      configuredFieldWidth[0] = null;
    }

    float[] detailFieldWidth = AutoGeneratorUtility.computeFieldWidths( configuredFieldWidth,
                                                                        definition.getPageDefinition().getWidth() );

    itemBand.getStyle().setStyleProperty(BandStyleKeys.LAYOUT, BandStyleKeys.LAYOUT_ROW);
    if (header != null) {
      header.getStyle().setStyleProperty(BandStyleKeys.LAYOUT, BandStyleKeys.LAYOUT_ROW);
    }

    // Columns are passed their loop index as position, which keys both the width slot and the HTML
    // id numbering.
    if ( detailFieldDefinitions.length > 0 ) {
      for ( int i = 0; i < detailFieldDefinitions.length; i += 1 ) {
        DetailFieldDefinition detailFieldDefinition = detailFieldDefinitions[i];
        addDetailColumn( header, itemBand, detailFieldDefinition, detailFieldWidth[i], i );
      }
    } else {
      // The empty case uses the single width slot created above.
      addPlaceholderColumn( header, itemBand, detailFieldWidth[0], 0 );
    }
  }


  /**
   * Numbers align right and everything else, including a field without a value-type meta
   * attribute, aligns left.
   */
  private ElementAlignment resolveAlignment( DataAttributes fieldAttributes,
                                             DataAttributeContext attributeContext ) {
    Class valueType =
        (Class) fieldAttributes.getMetaAttribute( "http://reporting.pentaho.org/namespaces/engine/meta-attributes/core",
            "value-type", Class.class, attributeContext );
    if ( valueType != null && Number.class.isAssignableFrom( valueType ) ) {
      return ElementAlignment.RIGHT;
    }
    return ElementAlignment.LEFT;
  }

  /**
   * A flag that was never set counts as enabled; only a non-null value other than Boolean.TRUE
   * disables. For example, an absent "enable-style-bold" lets metadata bold apply, but FALSE set
   * by applyStyle or addDetailColumn blocks it.
   */
  private boolean isEnabled( Object styleSelection )
  {
    if ( styleSelection == null )
    {
      return true;
    }
    return Boolean.TRUE.equals( styleSelection );
  }

  /**
   * Resolves each style property in two passes and then writes the non-null results to the
   * element's style sheet. First, every property the ThinFormat sets is taken and its enable flag
   * is set to FALSE. Second, when "allow-metadata-styling" is TRUE, metadata from the data schema
   * fills the properties whose flags are still enabled. So an explicit format value always beats
   * metadata, and a property set by neither is left untouched on the style sheet.
   */
  protected void applyStyle(String field, ThinFormat format,
      Element element) {
    Boolean bold = null;
    Boolean italic = null;
    Boolean strikethrough = null;
    Boolean underline = null;

    Integer fontSize = null;
    String fontFamily = null;
    Color fontColor = null;
    Color background = null;
    ElementAlignment alignment = null;
    VerticalTextAlign verticalAlignment = null;

    // A null format skips straight to the metadata pass, with every local value null.
    if (format != null) {
      if (format.getBackgroundColorStr() != null) {
        background = ColorConverter.INSTANCE.parseColor(format.getBackgroundColorStr());
        element.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-background-color", Boolean.FALSE );
      }
      if (format.getFontBold() != null) {
        bold = format.getFontBold();
        element.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-bold", Boolean.FALSE );
      }
      if (format.getFontColorStr() != null) {
        fontColor = ColorConverter.INSTANCE.parseColor(format.getFontColorStr());
        element.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-color", Boolean.FALSE );
      }
      if (format.getFontItalic() != null) {
        italic = format.getFontItalic();
        element.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-italics", Boolean.FALSE );
      }
      if (format.getFontName() != null) {
        fontFamily = format.getFontName();
        element.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-fontfamily", Boolean.FALSE );
      }
      if (format.getFontSize() != null) {
        fontSize = format.getFontSize();
        element.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-fontsize", Boolean.FALSE );
      }
      if (format.getFontStrikethrough() != null) {
        strikethrough = format.getFontStrikethrough();
        element.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-strikethrough", Boolean.FALSE );
      }
      if (format.getFontUnderline() != null) {
        underline = format.getFontUnderline();
        element.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-underline", Boolean.FALSE );
      }
      if (format.getHorizontalAlignmentName() != null) {
        alignment = AlignmentConverter.INSTANCE.getAlignment(format.getHorizontalAlignmentName());
        element.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-alignment", Boolean.FALSE );
      }
      if (format.getVerticalAlignmentName() != null) {
        verticalAlignment = VerticalTextAlignConverter.INSTANCE.getVerticalAlignment(format.getVerticalAlignmentName());
        element.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-valignment", Boolean.FALSE );
      }
    }

    // apply metadata styling for the style flags that are still enabled
    if ( Boolean.TRUE.equals( element.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard",
        "allow-metadata-styling" ) ) ) {
      // A design-time schema model is built over the current definition for each call, and
      // metadata is looked up by the field name passed in.
      DesignTimeDataSchemaModel dataSchemaModel = new DesignTimeDataSchemaModel( definition );
      final DataSchema dataSchema = dataSchemaModel.getDataSchema();
      final DataAttributes fieldAttributes = dataSchema.getAttributes( field );
      // A field unknown to the schema gets no metadata, so only the format values apply.
      if ( fieldAttributes != null ) {
        if ( isEnabled( element.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-bold" ) ) ) {
          // When enabled, the metadata value replaces the local variable even if it is null. This
          // is harmless because the flag is only enabled when the format left that property null.
          bold =
              (Boolean) fieldAttributes.getMetaAttribute( "http://reporting.pentaho.org/namespaces/engine/meta-attributes/style",
                  "bold", Boolean.class, attributeContext );
        }
        if ( isEnabled( element.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-italics" ) ) ) {
          italic =
              (Boolean) fieldAttributes.getMetaAttribute( "http://reporting.pentaho.org/namespaces/engine/meta-attributes/style",
                  "italic", Boolean.class, attributeContext );
        }
        if ( isEnabled( element.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-strikethrough" ) ) ) {
          strikethrough =
              (Boolean) fieldAttributes.getMetaAttribute( "http://reporting.pentaho.org/namespaces/engine/meta-attributes/style",
                  "strikethrough", Boolean.class, attributeContext );
        }
        if ( isEnabled( element.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-underline" ) ) ) {
          underline =
              (Boolean) fieldAttributes.getMetaAttribute( "http://reporting.pentaho.org/namespaces/engine/meta-attributes/style",
                  "underline", Boolean.class, attributeContext );
        }

        if ( isEnabled( element.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-fontsize" ) ) ) {
          fontSize =
              (Integer) fieldAttributes.getMetaAttribute( "http://reporting.pentaho.org/namespaces/engine/meta-attributes/style",
                  "font-size", Integer.class, attributeContext );
        }
        if ( isEnabled( element.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-fontfamily" ) ) ) {
          fontFamily =
              (String) fieldAttributes.getMetaAttribute( "http://reporting.pentaho.org/namespaces/engine/meta-attributes/style",
                  "font-family", String.class, attributeContext );
        }
        if ( isEnabled( element.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-color" ) ) ) {
          fontColor =
              (Color) fieldAttributes.getMetaAttribute( "http://reporting.pentaho.org/namespaces/engine/meta-attributes/style",
                  "color", Color.class, attributeContext );
        }
        if ( isEnabled( element.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-background-color" ) ) ) {
          // Unlike the boolean and font lookups, this call passes the current value as a default.
          background =
              (Color)
                  fieldAttributes.getMetaAttribute
                      ( "http://reporting.pentaho.org/namespaces/engine/meta-attributes/style",
                          "background-color", Color.class, attributeContext, background );
        }

        if ( isEnabled( element.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-alignment" ) ) ) {
          alignment =
              (ElementAlignment) fieldAttributes
                  .getMetaAttribute( "http://reporting.pentaho.org/namespaces/engine/meta-attributes/style",
                      "horizontal-alignment",
                      ElementAlignment.class,
                      attributeContext, alignment );
            // Label and resource-label elements keep whatever alignment they had when metadata
            // gives none. Every other element falls back to resolveAlignment, so a numeric field
            // aligns right.
            if ( alignment == null
                && !(
                LabelType.INSTANCE.getMetaData().getName().equals( element.getElementTypeName() ) || ResourceLabelType.INSTANCE.getMetaData().getName().equals( element.getElementTypeName() )
                ) ) {
              // label elements keep their default alignment; others align by value type
              alignment = resolveAlignment( fieldAttributes, attributeContext );
            }
        }

        if ( isEnabled( element.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-valignment" ) ) ) {
          verticalAlignment =
              (VerticalTextAlign) fieldAttributes
                  .getMetaAttribute( "http://reporting.pentaho.org/namespaces/engine/meta-attributes/style",
                      "vertical-alignment",
                      VerticalTextAlign.class,
                      attributeContext, verticalAlignment );
        }
      }
    }

    // Only non-null results are written, so a property set by neither the format nor metadata
    // keeps its existing style.
    ElementStyleSheet styleSheet = element.getStyle();
    if (alignment != null) {
      styleSheet.setStyleProperty( ElementStyleKeys.ALIGNMENT, alignment );
    }
    if (verticalAlignment != null) {
      styleSheet.setStyleProperty( TextStyleKeys.VERTICAL_TEXT_ALIGNMENT, verticalAlignment );
    }
    if (background != null) {
      styleSheet.setStyleProperty( ElementStyleKeys.BACKGROUND_COLOR, background );
    }
    if (fontColor != null) {
      styleSheet.setStyleProperty( ElementStyleKeys.PAINT, fontColor );
    }
    if (fontFamily != null) {
      styleSheet.setStyleProperty( TextStyleKeys.FONT, fontFamily );
    }
    if (fontSize != null) {
      styleSheet.setStyleProperty( TextStyleKeys.FONTSIZE, fontSize );
    }
    if (underline != null) {
      styleSheet.setStyleProperty( TextStyleKeys.UNDERLINED, underline );
    }
    if (bold != null) {
      styleSheet.setStyleProperty( TextStyleKeys.BOLD, bold );
    }
    if (strikethrough != null) {
      styleSheet.setStyleProperty( TextStyleKeys.STRIKETHROUGH, strikethrough );
    }
    if (italic != null) {
      styleSheet.setStyleProperty( TextStyleKeys.ITALIC, italic );
    }

  }

  /**
   * Builds one detail cell and, when a header band exists, its matching header cell. It binds a
   * repeated field with an aggregation to a distinct "field:aggregation" name, then sets the
   * wizard flags, the HTML ids, the null and format strings and the styling. The specification
   * fields are read by index, so specification.getFields() is expected to line up with the detail
   * definitions position by position.
   */
  private void addDetailColumn( Band header, Band itemBand, DetailFieldDefinition detailFieldDefinition, float width, int position )
          throws ReportProcessingException {

    // A column with an empty field name adds nothing, yet its position still counts, so the ids of
    // later columns keep their index and leave a gap.
    if ( StringUtils.isEmpty( detailFieldDefinition.getField() ) ) {
      return;
    }
    // The element type comes from resolveElementType, so numbers, dates, binary content and text
    // each get a matching field type.
    Element detailElement = AutoGeneratorUtility
            .generateDetailsElement( detailFieldDefinition.getField(), computeElementType( detailFieldDefinition ) );
    setupDefaultGrid(itemBand, detailElement);

    ThinDetailField thisField = null;
    ThinDetailField[] thinFields = null;
    if (specification != null) {
      thinFields = specification.getFields();
    }
    String boundField = detailFieldDefinition.getField();

    // the same field may appear in several columns
    if (thinFields != null) {
      // pos counts earlier specification fields with the same name. For example, with fields
      // [AMOUNT, REGION, AMOUNT] and aggregation "SUM" on the third, pos is 1 at position 2 and
      // the cell binds to "AMOUNT:SUM". The first AMOUNT keeps the plain name.
      thisField = thinFields[position];
      int pos = 0;
      for (int i=0; i < position; i++) {
        ThinDetailField thisFieldCheck = thinFields[i];
        if (thisFieldCheck.getField().equals(thisField.getField())) {
          pos++;
        }
      }
      // A first occurrence, or a repeat without an aggregation, stays bound to the plain field
      // name set by the generator.
      if (pos > 0 && thisField.getFieldAggregation() != null) {
        // duplicate field with an aggregation: attach the aggregation to the field name
        boundField = thisField.getField() + ":" + thisField.getFieldAggregation();
        detailElement.setAttribute(AttributeNames.Core.NAMESPACE, AttributeNames.Core.FIELD, boundField);
      }
    }


    // copy the style flags from the item band
    copyStyleFlags(detailElement, itemBand);
    detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "allow-metadata-attributes", Boolean.FALSE );

    // The name follows the bound field, e.g. "wizard::details-AMOUNT:SUM" for the aggregated
    // duplicate above.
    detailElement.setName( "wizard::" + "details-" + boundField );

    detailElement.getStyle().setStyleProperty( ElementStyleKeys.MIN_WIDTH, new Float( width ) );

    if ( Boolean.TRUE.equals( detailElement.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard",
        "allow-metadata-styling" ) ) )
    {
      // The detail definition is cached on the element only when metadata styling stays allowed
      // after the flag copy.
      detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard",
                                  "CachedWizardFormatData", detailFieldDefinition );

      // With preserve-user-styling, each style key already set locally on the element has its
      // enable flag turned off, but only when that flag was present. This keeps metadata from
      // overwriting the local setting in applyStyle.
      if ( Boolean.TRUE.equals
          ( detailElement.getAttribute
              ( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "preserve-user-styling" ) ) )
      {
        final ElementStyleSheet styleSheet = detailElement.getStyle();
        if ( styleSheet.isLocalKey( TextStyleKeys.BOLD ) && detailElement.getAttribute
            ( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-bold" ) != null ) {
          detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-bold", Boolean.FALSE );
        }
        if ( styleSheet.isLocalKey( TextStyleKeys.ITALIC ) && detailElement.getAttribute
            ( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-italics" ) != null ) {
          detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-italics", Boolean.FALSE );
        }
        if ( styleSheet.isLocalKey( TextStyleKeys.UNDERLINED ) && detailElement.getAttribute
            ( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-underline" ) != null ) {
          detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-underline", Boolean.FALSE );
        }
        if ( styleSheet.isLocalKey( TextStyleKeys.STRIKETHROUGH ) && detailElement.getAttribute
            ( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-strikethrough" ) != null ) {
          detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-strikethrough", Boolean.FALSE );
        }
        if ( styleSheet.isLocalKey( TextStyleKeys.FONT ) && detailElement.getAttribute
            ( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-fontfamily" ) != null ) {
          detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-fontfamily", Boolean.FALSE );
        }
        if ( styleSheet.isLocalKey( TextStyleKeys.FONTSIZE ) && detailElement.getAttribute
            ( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-fontsize" ) != null ) {
          detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-fontsize", Boolean.FALSE );
        }

        if ( styleSheet.isLocalKey( ElementStyleKeys.PAINT ) && detailElement.getAttribute
            ( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-color" ) != null ) {
          detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-color", Boolean.FALSE );
        }

        if ( styleSheet.isLocalKey( ElementStyleKeys.BACKGROUND_COLOR ) && detailElement.getAttribute
            ( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-background-color" ) != null ) {
          detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-background-color", Boolean.FALSE );
        }

        if ( styleSheet.isLocalKey( ElementStyleKeys.VALIGNMENT ) && detailElement.getAttribute
            ( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-valignment" ) != null ) {
          detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-valignment", Boolean.FALSE );
        }

        if ( styleSheet.isLocalKey( ElementStyleKeys.ALIGNMENT ) && detailElement.getAttribute
            ( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-alignment" ) != null ) {
          detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "enable-style-alignment", Boolean.FALSE );
        }
      }

    }

    // This check always fails here because "allow-metadata-attributes" was set to FALSE a few
    // lines above, so the field-data cache is never stored on detail cells.
    if ( Boolean.TRUE.equals( detailElement.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard",
        "allow-metadata-attributes" ) ) )
    {
      detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "CachedWizardFieldData", detailFieldDefinition );
    }

    // add a generic class label
    final String idAndClass = "rpt-column-value-" + Integer.toString( position );
    detailElement.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.XML_ID_ATTR, idAndClass );
    detailElement.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.CLASS_ATTR, idAndClass );
    // A null-string or data format from the column definition is copied only when present;
    // otherwise the generator's defaults stay.
    if ( detailFieldDefinition.getNullString() != null )
    {
      detailElement.setAttribute(AttributeNames.Core.NAMESPACE, AttributeNames.Core.NULL_VALUE,
                                  detailFieldDefinition.getNullString() );
    }
    if ( detailFieldDefinition.getDataFormat() != null )
    {
      detailElement.setAttribute(AttributeNames.Core.NAMESPACE, AttributeNames.Core.FORMAT_STRING,
                                  detailFieldDefinition.getDataFormat() );
    }

    String field = detailFieldDefinition.getField();
    ThinFormat itemFormat = null;
    if (thisField != null) {
      itemFormat = thisField.getItemFormat();
    }
    // Styling runs after the flag handling above, so the enable flags set there decide which
    // properties metadata may fill.
    applyStyle(field, itemFormat, detailElement);


    itemBand.addElement( detailElement );


    // The only-show-changing-values flag is copied only when the column definition holds
    // Boolean.TRUE; null and FALSE leave it unset.
    if ( Boolean.TRUE.equals( detailFieldDefinition.getOnlyShowChangingValues() ) )
    {
      detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "only-show-changing-values", Boolean.TRUE );
    }

    if ( header != null )
    {
      final Element headerElement = AutoGeneratorUtility
          .generateHeaderElement( detailFieldDefinition.getField() );
      // A display name replaces the generated header text, and "label-for" is set to an empty
      // string alongside it.
      if ( detailFieldDefinition.getDisplayName() != null )
      {
        headerElement.setAttribute(AttributeNames.Core.NAMESPACE, AttributeNames.Core.VALUE,
                                    detailFieldDefinition.getDisplayName() );
        headerElement
            .setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "label-for", "" );
      }
      setupDefaultGrid(header, headerElement);
      // The header gets the same width as its detail cell, so the header and details rows line up
      // column by column.
      headerElement.getStyle().setStyleProperty( ElementStyleKeys.MIN_WIDTH, new Float( width ) );

      // styling is applied manually below
      headerElement.setAttribute
          ( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "allow-metadata-styling", Boolean.FALSE );

      if ( Boolean.TRUE.equals( headerElement.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard",
          "allow-metadata-styling" ) ) )
      {
        headerElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard",
                                    "CachedWizardFormatData", detailFieldDefinition );
      }

      if ( Boolean.TRUE.equals( headerElement.getAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard",
          "allow-metadata-attributes" ) ) )
      {
        headerElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard",
                                    "CachedWizardFieldData", detailFieldDefinition );
      }

      // The column definition's horizontal alignment is stored as a wizard attribute, even when it
      // is null.
      headerElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "horizontal-alignment", detailFieldDefinition.getHorizontalAlignment() );

      // Header ids mirror the value ids, e.g. "rpt-column-header-2" above "rpt-column-value-2".
      final String headerAndClass = "rpt-column-header-" + Integer.toString( position );
      headerElement.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.XML_ID_ATTR, headerAndClass );
      headerElement.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.CLASS_ATTR, headerAndClass );

      ThinFormat headerFormat = null;
      if (thisField != null) {
        headerFormat = thisField.getHeaderFormat();
      }
      // Metadata styling was switched off for the header above, so only the specification's header
      // format reaches its style.
      applyStyle(field, headerFormat, headerElement);

      // place the element in the header band, in the same position as in the details band
      header.addElement( headerElement );
    }
  }

  /**
   * Copies the band's value for each of the eleven STYLE_ENABLE_ATTRIBUTES names, including nulls,
   * overwriting whatever the element held.
   */
  private void copyStyleFlags(Element detailElement, Band itemBand) {
    for (String thisFlag : STYLE_ENABLE_ATTRIBUTES) {
      detailElement.setAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard", thisFlag, itemBand.getAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard", thisFlag));
    }
  }

  /**
   * Fills the empty-column case with a single-space label and, when a header band exists, a header
   * reading "placeholder". Both cells use position 0 ids and metadata styling is off, so no field
   * lookup happens.
   */
  private void addPlaceholderColumn( Band header, Band itemBand, float width, int position )
          throws ReportProcessingException {


    final Element detailElement = AutoGeneratorUtility.generateDetailsElement( "", new LabelType() );
    setupDefaultGrid(itemBand, detailElement);

    detailElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "allow-metadata-styling", Boolean.FALSE );
    detailElement.getStyle().setStyleProperty( ElementStyleKeys.MIN_WIDTH, new Float( width ) );
    final String idAndClass = "rpt-column-value-" + Integer.toString( position );
    detailElement.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.XML_ID_ATTR, idAndClass );
    detailElement.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.CLASS_ATTR, idAndClass );
    detailElement.setAttribute(AttributeNames.Core.NAMESPACE, AttributeNames.Core.VALUE, " " );

    itemBand.addElement( detailElement );

    if ( header != null ) {
      final Element headerElement =
              AutoGeneratorUtility.generateHeaderElement( "" );
      setupDefaultGrid(header, headerElement);
      headerElement.getStyle().setStyleProperty( ElementStyleKeys.MIN_WIDTH, new Float( width ) );

      headerElement.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "allow-metadata-styling", Boolean.FALSE );

      final String headerAndClass = "rpt-column-header-" + Integer.toString( position );
      headerElement.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.XML_ID_ATTR, headerAndClass );
      headerElement.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.CLASS_ATTR, headerAndClass );
      headerElement.setAttribute(AttributeNames.Core.NAMESPACE, AttributeNames.Core.VALUE, "placeholder");

      header.addElement( headerElement );
    }
  }

  /**
   * When the group header is visible and has generated content, replaces that content with a
   * single message label showing the group value. Existing header elements are tagged with ids
   * keyed by the group's position.
   */
  protected void configureRelationalGroupHeader
      ( final RelationalGroup rg, final GroupDefinition groupDefinition, int position ) {
    RootBandDefinition header = groupDefinition.getHeader();
    // An invisible header definition leaves the generated group header as it is, including its
    // repeat setting.
    if ( header.isVisible() ) {
      final GroupHeader groupHeader = rg.getHeader();
      final Boolean headerRepeat = header.getRepeat();
      if ( headerRepeat != null ) {
        groupHeader.setRepeat( headerRepeat );
      }
      final Band content = AutoGeneratorUtility.findGeneratedContent( groupHeader );
      if ( content == null ) {
        return;
      }

      // give the existing header elements an id and class
      for (Element thisElement : groupHeader.getElementArray()) {
        String idAndClass = "rpt-group-header-element-" + Integer.toString(position);
        thisElement.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.XML_ID_ATTR, idAndClass );
        thisElement.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.CLASS_ATTR, idAndClass );
      }

      // add a generic class label
      String idAndClass = "rpt-group-header-label-" + Integer.toString( position );
      content.setAttribute(AttributeNames.Html.NAMESPACE, AttributeNames.Html.XML_ID_ATTR, idAndClass );
      content.setAttribute(AttributeNames.Html.NAMESPACE, AttributeNames.Html.CLASS_ATTR, idAndClass );

      final Element label = new Element();
      label.setElementType( new MessageType() );
      // Default text is the display name followed by the field placeholder, e.g. display name
      // "Region" on field REGION gives "Region: $(REGION)".
      String newLabelText = groupDefinition.getDisplayName() + ": $(" + groupDefinition.getField() + ")";

      // find the specification group for this field
      ThinGroupDefinition thisGroup = null;
      // Only the first specification group with the same field name is used.
      ThinGroupDefinition[] groupDefs = specification.getGroups();
      if (groupDefs != null) {
        for (ThinGroupDefinition thisGroupDef : groupDefs) {
          if (thisGroupDef.getField().equals(groupDefinition.getField())) {
            thisGroup = thisGroupDef;
            break;
          }
        }
      }

      // A non-empty custom header label replaces the default text entirely.
      if (thisGroup != null && thisGroup.getHeaderLabel() != null && ! StringUtils.isEmpty(thisGroup.getHeaderLabel())) {
        newLabelText = thisGroup.getHeaderLabel();
      } else {
        String rptFormatSpec = null;

        // With a data format on a number or date field, the placeholder carries a format, e.g.
        // "Amount: $(AMOUNT, number, #,##0)". Text fields keep the plain placeholder even when a
        // data format is set.
        if (groupDefinition.getDataFormat() != null) {
          if (resolveElementType(groupDefinition.getField()) instanceof NumberFieldType) {
            rptFormatSpec = "number";
          }
          if (resolveElementType(groupDefinition.getField()) instanceof DateFieldType) {
            rptFormatSpec = "date";
          }
          if (rptFormatSpec != null) {
            newLabelText = groupDefinition.getDisplayName() + ": $(" + groupDefinition.getField() + ", " + rptFormatSpec + ", " + groupDefinition.getDataFormat() + ")";
          }
        }
      }
      label.setAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.FIELD, groupDefinition.getField());
      label.setAttribute(AttributeNames.Core.NAMESPACE, AttributeNames.Core.VALUE, newLabelText);
      // The group's data format and null string are copied as they are, including nulls.
      label.setAttribute(AttributeNames.Core.NAMESPACE, AttributeNames.Core.FORMAT_STRING, groupDefinition.getDataFormat());

      label.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard",
          "allow-metadata-attributes", Boolean.TRUE );
      label.setAttribute(AttributeNames.Core.NAMESPACE, AttributeNames.Core.NULL_VALUE,
              groupDefinition.getNullString() );
      // Records whether the matched specification group asked for manual formatting.
      label.setAttribute(AttributeNames.Core.NAMESPACE, "formatting-set-manually",
            thisGroup != null && thisGroup.isFormattingSetManually() );
      if (specification != null) {
        // The header format comes from the specification group found for this field above.
        if (thisGroup != null && thisGroup.isFormattingSetManually()) {
          // The header format is applied only for manual formatting.
          applyFormat(label.getStyle(), thisGroup.getHeaderFormat());
        }
      }

      // A negative width is read by the reporting engine as a percentage, so -100 makes the label
      // span the full band from its left edge. Dynamic height lets long text grow the label.
      label.getStyle().setStyleProperty( ElementStyleKeys.POS_X, new Float(0) );
      label.getStyle().setStyleProperty( ElementStyleKeys.MIN_WIDTH, new Float(-100) );
      label.getStyle().setStyleProperty( ElementStyleKeys.DYNAMIC_HEIGHT, Boolean.TRUE );

      // Clearing first leaves the new label as the only element in the generated content.
      content.clear();
      content.addElement( label );

    }
  }


  /**
   * Builds a per-column summary row in the group footer, laid out and sized like the details row.
   * The row is hidden unless at least one column has an aggregation function. Labels, formats and
   * data formats can come from the specification group's summary formats for this group and
   * column.
   */
  protected void configureRelationalGroupFooter
      ( final RelationalGroup rg, final GroupDefinition groupDefinition, int position ) throws
      ReportProcessingException {

    RootBandDefinition footer = groupDefinition.getFooter();
    
    // An invisible footer definition leaves the generated footer untouched, including its repeat
    // setting.
    if (! footer.isVisible()) {
      return; // not interested in configuring invisible elements
    }

    final GroupFooter groupFooter = rg.getFooter();
    final Boolean footerRepeat = footer.getRepeat();
    if ( footerRepeat != null ) {
      groupFooter.setRepeat( footerRepeat );
    }
    Band content = AutoGeneratorUtility.findGeneratedContent( groupFooter );
    if (content != null) {
      // same column layout as the report footer

      content.getStyle().setStyleProperty(BandStyleKeys.LAYOUT, BandStyleKeys.LAYOUT_ROW);
      final DetailFieldDefinition[] detailFieldDefinitions = wizardSpecification.getDetailFieldDefinitions();
      // Same width computation as setupDetails and the report summary, so summary cells line up
      // under detail cells.
      Float[] configuredFieldWidth = new Float[detailFieldDefinitions.length];
      for ( int i = 0; i < detailFieldDefinitions.length; i += 1 )
      {
        Length width = detailFieldDefinitions[i].getWidth();
        if ( width != null )
        {
          configuredFieldWidth[i] = width.getNormalizedValue();
        }
      }

      if ( detailFieldDefinitions.length == 0 ) {
        configuredFieldWidth = new Float[1];
        configuredFieldWidth[0] = null;
      }


      float[] detailFieldWidth = AutoGeneratorUtility.computeFieldWidths( configuredFieldWidth,
          definition.getPageDefinition().getWidth() );

      boolean bandVisible = false;

      for (int i=0; i < detailFieldDefinitions.length; i++) {
        DetailFieldDefinition detailDef = detailFieldDefinitions[i];
        final Class aggregationFunctionClass = detailDef.getAggregationFunction();
        if (aggregationFunctionClass != null) {
          bandVisible = true; // as soon as any column has an aggregation specified, show the band
        }

        // The group and field lookups below depend on the specification. With a null
        // specification, every column gets a plain message or an aggregation element with no
        // specification styling.
        ThinGroupDefinition thisGroup = null;

        ThinDetailField thisField = null;
        ThinDetailField[] thinFields = null;
        Element element = null;
        if (specification != null) {
          thinFields = specification.getFields();

          // use the first specification field that matches this column
          if (thinFields != null) {
            for (ThinDetailField thisFieldCheck : thinFields) {
              if (thisFieldCheck.getField().equals(detailDef.getField())) {
                thisField = thisFieldCheck;
                break;
              }
            }
          }

          ThinGroupDefinition[] groupDefs = specification.getGroups();
          if (groupDefs != null) {
            for (ThinGroupDefinition thisGroupDef : groupDefs) {
              if (thisGroupDef.getField().equals(groupDefinition.getField())) {
                thisGroup = thisGroupDef;
                break;
              }
            }
          }
        }
        ThinSummaryFormat summary = null;
        if (thisGroup != null && thisGroup.getSummaryFormats() != null) {
          // No break: when several summary formats match this group and field, the last one wins.
          for (int j = 0; j < thisGroup.getSummaryFormats().length; j++) {
            if (thisGroup.getSummaryFormats()[j].getGroup() != null
            && thisGroup.getSummaryFormats()[j].getGroup().equals(groupDefinition.getField())
            && thisGroup.getSummaryFormats()[j].getField() != null
            && thisGroup.getSummaryFormats()[j].getField().equals(detailDef.getField())) {
              // summary information defined for this detail item in this group
              summary = thisGroup.getSummaryFormats()[j];
            }
          }
        }
        // A message element is used both for a custom label and for a column with no aggregation.
        // In the second case no value is set here, so the cell carries no text of its own.
        if ( (summary != null && ! StringUtils.isEmpty(summary.getLabel())) || aggregationFunctionClass == null ) {
          // user wants descriptive text instead of a function in the summary
          element = new Element();
          element.setElementType( new MessageType() );
        } else {
          // no custom summary label, so use the aggregation function of the column
          element = AutoGeneratorUtility.generateFooterElement
              ( aggregationFunctionClass, new NumberFieldType(), null, detailDef.getField() );
        }

        setupDefaultGrid(content, element);
        element.getStyle().setStyleProperty( ElementStyleKeys.MIN_WIDTH, new Float( detailFieldWidth[i] ) );

        // styling is applied manually below
        element.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "allow-metadata-styling", Boolean.FALSE );
        element.setAttribute( "http://reporting.pentaho.org/namespaces/engine/attributes/wizard", "allow-metadata-attributes", Boolean.FALSE );
        // Every cell takes the group's null string, not the column's.
        element.setAttribute(AttributeNames.Core.NAMESPACE, AttributeNames.Core.NULL_VALUE,
                                    groupDefinition.getNullString() );

        // set the field
        element.setAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.FIELD, detailDef.getField() );

        // add a generic class label
        final String idAndClass = "rpt-group-footer-summary-" + Integer.toString( position ) + "-" + Integer.toString(i);
        element.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.XML_ID_ATTR, idAndClass );
        element.setAttribute( AttributeNames.Html.NAMESPACE, AttributeNames.Html.CLASS_ATTR, idAndClass );

        // Count functions always get the "#,###" integer format, since the column's own data
        // format describes the column's values, not a count. Every other cell takes the column's
        // data format, which may be null.
        if (aggregationFunctionClass == ItemCountFunction.class || aggregationFunctionClass == CountDistinctFunction.class) {
          element.setAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.FORMAT_STRING, "#,###");
        } else {
          element.setAttribute( AttributeNames.Core.NAMESPACE, AttributeNames.Core.FORMAT_STRING, detailDef.getDataFormat());
        }


        // The item format goes on first and the summary format after it, so summary settings win
        // property by property.
        if (thisField != null) {
          applyFormat(element.getStyle(), thisField.getItemFormat());
        }

        if (summary != null) {
          applyFormat(element.getStyle(), summary.getFormat());
          // A summary data format overrides both the count default and the column format chosen
          // above.
          if (summary.getDataFormat() != null) {
            element.setAttribute(AttributeNames.Core.NAMESPACE, AttributeNames.Core.FORMAT_STRING, summary.getDataFormat());
          }
          if (! StringUtils.isEmpty(summary.getLabel())) {
            element.setAttribute(AttributeNames.Core.NAMESPACE, AttributeNames.Core.VALUE, summary.getLabel());
          }
        }

        content.addElement( element );

      }
      // The content band shows only when at least one column has an aggregation; custom labels
      // alone do not make it visible.
      content.setVisible(bandVisible);


    }

  }


  /**
   * Maps a field to a report element type. It first reads the value-type meta attribute from the
   * flow controller's data schema. When the schema has nothing for the field, it falls back to the
   * logical model column's DataType. If neither knows the field, a warning is logged and the field
   * is treated as text.
   */
  private ElementType resolveElementType( final String field) {

    DataAttributes globalFieldAttributes = flowController.getDataSchema().getAttributes( field );

    if ( globalFieldAttributes == null ) {
      // fall back to the data type of the metadata model column
      if (logicalModel != null) {
        LogicalColumn logicalColumn = logicalModel.findLogicalColumn(field);
        if (logicalColumn != null) {
          DataType thisDataType = logicalColumn.getDataType();
          // Only NUMERIC and DATE map to special types; every other model data type renders as
          // text.
          if (thisDataType == DataType.NUMERIC) {
            return new NumberFieldType();
          }
          if (thisDataType == DataType.DATE) {
            return new DateFieldType();
          }
          return new TextFieldType();
        }
      }
      LOG.warn( LocalizedMessages.getMessageWith1Arg( "AdhocWizardProcessor.WARN_FIELD_NO_METADATA", field ) );
      return new TextFieldType();
    }
    final Class valueType =
        (Class) globalFieldAttributes.getMetaAttribute( "http://reporting.pentaho.org/namespaces/engine/meta-attributes/core",
                                                        "value-type", Class.class,
                                                        attributeContext );
    // A schema entry without a value type is treated as text.
    if ( valueType == null ) {
      return new TextFieldType();
    }
    if ( Number.class.isAssignableFrom( valueType ) ) {
      return new NumberFieldType();
    }
    if ( Date.class.isAssignableFrom( valueType ) ) {
      return new DateFieldType();
    }

    // Byte arrays, BLOBs and images become content fields. Any value type not caught by the
    // earlier checks falls through to text.
    if ( byte[].class.isAssignableFrom( valueType ) ||
        Blob.class.isAssignableFrom( valueType ) ||
        Image.class.isAssignableFrom( valueType )
        ) {
      return new ContentFieldType();
    }

    return new TextFieldType();

  }
  /**
   * Used by the detail and summary builders and, through the superclass, by the wizard generator,
   * so they all share the mapping in resolveElementType.
   */
  protected ElementType computeElementType( final FieldDefinition fieldDefinition )
  {
    return resolveElementType(fieldDefinition.getField());
  }

  /**
   * Must be called before generation. Besides storing the specification, it resolves the logical
   * model from the default PMD data source so that field types can be looked up without schema
   * metadata. A query limit of zero or less is replaced by the model's "max_rows" property when
   * present, e.g. 500.0 gives a limit of 500.
   */
  public void setSpecification(ThinSpecification specification) {
    this.specification = specification;

    ThinPmdDataSource dataSource = ThinSpecificationUtils.INSTANCE.getDefaultDataSource(specification);
    if (dataSource != null) {
      IMetadataDomainRepository metadataRepository = getMetadataRepository();
      // A missing repository leaves logicalModel null and the query limit unchanged.
      if (metadataRepository != null) {
        logicalModel = metadataRepository.getDomain(dataSource.getDomainId()).findLogicalModel(dataSource.getModelId());
        if (specification.getQueryLimit() <= 0) {
          try {
            // The property is read as a Double; any exception here, such as the cast failing for
            // another property type, is logged at debug level and leaves the limit unchanged.
            Double maxRows = (Double) logicalModel.getProperty("max_rows");
            if (maxRows != null) {
              specification.setQueryLimit(maxRows.intValue());
            }
          } catch (Exception e) {
            // a missing or unreadable max_rows property is ignored
            LOG.debug(e);
          }
        }
      }
    }

  }

  AdhocWizardProcessorUtil getUtil() {
    return AdhocWizardProcessorUtil.INSTANCE;
  }

  /**
   * Looks the repository up through the platform's object factory for the current session;
   * setSpecification handles a null result by skipping the model.
   */
  IMetadataDomainRepository getMetadataRepository() {
    return PentahoSystem.get(IMetadataDomainRepository.class, PentahoSessionHolder.getSession());
  }


}
