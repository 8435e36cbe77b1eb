/*
 * Looks up the engine's horizontal ElementAlignment constants by their string form through a
 * shared instance. The constructor fills the map with CENTER, LEFT and RIGHT keyed by their
 * toString values; getAlignment returns null for any other key, including null.
 */
package com.calrodor.iadhoc.service.style;

import java.util.HashMap;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.ElementAlignment;

public class AlignmentConverter {
  public static final AlignmentConverter INSTANCE = new AlignmentConverter();

  private final Map<String, ElementAlignment> alignments = new HashMap<String, ElementAlignment>();

  protected AlignmentConverter() {
    alignments.put(ElementAlignment.CENTER.toString(), ElementAlignment.CENTER);
    alignments.put(ElementAlignment.LEFT.toString(), ElementAlignment.LEFT);
    alignments.put(ElementAlignment.RIGHT.toString(), ElementAlignment.RIGHT);
  }

  public ElementAlignment getAlignment(final String key) {
    return alignments.get(key);
  }
}
