// Stand-in for the reporting engine's style resolver: an element's own style over the inherited styles of its bands.
package org.pentaho.reporting.engine.classic.core.style.resolver;

import java.util.HashMap;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.ReportElement;
import org.pentaho.reporting.engine.classic.core.layout.style.SimpleStyleSheet;
import org.pentaho.reporting.engine.classic.core.style.ElementStyleSheet;
import org.pentaho.reporting.engine.classic.core.style.StyleKey;

public final class SimpleStyleResolver {
  private SimpleStyleResolver() {
  }

  public static SimpleStyleSheet resolveOneTime( final ReportElement element ) {
    final Map<StyleKey, Object> resolved = new HashMap<StyleKey, Object>( element.getStyle().getLocalValues() );
    for ( ElementStyleSheet sheet = element.getStyle().getParent(); sheet != null; sheet = sheet.getParent() ) {
      for ( final Map.Entry<StyleKey, Object> entry : sheet.getLocalValues().entrySet() ) {
        if ( entry.getKey().isInheritable() && !resolved.containsKey( entry.getKey() ) ) {
          resolved.put( entry.getKey(), entry.getValue() );
        }
      }
    }
    return new SimpleStyleSheet( resolved );
  }
}
