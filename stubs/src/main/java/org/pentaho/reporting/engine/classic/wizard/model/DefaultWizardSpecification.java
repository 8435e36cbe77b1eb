// Stand-in for the report wizard's specification bean.
package org.pentaho.reporting.engine.classic.wizard.model;

public class DefaultWizardSpecification implements WizardSpecification {
  private static final long serialVersionUID = 1L;

  private final RootBandDefinition columnHeader = new RootBandDefinition();
  private final RootBandDefinition columnFooter = new RootBandDefinition();
  private DetailFieldDefinition[] detailFieldDefinitions = new DetailFieldDefinition[ 0 ];
  private GroupDefinition[] groupDefinitions = new GroupDefinition[ 0 ];

  public RootBandDefinition getColumnHeader() {
    return columnHeader;
  }

  public RootBandDefinition getColumnFooter() {
    return columnFooter;
  }

  public DetailFieldDefinition[] getDetailFieldDefinitions() {
    return detailFieldDefinitions.clone();
  }

  public void setDetailFieldDefinitions( final DetailFieldDefinition[] detailFieldDefinitions ) {
    this.detailFieldDefinitions = detailFieldDefinitions.clone();
  }

  public GroupDefinition[] getGroupDefinitions() {
    return groupDefinitions.clone();
  }

  public void setGroupDefinitions( final GroupDefinition[] groupDefinitions ) {
    this.groupDefinitions = groupDefinitions.clone();
  }
}
