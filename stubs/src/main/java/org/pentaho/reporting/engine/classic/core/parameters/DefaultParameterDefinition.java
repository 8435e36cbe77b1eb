// Stand-in for the reporting engine's default parameter definition: a list of parameters and a mandatory-value check.
package org.pentaho.reporting.engine.classic.core.parameters;

import java.util.ArrayList;
import java.util.List;

public class DefaultParameterDefinition implements ModifiableReportParameterDefinition {
  private static final long serialVersionUID = 1L;

  private final List<ParameterDefinitionEntry> entries = new ArrayList<ParameterDefinitionEntry>();

  public void addParameterDefinition( final ParameterDefinitionEntry entry ) {
    entries.add( entry );
  }

  public ParameterDefinitionEntry[] getParameterDefinitions() {
    return entries.toArray( new ParameterDefinitionEntry[ entries.size() ] );
  }

  public int getParameterCount() {
    return entries.size();
  }

  /** Records an error for each mandatory parameter whose value is null. */
  public ReportParameterValidator getValidator() {
    return new ReportParameterValidator() {
      public ValidationResult validate( final ValidationResult result, final ReportParameterDefinition definition,
                                        final ParameterContext context ) {
        for ( final ParameterDefinitionEntry entry : definition.getParameterDefinitions() ) {
          // Only null mandatory values are flagged, whereas the engine's default validator also
          // checks value types and list choices.
          if ( entry.isMandatory() && result.getParameterValues().get( entry.getName() ) == null ) {
            result.addError( "Parameter " + entry.getName() + " is mandatory but has no value" );
          }
        }
        return result;
      }
    };
  }
}
