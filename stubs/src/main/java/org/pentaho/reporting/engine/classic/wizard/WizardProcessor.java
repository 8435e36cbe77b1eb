// Stand-in for the report wizard's pre-processor: builds generated bands and groups from the report's wizard specification and calls the hooks.
package org.pentaho.reporting.engine.classic.wizard;

import org.pentaho.reporting.engine.classic.core.AbstractReportDefinition;
import org.pentaho.reporting.engine.classic.core.AbstractReportPreProcessor;
import org.pentaho.reporting.engine.classic.core.Band;
import org.pentaho.reporting.engine.classic.core.Element;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.RelationalGroup;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.filter.types.TextFieldType;
import org.pentaho.reporting.engine.classic.core.metadata.ElementType;
import org.pentaho.reporting.engine.classic.core.states.datarow.DefaultFlowController;
import org.pentaho.reporting.engine.classic.core.wizard.AutoGeneratorUtility;
import org.pentaho.reporting.engine.classic.core.wizard.DataAttributeContext;
import org.pentaho.reporting.engine.classic.wizard.model.FieldDefinition;
import org.pentaho.reporting.engine.classic.wizard.model.GroupDefinition;
import org.pentaho.reporting.engine.classic.wizard.model.WizardSpecification;

public class WizardProcessor extends AbstractReportPreProcessor {
  private static final long serialVersionUID = 1L;

  private static final String NS = AutoGeneratorUtility.WIZARD_NAMESPACE;

  protected transient AbstractReportDefinition definition;
  protected WizardSpecification wizardSpecification;
  protected transient DefaultFlowController flowController;
  protected transient DataAttributeContext attributeContext;

  /** Generates when the report carries a wizard specification and its wizard "enable" attribute is TRUE. */
  public MasterReport performPreProcessing( final MasterReport definition, final DefaultFlowController flowController )
    throws ReportProcessingException {
    this.definition = definition;
    this.flowController = flowController;
    this.attributeContext = new DataAttributeContext();
    final Object specification = definition.getAttribute( NS, "wizard-spec" );
    if ( specification instanceof WizardSpecification && Boolean.TRUE.equals( definition.getAttribute( NS, "enable" ) ) ) {
      wizardSpecification = (WizardSpecification) specification;
      performGenerationPreProcessing();
    }
    return definition;
  }

  /** Empties (or adds) the generated band of each root band, rebuilds the groups, then sets up the details. */
  protected AbstractReportDefinition performGenerationPreProcessing() throws ReportProcessingException {
    for ( final Band band : new Band[] { definition.getReportHeader(), definition.getReportFooter(),
      definition.getPageHeader(), definition.getPageFooter(), definition.getDetailsHeader(),
      definition.getDetailsFooter(), definition.getItemBand() } ) {
      prepareGeneratedContent( band );
    }
    definition.getDetailsHeader().setVisible( wizardSpecification.getColumnHeader().isVisible() );
    definition.getDetailsFooter().setVisible( wizardSpecification.getColumnFooter().isVisible() );

    definition.clearGroups();
    final GroupDefinition[] groups = wizardSpecification.getGroupDefinitions();
    for ( int i = 0; i < groups.length; i++ ) {
      final RelationalGroup group = new RelationalGroup();
      group.setName( groups[ i ].getGroupName() );
      group.addField( groups[ i ].getField() );
      group.getHeader().setVisible( groups[ i ].getHeader().isVisible() );
      group.getFooter().setVisible( groups[ i ].getFooter().isVisible() );
      prepareGeneratedContent( group.getHeader() );
      prepareGeneratedContent( group.getFooter() );
      definition.addGroup( group );
      configureRelationalGroupHeader( group, groups[ i ], i );
      configureRelationalGroupFooter( group, groups[ i ], i );
    }
    setupDetails();
    return definition;
  }

  private static void prepareGeneratedContent( final Band band ) {
    final Band content = AutoGeneratorUtility.findGeneratedContent( band );
    if ( content != null ) {
      content.clear();
      return;
    }
    final Band generated = new Band();
    generated.setAttribute( NS, "generated-content-marker", Boolean.TRUE );
    band.addElement( generated );
  }

  /**
   * The hook is empty in this stub, so group headers keep an empty generated band, while the
   * wizard's processor fills that band with generated elements here.
   */
  protected void configureRelationalGroupHeader( final RelationalGroup group, final GroupDefinition groupDefinition,
                                                 final int index ) throws ReportProcessingException {
  }

  /**
   * Empty in this stub as well, so group footers get no generated elements, unlike the wizard's
   * processor.
   */
  protected void configureRelationalGroupFooter( final RelationalGroup group, final GroupDefinition groupDefinition,
                                                 final int index ) throws ReportProcessingException {
  }

  /**
   * Empty in this stub, so no detail elements are built from the detail field definitions, unlike
   * the wizard's processor.
   */
  protected void setupDetails() throws ReportProcessingException {
  }

  /**
   * Always a text field in this stub, whatever the field; the wizard's processor picks the element
   * type from the field's data type, such as numbers or dates.
   */
  protected ElementType computeElementType( final FieldDefinition fieldDefinition ) {
    return new TextFieldType();
  }

  /** Unset metadata flags of the element take the band's. */
  protected void setupDefaultGrid( final Band band, final Element element ) {
    for ( final String flag : new String[] { "allow-metadata-styling", "allow-metadata-attributes" } ) {
      if ( element.getAttribute( NS, flag ) == null ) {
        element.setAttribute( NS, flag, band.getAttribute( NS, flag ) );
      }
    }
  }
}
